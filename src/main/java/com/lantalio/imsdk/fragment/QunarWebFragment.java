/*
 * Shows a web page in a WebView inside a fragment and gives the page a small JavaScript bridge.
 * onCreateView inflates the layout and reads the hide-bar flag; onActivityCreated reads the "url"
 * argument, then calls initView and loadUrl in that order. loadUrl installs the progress,
 * navigation and download handlers, sets the WebView options and cookies, exposes the bridge and
 * then loads the page. The navigation callbacks keep mPageUrl current, and getCKey checks that
 * value before handing out a key.
 */
package com.lantalio.imsdk.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.jsonbean.QVTResponseResult;
import com.lantalio.imsdk.core.protocol.Protocol;
import com.lantalio.imsdk.core.util.JsonUtils;
import com.lantalio.imsdk.core.util.LogUtil;
import com.lantalio.imsdk.core.util.graphics.MyDiskCache;

import java.io.File;
import java.util.Locale;

/**
 * 
 * 网页
 *
 */
public class QunarWebFragment extends BaseFragment {
	/**
	 * is_hide_bar 是否隐藏标题栏
	 */
    public static final String IS_HIDE_BAR = "is_hide_bar";
    /**
     * Host used both for the cookies set in synCookie and for the check in isOwnDomain, where
     * subdomains of it also match.
     */
    private final String DOMAIN = "webapp.example";
    /**
     * -1 means no download has been enqueued yet; each new download overwrites it, and completion
     * receivers compare incoming ids against the current value.
     */
    private long mDownloadedFileID = -1;
    WebView mWebView;
    ProgressBar pb_central;
    private String mUrl;
    /**
     * Written by the WebViewClient callbacks on the UI thread and read by getCKey, which WebView
     * calls on its own bridge thread, so volatile makes the latest value visible there.
     */
    private volatile String mPageUrl;
    private boolean ishidebar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = onCreateViewWithTitleBar(inflater, R.layout.pub_imsdk_activity_qunar_web_actvity);
        // myBundle must already hold the fragment arguments here; ishidebar has to be set before
        // initView reads it.
        ishidebar = myBundle.getBoolean(IS_HIDE_BAR, false);
        mWebView = view.findViewById(R.id.pub_imsdk_webview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUrl = myBundle.getString("url");
        // initView must run before loadUrl because the progress callbacks installed there use
        // pb_central.
        initView();
        loadUrl();
    }

    public void initView() {
        // Looked up in the activity's view tree rather than this fragment's view, so the activity
        // layout must contain this id.
        pb_central = getActivity().findViewById(R.id.pub_imsdk_pb_central);
        if (!ishidebar) {
            setTitleBar("浏览", true);
        }
    }

    /**
     * Clears the three cookies and sets them again from the stored QVT JSON, but only when that
     * JSON is non-empty and its ret flag is true; otherwise the domain is left with no _v, _t or
     * _q cookie.
     */
    public void synCookie() {

        HyWebSynCookieUtil.setAcceptCookie(true);

        String qvtStr = CurrentPreference.getInstance().getQvt();
        // Removing first means values left over from an earlier session do not survive when the
        // new QVT is missing or failed.
        HyWebSynCookieUtil.removeCookie(DOMAIN, "_v");
        HyWebSynCookieUtil.removeCookie(DOMAIN, "_t");
        HyWebSynCookieUtil.removeCookie(DOMAIN, "_q");
        if (!TextUtils.isEmpty(qvtStr)) {
            QVTResponseResult qvtResponseResult = JsonUtils.getGson().fromJson(qvtStr, QVTResponseResult.class);
            if (qvtResponseResult.ret) {
                // Each value becomes a string such as "_v=<vcookie>; domain=webapp.example",
                // scoped to DOMAIN.
                HyWebSynCookieUtil.setCookie(DOMAIN, "_v=" + qvtResponseResult.data.vcookie + "; domain=" + DOMAIN);
                HyWebSynCookieUtil.setCookie(DOMAIN, "_t=" + qvtResponseResult.data.tcookie + "; domain=" + DOMAIN);
                HyWebSynCookieUtil.setCookie(DOMAIN, "_q=" + qvtResponseResult.data.qcookie + "; domain=" + DOMAIN);
            }
        }

        HyWebSynCookieUtil.synCookie();
    }

    @SuppressLint("AddJavascriptInterface")
    public void loadUrl() {

        QASMDispatcher.dispatchVirtualMethod(mWebView, new WebChromeClient() {
            // The bar is hidden from 81 on: at 80 it is still shown with progress 80, and at 81 it
            // is hidden.
            public void onProgressChanged(WebView view, int newProgress) {
                // 如果进度大于80就让进度条消失
                if (newProgress > 80) {
                    pb_central.setVisibility(View.GONE);
                } else {
                    pb_central.setVisibility(View.VISIBLE);
                    try {
                        pb_central.setProgress(newProgress);
                    } catch (Exception e) {
                    }
                }
            }

        }, "android.webkit.WebView|setWebChromeClient|[android.webkit.WebChromeClient]|void|0");

        QASMDispatcher.dispatchVirtualMethod(mWebView, new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.d("QunarWebFragment", "url:" + url);

                Uri uri = Uri.parse(url);// 对url进行处理
                String urischeme = uri.getScheme();
                // A tel: URI is handed to the system via ACTION_VIEW, so the dialer opens instead
                // of the WebView trying to load it.
                if (urischeme != null && urischeme.equals("tel")) {
                    Intent telIntent = new Intent(Intent.ACTION_VIEW);
                    telIntent.setData(uri);
                    startActivity(telIntent);
                    return true;
                } else {
                    if (urischeme != null && urischeme.equals("qchataphone")) {
                        if (uri.getPath() != null && uri.getPath().contains("close")) {
                            getActivity().finish();
                        }
                    }
                    if (urischeme != null && urischeme.equals("qchat")) {

                        if (uri.getHost() != null && uri.getHost().contains("close")) {
                            LogUtil.d("QunarWebFragment", "close");
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on both start and finish so that getCKey checks the page actually shown,
                // including after redirects.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
                pb_central.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPageUrl = url;
                String titile = view.getTitle();
                // An empty title keeps whatever title was set before.
                if (!TextUtils.isEmpty(titile)) {
                    setTitleText(titile);
                }
                super.onPageFinished(view, url);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load; the page does not continue.
                handler.cancel();
            }
        }, "android.webkit.WebView|setWebViewClient|[android.webkit.WebViewClient]|void|0");

        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Registers a completion receiver, derives a file name and enqueues the download
                // with the system DownloadManager.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                final DownloadManager mDownloadManager = (DownloadManager) getActivity().
                        getSystemService(Context.DOWNLOAD_SERVICE);
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    public void onReceive(Context ctxt, Intent intent) {
                        // Only the id stored in mDownloadedFileID counts; on a match the receiver
                        // unregisters itself, shows a toast and closes the activity.
                        if (mDownloadedFileID != -1 && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == mDownloadedFileID) {
                            ctxt.unregisterReceiver(this);
                            Toast.makeText(ctxt, "下载已经完成", Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                };
                getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                request.allowScanningByMediaScanner();

                String fileName = "defaultname";
                // For 'attachment; filename="a.pdf"' the last piece after "filename=" is
                // "\"a.pdf\"", and stripping the quotes gives "a.pdf".
                String[] contents = contentDisposition.split("filename=");
                if (contents.length > 1) {
                    fileName = contents[contents.length - 1].replaceAll("\"", "");
                } else {
                    String[] names = url.split("/");
                    if (names.length > 0) {
                        fileName = names[names.length - 1];
                    }
                }
                // Only the name's last part is kept, so the file stays in the downloads folder.
                fileName = new File(fileName).getName();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                // enqueue returns the id that the completion receiver later compares against.
                mDownloadedFileID = mDownloadManager.enqueue(request);
                Intent browserIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                browserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                browserIntent.setType("*/*");
                Toast.makeText(getActivity(), "开始下载文件...",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Cache and history are cleared before each load, so no cached content or back navigation
        // carries over from an earlier page.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setSavePassword(false);

        mWebView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes of app cache.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        File temp = MyDiskCache.getTempDir();
        // The cache path is set only when a temp directory is available; otherwise the WebView's
        // default is kept.
        if (temp != null) {
            mWebView.getSettings().setAppCachePath(temp.getAbsolutePath());
        }
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // 当系统版本在11到15之间时启用内置缩放控件
            mWebView.getSettings().setBuiltInZoomControls(true);
        } else {
            // 其他版本关闭内置缩放控件
            mWebView.getSettings().setBuiltInZoomControls(false);
        }

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Cookies are synced before loadUrl so that the first request already carries them.
        synCookie();
        // This replaces the whole user-agent string rather than appending to the default one.
        mWebView.getSettings().setUserAgentString("qunaraphone-qchat");

        // Exposes this fragment's @JavascriptInterface methods, such as getCKey, to page scripts
        // as window.ClientApi.
        mWebView.addJavascriptInterface(this, "ClientApi");

        // Loads mUrl last, after every client, setting and cookie above is in place.
        QASMDispatcher.dispatchVirtualMethod(mWebView, mUrl, "android.webkit.WebView|loadUrl|[java.lang.String]|void|0");
    }

    @JavascriptInterface
    public String getCKey() {
        if (!isOwnDomain(mPageUrl)) {
            return "";
        }
        return Protocol.getCKEY();
    }

    private boolean isOwnDomain(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !"https".equals(uri.getScheme())) {
            return false;
        }
        // Lowercasing with Locale.US makes the comparison case-insensitive regardless of the
        // device language.
        host = host.toLowerCase(Locale.US);
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN);
    }

}
