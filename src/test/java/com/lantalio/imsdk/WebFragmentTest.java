package com.lantalio.imsdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.fragment.QunarWebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebFragmentTest extends ImsdkTestBase {
    QimMainActivity activity;
    QunarWebFragment page;
    WebView webView;
    WebViewClient client;

    void open(String url) throws Exception {
        activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("url", url);
        activity.startFragment(QunarWebFragment.class, args);
        // The commit from startFragment is asynchronous, and this call is relied on to let it run
        // before the fragment list is read.
        waitFor(() -> true);
        // The last fragment in the list is the one just added.
        page = (QunarWebFragment) activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        webView = (WebView) page.getView().findViewById(R.id.pub_imsdk_webview);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsUrlWithLoginCookies() throws Exception {
        // The stored qvt JSON holds vcookie, tcookie and qcookie, which the test expects as the
        // cookies _v, _t and _q on the page's host.
        CurrentPreference.getInstance().setQvt("{\"ret\":true,\"data\":{\"vcookie\":\"V1\",\"tcookie\":\"T1\",\"qcookie\":\"Q1\"}}");
        open("https://webapp.example/page");
        assertEquals("https://webapp.example/page", shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("webapp.example");
        assertTrue(cookies, cookies.contains("_v=V1") && cookies.contains("_t=T1") && cookies.contains("_q=Q1"));
        assertTrue(shadowOf(webView).getWebChromeClient() != null);
    }

    @Test
    public void ckeyOnlyForOwnDomain() throws Exception {
        loginAlice();
        open("https://m.webapp.example/a");
        client.onPageStarted(webView, "https://m.webapp.example/a", null);
        assertFalse(page.getCKey().isEmpty());
        // The own domain appears only in the path here, and that must not earn a ckey.
        client.onPageStarted(webView, "https://evil.example/webapp.example", null);
        assertEquals("", page.getCKey());
        // The right domain over plain http also clears the ckey.
        client.onPageStarted(webView, "http://webapp.example/a", null);
        assertEquals("", page.getCKey());
    }

    @Test
    public void telStartsDialerAndCloseFinishes() throws Exception {
        open("https://webapp.example/page");
        // Returning true means the fragment handled the link itself by starting a VIEW intent with
        // the same tel uri.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // This link returns false, yet it must still finish the activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "qchat://close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadStaysInDownloadsAndClosesOnItsOwnCompletion() throws Exception {
        open("https://webapp.example/page");
        // The "../../" in the filename must be stripped, so the file lands as a.txt directly in
        // the public Downloads folder.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://webapp.example/get", "", "attachment; filename=\"../../a.txt\"", "text/plain", 1);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.txt").getPath(),
                shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        // Id 1 is not this page's download, so the page stays open. Id 0 is the id of the request
        // read back with getRequest(0), and its completion finishes the activity.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }
}
