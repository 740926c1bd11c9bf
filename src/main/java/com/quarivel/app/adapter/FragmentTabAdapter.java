/*
 * Links a RadioGroup to a list of fragments sharing one container. The constructor adds the first
 * fragment and registers itself. Each check change is turned into a button index, and showTab
 * hides the current fragment and shows or adds the chosen one. currentTab and added[] carry state
 * between calls, and the extra listener hears only real tab changes.
 */
package com.quarivel.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup切换Fragment：第i个RadioButton显示第i个Fragment，
 * 每个Fragment只添加一次，之后用show/hide切换（被切换的Fragment会收到onHiddenChanged）。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments;
    private FragmentActivity activity;
    private int containerId;
    private boolean[] added; // 已提交添加的Fragment（提交后到执行前isAdded()仍为false）
    private int currentTab = 0;
    private OnRgsExtraCheckedChangedListener listener;

    /**
     * The list must hold at least one fragment, because the first one is added at once; the
     * group's initial checked button is not set here.
     */
    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
        this.activity = activity;
        this.fragments = fragments;
        this.containerId = containerId;
        added = new boolean[fragments.size()];
        // 默认显示第一个Fragment
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
        added[0] = true;
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // 只数RadioButton，得到被选中按钮的序号
        int index = 0;
        // Example: with children RadioButton, divider View, RadioButton, checking the second
        // button gives index 1. A checkedId that matches no child, such as -1 after clearCheck,
        // changes nothing.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (!(radioGroup.getChildAt(i) instanceof RadioButton)) {
                continue;
            }
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                // Buttons beyond the fragment list, and re-checking the current tab, are ignored,
                // and the listener is not called.
                if (index < fragments.size() && index != currentTab) {
                    showTab(index);
                    if (listener != null) {
                        listener.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
                    }
                }
                return;
            }
            index++;
        }
    }

    private void showTab(int index) {
        Fragment current = fragments.get(currentTab);
        Fragment fragment = fragments.get(index);
        // onPause and onResume are called by hand only on fragments that have a view, since hide
        // and show alone do not run those callbacks.
        if (current.getView() != null) {
            current.onPause();
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.hide(current);
        if (added[index]) {
            ft.show(fragment);
            if (fragment.getView() != null) {
                fragment.onResume();
            }
        } else {
            // On a first visit the fragment is added and goes through its own lifecycle, so no
            // manual onResume is needed.
            ft.add(containerId, fragment);
            added[index] = true;
        }
        ft.commit();
        // Updated right after commit, before the transaction runs, so a quick second change hides
        // the right fragment.
        currentTab = index;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
        this.listener = listener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
