/*
 * setTitle keeps child 0, the centre item, and replaces every later child with the given items.
 */
package com.lantalio.patch.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Stand-in for the host's title bar: the centre item and the items given on its right.
 */
public class TitleBar extends LinearLayout {
    private final TitleBarItem center;

    public TitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        center = new TitleBarItem(context);
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TitleBarItem getBarCenterItem() {
        return center;
    }

    public void setTitle(String text, TitleBarItem... items) {
        center.setText(text);
        removeViews(1, getChildCount() - 1);
        for (TitleBarItem item : items) {
            addView(item);
        }
    }
}
