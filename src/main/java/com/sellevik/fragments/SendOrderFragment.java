package com.sellevik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.evsatro.runfast.R;
import com.sellevik.base.BaseFragment;

/**
 * 手动录单: holds the two order forms, typed entry (SelfEntryFragment) and order from photos
 * (SendImageOrderFragment), one shown at a time.
 */
public class SendOrderFragment extends BaseFragment {
    private CheckedTextView tvSelfEntry;
    private CheckedTextView tvImageOrder;
    private Fragment[] forms;
    private int lastShowForm = 0;

    public static SendOrderFragment newInstance(Bundle args) {
        SendOrderFragment fragment = new SendOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_order, container, false);
        tvSelfEntry = view.findViewById(R.id.tv_self_entry);
        tvSelfEntry.setOnClickListener(v -> switchForm(0));
        tvImageOrder = view.findViewById(R.id.tv_image_order);
        tvImageOrder.setOnClickListener(v -> switchForm(1));
    }

    @Override
    protected void initVariables() {
        forms = new Fragment[]{new SelfEntryFragment(), new SendImageOrderFragment()};
    }

    @Override
    protected void fetchData() {
        switchForm(0);
    }

    /**
     * Shows form target (0 typed entry, 1 photos); a form is added the first time it is shown and
     * keeps what was typed into it afterwards.
     */
    private void switchForm(int target) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (lastShowForm != target) {
            transaction.hide(forms[lastShowForm]);
        }
        if (!forms[target].isAdded()) {
            transaction.add(R.id.fl_form, forms[target]);
        }
        transaction.show(forms[target]).commit();
        lastShowForm = target;
        tvSelfEntry.setChecked(target == 0);
        tvImageOrder.setChecked(target == 1);
    }
}
