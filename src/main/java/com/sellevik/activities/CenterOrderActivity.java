/*
 * Shows a search box over a pager of three order-list pages, each a CenterOrderFragment told apart
 * only by its integer "type" argument of 1, 2 or 3. Each edit of the box posts a
 * "setCenterKeyword" MessageEvent carrying the full current text. Pressing the keyboard's search
 * action posts a "searchCenterOrders" event and hides the keyboard. The clear icon is visible only
 * while the box holds text, and tapping it empties the box, which runs the text watcher again with
 * an empty keyword.
 */
package com.sellevik.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.evsatro.runfast.R;
import com.sellevik.base.BaseActivity;
import com.sellevik.fragments.CenterOrderFragment;
import com.sellevik.model.MessageEvent;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts three CenterOrderFragment tabs and a search box. Typed keywords and search actions reach
 * the fragments through EventBus messages; a page made later reads the box itself.
 */
public class CenterOrderActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton btnBack;
    private EditText etSearch;
    private ImageView ivDelete;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_center_order);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        pager = (ViewPager) findViewById(R.id.pager);

        // Each tab gets its own Bundle so the fragments receive distinct "type" values; the add
        // order below (1, 2, 3) is also the pager position order 0, 1, 2.
        Bundle b1 = new Bundle();
        b1.putInt("type", 1);
        Bundle b2 = new Bundle();
        b2.putInt("type", 2);
        Bundle b3 = new Bundle();
        b3.putInt("type", 3);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("配送中", CenterOrderFragment.class, b1)
                .add("已送达", CenterOrderFragment.class, b2)
                .add("历史订单", CenterOrderFragment.class, b3)
                .create());
        pager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's pages, so the adapter is set on the pager
        // before the pager is handed over here.
        tabLayout.setViewPager(pager);
        tabLayout.setTabPadding(0);
    }

    @Override
    protected void initVariables() {
        // Uses etSearch and ivDelete, so initView must already have found them.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on every change, so the clear icon follows the text whether it was
                // typed, pasted or emptied through onClick.
                if (TextUtils.isEmpty(s.toString())) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
                // Posted on every change, empty text included, so clearing the box sends an empty
                // keyword rather than leaving the previous one in place.
                EventBus.getDefault().post(new MessageEvent("setCenterKeyword", s.toString()));
            }
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search key is consumed by returning true; any other action returns false
            // and keeps its default handling.
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                EventBus.getDefault().post(new MessageEvent("searchCenterOrders"));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the search box's window token to hide the keyboard once the search event
                // has been posted.
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing through setText triggers afterTextChanged, which hides this icon and
                // posts an empty keyword.
                etSearch.setText("");
                break;
            default:break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session opens and closes
        // with this screen's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
