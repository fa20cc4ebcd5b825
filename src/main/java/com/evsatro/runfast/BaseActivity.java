package com.evsatro.runfast;

import android.app.Activity;

/**
 * Base of the old screens (settings, fields setting, cash held by couriers, reserve funds): each
 * one sets itself up in its own onCreate.
 */
public abstract class BaseActivity extends Activity {
}
