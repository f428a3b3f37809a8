/*
 * Checks the main screen: its title and first tab after login, and that the menu key is consumed.
 * It covers the colour blend behind the tab crossfade and that the tab position is saved and comes
 * back on recreation. It also tests the "+" popup's mark-all-read, and that permission results
 * reach the request with the same code.
 */
package com.lantalio.imsdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.permission.PermissionDispatcher;
import com.lantalio.imsdk.view.tabview.SmartTabStrip;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ImsdkTestBase {
    @Test
    public void opensTitledWithConversationTab() throws Exception {
        loginAlice();
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        assertEquals("对话消息", activity.getTitleBar().getBarCenterItem().getContent());
        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.pub_imsdk_tab);
        assertEquals("会话", ((TextView) tabs.getTabAt(0).findViewById(R.id.pub_imsdk_tab_name)).getText().toString());
        // onKeyDown answers true, so the menu key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void crossfadeMixesByDragOffset() {
        int blended = SmartTabStrip.blendColors(Color.rgb(200, 0, 100), Color.rgb(0, 200, 100), 0.25f);
        // 0.25 of the first colour: red 200*0.25 = 50, green 200*0.75 = 150, blue 100 in both.
        assertEquals(Color.rgb(50, 150, 100), blended);
    }

    @Test
    public void tabComesBackAfterRecreation() {
        ActivityController<QimMainActivity> controller = Robolectric.buildActivity(QimMainActivity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The current tab is saved under "tab"; nothing moved the pager, so tab 0 is what comes
        // back after recreate.
        assertTrue(saved.containsKey("tab"));
        controller.recreate();
        assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.pub_imsdk_pager)).getCurrentItem());
    }

    @Test
    public void plusPopupMarksAllRead() throws Exception {
        account("alice", "");
        receive("m1", "bob@localhost", 0, "hi", 1);
        receive("m2", "carol@localhost", 0, "yo", 2);
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        ((android.view.ViewGroup) activity.getTitleBar().getChildAt(1)).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        // Child 0 of the popup is mark-all-read, the first item QImPopMenuWindow adds; its action
        // runs on BackgroundExecutor, so the counts are polled until both are 0.
        waitFor(() -> conversation("bob@localhost").getUnread_msg_cont() + conversation("carol@localhost").getUnread_msg_cont() == 0);
    }

    @Test
    public void permissionResultReachesItsRequest() {
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        // Boxed so that null shows a callback was never called.
        final Boolean[] granted = new Boolean[2];
        PermissionDispatcher.requestPermissions(activity, 7, result -> granted[0] = result, Manifest.permission.CAMERA);
        PermissionDispatcher.requestPermissions(activity, 8, result -> granted[1] = result, Manifest.permission.CAMERA);
        // Answered in the opposite order to the requests, so each result has to reach the callback
        // of its own request code: 8 denied and 7 granted.
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, granted[0]);
        assertEquals(Boolean.FALSE, granted[1]);
    }
}
