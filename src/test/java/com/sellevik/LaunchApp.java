package com.sellevik;

import android.app.Activity;
import android.content.Intent;

import com.sellevik.activities.StartActivity;

import org.junit.Test;

/**
 * The README's start command, not one of the tests: starts the stub server and the app against it,
 * follows the app to the screen it opens and prints that screen. With -Dlaunch=CLASS it logs in as
 * the seed merchant and prints that screen instead.
 */
public class LaunchApp extends AppTestBase {
    @Test
    public void launch() throws Exception {
        String target = System.getProperty("launch", "");
        Activity shown;
        if (target.isEmpty()) {
            shown = follow(nextStarted(start(StartActivity.class)));
        } else {
            login(TEL, PASSWORD);
            shown = follow(new Intent().setClassName("com.evsatro.runfast", target));
        }
        settle(1500);
        System.out.println("stub server: " + server.url());
        System.out.println("screen: " + shown.getClass().getName());
        System.out.println(screenText(shown));
    }
}
