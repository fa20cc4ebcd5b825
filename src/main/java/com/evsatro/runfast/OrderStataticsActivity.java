package com.evsatro.runfast;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsatro.myview.MyViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单统计: one page a day for the last 31 days, opened on today (the last page). Each page loads
 * its day's statistics when it first becomes the current page.
 */
public class OrderStataticsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private MyViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statatics);
        Button backButton = (Button) findViewById(R.id.head_back_button);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.head_titleView)).setText("订单统计");
        mViewPager = (ViewPager) findViewById(R.id.orderstatatics_pager);
        mAdapter = new MyViewPagerAdapter(this);
        // The pages must exist before the pager asks for them.
        mAdapter.addPages();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mAdapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_button) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
