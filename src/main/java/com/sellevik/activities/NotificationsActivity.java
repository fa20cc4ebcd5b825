/*
 * Shows the notifications layout, with no data loading or interaction.
 */
package com.sellevik.activities;

import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;

public class NotificationsActivity extends BaseActivity{
    @Override
    protected void initView() {
        setContentView(R.layout.activity_notifications);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void fetchData() {

    }
}
