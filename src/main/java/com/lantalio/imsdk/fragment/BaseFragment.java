/*
 * Gives the SDK's fragments a non-null argument bundle and an optional title bar.
 * onCreateViewWithTitleBar stacks a hidden TitleBar above the given layout; setTitleBar and
 * setTitleText must come after it, since they use the bar it creates.
 */
package com.lantalio.imsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lantalio.patch.view.TitleBar;
import com.lantalio.patch.view.TitleBarItem;

/**
 * Base of the SDK's fragments: myBundle holds the arguments, and a fragment can have its own
 * title bar above its layout, shown once it sets one.
 */
public class BaseFragment extends Fragment {
    protected Bundle myBundle;
    private TitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty bundle so subclasses read arguments without null checks; missing
        // keys then give the Bundle defaults.
        myBundle = getArguments() != null ? getArguments() : new Bundle();
    }

    protected View onCreateViewWithTitleBar(LayoutInflater inflater, int layoutResID) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(getContext());
        titleBar.setVisibility(View.GONE);
        root.addView(titleBar);
        // Inflated with the root as parent but not attached, so the layout's own params apply,
        // then added below the bar.
        root.addView(inflater.inflate(layoutResID, root, false));
        return root;
    }

    protected void setTitleBar(String text, boolean isCenter, TitleBarItem... items) {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle(text, items);
    }

    protected void setTitleText(String text) {
        titleBar.getBarCenterItem().setText(text);
    }
}
