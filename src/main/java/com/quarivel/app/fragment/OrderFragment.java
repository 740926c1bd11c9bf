/*
 * onCreateView inflates the tab layout, sets the title and fills the fragment list through
 * addFragment. It then builds a FragmentTabAdapter over that list, the radio group and the
 * container, and sets the hint from the stored login status. Hiding this tab pops its fragment
 * manager's back stack.
 */
package com.quarivel.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeno.sql.db.Sqlite;
import com.quarivel.app.R;
import com.quarivel.app.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Order tab that holds four child lists (全部, 待付款, 待发货, 待收货) switched by the radio
 * group; a hint view covers them depending on login status.
 */
public class OrderFragment extends Fragment {
    private View view;
    private WholeOrderFragment wholeOrderFragment;
    private NotPaymentOrderFragment notPaymentOrderFragment;
    private FragmentTabAdapter adapter;
    int i = 0;
    private View hintView;
    private List<Fragment> fragments;
    private int index = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field and also returned, so later calls can reach views in this layout.
        view = inflater.inflate(R.layout.fragment_order, null);
        fragments = new ArrayList<>();
        View layout = view.findViewById(R.id.fragment_order_head);
        TextView titleText = (TextView) layout.findViewById(R.id.layout_head_name);
        titleText.setText(R.string.activity_main_order);
        RadioGroup rgs = (RadioGroup) view.findViewById(R.id.fragment_order_group);
        // Must run before the adapter is built, since the adapter is given this list.
        addFragment();
        adapter = new FragmentTabAdapter(getActivity(), fragments, R.id.fragment_order_container, rgs);
        // The listener body is empty, so tab switches do only what FragmentTabAdapter itself does.
        adapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            }
        });
        hintView = view.findViewById(R.id.fragment_order_hint);
        hintView.setVisibility(View.GONE);
        // Needs hintView found above, since it sets that view's visibility.
        initLoginStatus();
        return view;
    }

    /**
     * Adds the four lists in the order whole, not paid, not delivered, delivered; only the first
     * two are also kept in fields.
     */
    private void addFragment() {
        wholeOrderFragment = new WholeOrderFragment();
        fragments.add(wholeOrderFragment);
        notPaymentOrderFragment = new NotPaymentOrderFragment();
        fragments.add(notPaymentOrderFragment);
        fragments.add(new NotDeliveryOrderFragment());
        fragments.add(new DeliveryOrderFragment());
    }

    public void initLoginStatus() {
        // A stored status of 0 shows the hint and resets i, 1 hides the hint, and any other value
        // leaves the hint as it was.
        switch (Sqlite.queryStatus()) {
            case "0":
                i = 0;
                hintView.setVisibility(View.VISIBLE);
                break;
            case "1":
                hintView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts: the fragment manager's last back-stack entry is popped, and showing
        // the tab again does nothing here.
        if (hidden) {
            getFragmentManager().popBackStack();
        }
    }
}
