/*
 * Hosts the order lists in a pager with custom tab views and relays EventBus messages between the
 * main screen and the lists. initViews inflates and registers on the bus, initVariables sets the
 * adapter and builds the tabs, and fetchData then swaps each tab's view for one with a title and a
 * count dot. The main screen's edit command goes only to the list on the current page, and counts
 * sent by any list update the dots.
 */
package com.sellevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseFragment;
import com.sellevik.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部订单: one OrdersFragment per orderType 0..6 in a pager, with the number of orders of each
 * open list on its tab.
 */
public class AllOrderFragment extends BaseFragment {
    /**
     * Index is the orderType: page i gets orderType i, and STAT_KEYS and the OrdersFragment event
     * names use the same index.
     */
    private static final String[] TITLES = {"待发单", "待接单", "待取货", "配送中", "已完成", "已撤销", "历史订单"};
    /**
     * Keys of data.order_stat (OrdersFragment forwards it as "AllOrderFragment.changeDots"), by
     * orderType.
     */
    private static final String[] STAT_KEYS = {"wait_send_count", "wait_get_count", "wait_take_count", "send_count", "over_count", "repeal_count", "history_count"};
    /**
     * Only the lists whose orders still wait for something show a count on their tab.
     */
    private static final int DOT_TABS = 4;

    private TabLayout tabLayout;
    private ViewPager pager;
    /**
     * Filled in fetchData; changeDots touches only the first DOT_TABS of them.
     */
    private TextView[] tvDots = new TextView[TITLES.length];

    public static AllOrderFragment newInstance(Bundle args) {
        AllOrderFragment fragment = new AllOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_order, container, false);
        // Paired with the unregister in onDestroy; initViews runs once per instance because the
        // base keeps the view.
        EventBus.getDefault().register(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);
    }

    @Override
    protected void initVariables() {
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("orderType", position);
                OrdersFragment fragment = new OrdersFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        // Every list stays alive: each one keeps its EventBus subscription and its timer.
        pager.setOffscreenPageLimit(TITLES.length);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A batch edit belongs to one list; the edit button is offered where orders can still be
                // cancelled.
                EventBus.getDefault().post(new MessageEvent("OrdersFragment.cancelEdit"));
                // True only on pages 0 and 1, 待发单 and 待接单.
                EventBus.getDefault().post(new MessageEvent("MainActivity.showEdit", position <= 1));
            }
        });
    }

    @Override
    protected void fetchData() {
        for (int i = 0; i < TITLES.length; i++) {
            View tab = LayoutInflater.from(mActivity).inflate(R.layout.item_order_tab, tabLayout, false);
            ((TextView) tab.findViewById(R.id.tv_tab_title)).setText(TITLES[i]);
            tvDots[i] = tab.findViewById(R.id.tv_dot);
            // getTabAt(i) is not null here because setupWithViewPager, run earlier in
            // initVariables, made a tab per page.
            tabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // Resends the edit button state for the current page whenever the fragment comes back
            // into sight, as after a resume.
            EventBus.getDefault().post(new MessageEvent("MainActivity.showEdit", pager.getCurrentItem() <= 1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editOrders(MessageEvent event) {
        if ("AllOrderFragment.editOrders".equals(event.action)) {
            // The page index picks the list, e.g. page 3 gets OrdersFragment3.editOrders.
            EventBus.getDefault().post(new MessageEvent("OrdersFragment" + pager.getCurrentItem() + ".editOrders"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDots(MessageEvent event) {
        // s0 carries the stat object as JSON text; events without it are ignored.
        if ("AllOrderFragment.changeDots".equals(event.action) && event.s0 != null) {
            JSONObject stat = JSON.parseObject(event.s0);
            for (int i = 0; i < DOT_TABS; i++) {
                // A missing key reads as 0, which hides the dot.
                int count = stat.getIntValue(STAT_KEYS[i]);
                tvDots[i].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // Caps the text at two digits: 150 shows 99+, 7 shows 7.
                tvDots[i].setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
