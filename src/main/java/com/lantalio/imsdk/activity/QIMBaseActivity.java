/*
 * Base activity for the IM screens. It tints the title bar after every content-view setup, and on
 * each resume without a login it shows the retry title and starts an IM login. A login-complete
 * subscriber registered in onCreate then restores the saved title on success or shows the retry
 * title again on failure. The fields title and errorTitle are shared by restoreTitle and
 * changeTitle2Error: title holds the text to put back, and errorTitle must be loaded in onCreate
 * before either method runs.
 */
package com.lantalio.imsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.permission.PermissionDispatcher;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.Utils;
import com.lantalio.imsdk.event.EventBus;
import com.lantalio.patch.BaseFlipActivity;
import com.lantalio.patch.view.TitleBarItem;

public class QIMBaseActivity extends BaseFlipActivity {
    protected boolean titleShow = true;
    private String errorTitle;
    /**
     * Set by setTitleBar and by changeTitle2Error. restoreTitle applies it and then nulls it, so a
     * second restore with no change in between does nothing.
     */
    protected String title;
    public static final String SUPPORT_ANONY_LOGIN = "anony";
    /**
     * Kept in a field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    protected HandleLoginComplete loginComplete = new HandleLoginComplete();

    protected void injectExtras(Intent intent) {
    }
    
    @Override
    public void setTitleBar(String text, boolean isCenter, TitleBarItem... items) {
    	super.setTitleBar(text, isCenter, items);
    	title = text;
    }
    
    @Override
    public void setContentView(View v,boolean flip) {
    	super.setContentView(v,flip);
    	// Each setContentView override tints the title bar after the superclass call, so the
    	// colour reaches the title bar of the layout that was just set.
    	setTitleBarBg();
    }
    
    @Override
    public void setContentView(int layoutResID,boolean flip) {
    	super.setContentView(layoutResID, flip);
    	setTitleBarBg();
    }

    @Override
    public void setContentViewStandard(int layoutResID) {
    	super.setContentViewStandard(layoutResID);
    	setTitleBarBg();
    }

    @Override
    public void setContentView(int layoutResID) {
    	super.setContentView(layoutResID);
    	setTitleBarBg();
    }
    
    @Override
    public void setContentView(View view) {
    	super.setContentView(view);
    	setTitleBarBg();
    }
    
    protected void setTitleBarBg() {
    	// A layout may have no title bar, and then the tint is skipped.
    	if (getTitleBar() != null) {
	    	getTitleBar().setBackgroundColor(getResources().getColor(R.color.pub_imsdk_titlebar_bg));
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreTitle and changeTitle2Error call errorTitle.equals, so this has to be set before
        // either of them can run.
        errorTitle = getResources().getString(R.string.pub_imsdk_lm_continue_retry);
        title = getResources().getString(R.string.pub_imsdk_message);
        EventBus.getDefault().register(loginComplete);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while logged out, so coming back to the screen retries the login
        // each time.
        if (!CurrentPreference.getInstance().isLogin()) {
            changeTitle2Error();
            Utils.loginToIM(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(loginComplete);
        super.onDestroy();
    }

    /**
     * If the pending title is the retry text, the default message title is used instead. When
     * titleShow is false the text is cleared first, but a pending non-null title is still applied
     * after that.
     */
    protected void restoreTitle() {
        if (!titleShow) {
            setTitleText("");
        }
        if (null != title) {
            if (errorTitle.equals(title)) {
                title = getResources().getString(R.string.pub_imsdk_message);
            }
            setTitleText(title);
            title = null;
        }
    }

    protected void changeTitle2Error() {
        // Does nothing unless a center item exists to read the current text from.
        if(getTitleBar()!=null && getTitleBar().getBarCenterItem()!=null){
        	String curTitle = getTitleBar().getBarCenterItem().getContent();
	        // Repeated calls, such as a resume followed by a failed-login event, would otherwise
	        // save the retry text as the title to restore.
	        if(!errorTitle.equals(curTitle)) {
	            title = curTitle;
	        }
	        setTitleText(errorTitle);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected class HandleLoginComplete {
        public void onEventMainThread(EventBusEvent.LoginComplete loginComplete) {
            // A successful login puts back the pre-error title; a failed one keeps or reapplies
            // the retry text.
            if (loginComplete.loginStatus) {
                restoreTitle();
            } else {
                changeTitle2Error();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only requestCode and grantResults are forwarded; the permissions array is not passed on
        // and super is not called.
        PermissionDispatcher.onRequestPermissionsResult(requestCode, grantResults);
    }

}
