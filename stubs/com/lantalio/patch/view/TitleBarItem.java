/*
 * Holds one white 18sp centred TextView. setCustomViewTypeItem replaces all of its children with
 * the given view.
 */
package com.lantalio.patch.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the host's title bar item: a text, or a custom view in its place.
 */
public class TitleBarItem extends FrameLayout {
    private final TextView text;

    public TitleBarItem(Context context) {
        super(context);
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(18);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCustomViewTypeItem(View view) {
        removeAllViews();
        addView(view);
    }

    public void setText(String content) {
        text.setText(content);
    }

    public String getContent() {
        return text.getText().toString();
    }
}
