/*
 * Stacks a TitleBar over a FrameLayout with a generated id, which startFragment replaces. The flip
 * and isCenter arguments are ignored here, so canFlip changes nothing.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lantalio.patch.view.TitleBar;
import com.lantalio.patch.view.TitleBarItem;

/**
 * Stand-in for the host's base activity: a title bar above the content, swipe-to-close ("flip")
 * kept as a flag, and fragments shown in place of the content.
 */
public class BaseFlipActivity extends FragmentActivity {
    private TitleBar titleBar;
    private FrameLayout content;
    protected boolean canFlip = true;

    public void setCanFlip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setContentView(View view, boolean flip) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        root.addView(titleBar);
        content = new FrameLayout(this);
        content.setId(View.generateViewId());
        content.addView(view);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    public void setContentView(int layoutResID, boolean flip) {
        setContentView(getLayoutInflater().inflate(layoutResID, null), flip);
    }

    public void setContentViewStandard(int layoutResID) {
        setContentView(layoutResID, canFlip);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, canFlip);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, canFlip);
    }

    public void setTitleBar(String text, boolean isCenter, TitleBarItem... items) {
        titleBar.setTitle(text, items);
    }

    public void setTitleText(String text) {
        titleBar.getBarCenterItem().setText(text);
    }

    /** Shows the fragment over the content, the bundle as its arguments; back returns. */
    public void startFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        Fragment fragment = Fragment.instantiate(this, clazz.getName(), bundle);
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment)
                .addToBackStack(null).commit();
    }
}
