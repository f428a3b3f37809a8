/*
 * Builds a focusable drop-down of two text items in the constructor, mark-all-read first and
 * clear-all second. Each click dismisses the popup and hands the presenter call to
 * BackgroundExecutor, so the list changes after the click returns, which is why MainScreenTest
 * polls for the result.
 */
package com.lantalio.imsdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;

/**
 * The title bar's "+" menu: the list-wide actions, mark all read and clear all.
 */
public class QImPopMenuWindow extends PopupWindow {
    public QImPopMenuWindow(Activity activity) {
        // The content view has to be made inside the super call, so it is fetched back with
        // getContentView; true makes the popup focusable, so it takes touches and the back key
        // while shown.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout menu = (LinearLayout) getContentView();
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(activity.getResources().getColor(R.color.pub_imsdk_mm_white));
        addItem(menu, R.string.pub_imsdk_all_read, new Runnable() {
            @Override
            public void run() {
                ConversationManagePresenter.getInstance().allRead();
            }
        });
        addItem(menu, R.string.pub_imsdk_clear_all, new Runnable() {
            @Override
            public void run() {
                ConversationManagePresenter.getInstance().clearConv();
            }
        });
    }

    private void addItem(LinearLayout menu, int text, final Runnable action) {
        TextView item = new TextView(menu.getContext());
        item.setText(text);
        // 12 dp in pixels, e.g. 24 px at density 2.0; the cast drops any fraction.
        int padding = (int) (12 * menu.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BackgroundExecutor.execute(action);
            }
        });
        menu.addView(item);
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
