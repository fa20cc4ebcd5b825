package com.evsatro.runfast;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.MineFragement;
import com.evsatro.fragment.OpenorderFragement;
import com.evsatro.fragment.UserFragement;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * The old main screen: four tabs (user, open orders, all orders, mine) switched by the bottom row
 * of buttons. All four fragments are added once and only shown or hidden afterwards.
 */
public class MainOldActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The running main screen, so that logout screens can finish it.
     */
    public static MainOldActivity instance;

    private Fragment[] fragments;
    private Button[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_old);
        instance = this;
        tabs = new Button[]{(Button) findViewById(R.id.mainold_tab_user), (Button) findViewById(R.id.mainold_tab_open),
                (Button) findViewById(R.id.mainold_tab_all), (Button) findViewById(R.id.mainold_tab_mine)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        fragments = new Fragment[]{new UserFragement(), new OpenorderFragement(), new AllorderFragement(), new MineFragement()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.mainold_content, fragments[i], "tab" + i);
            transaction.hide(fragments[i]);
        }
        transaction.commit();
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    /**
     * Shows the fragment of tab index, hides the one shown before and marks its button.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(Color.GRAY);
        }
        transaction.show(fragments[index]);
        transaction.commit();
        tabs[index].setTextColor(0xff0b7db5);
        current = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tabs tag their requests with this class.
        OkHttpUtils.getInstance().cancelTag(MainOldActivity.class);
        if (instance == this) {
            instance = null;
        }
    }
}
