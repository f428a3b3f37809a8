package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.presenter.QIM;
import com.lantalio.imsdk.core.util.Constants;

/**
 * Stand-in for the host application that embeds the SDK. It points the SDK's server settings at
 * this machine (imsdk.xmpp.host, imsdk.xmpp.port, imsdk.xmpp.domain), starts the SDK and hands
 * over the host's signed-in account (imsdk.account, imsdk.password), all read from system
 * properties.
 */
public class QApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Constants.Config.PUB_NET_XMPP_Host = System.getProperty("imsdk.xmpp.host", Constants.Config.PUB_NET_XMPP_Host);
        Constants.Config.PUB_NET_XMPP_Domain = System.getProperty("imsdk.xmpp.domain", Constants.Config.PUB_NET_XMPP_Domain);
        Constants.Config.PUBLIC_XMPP_PORT = Integer.getInteger("imsdk.xmpp.port", Constants.Config.PUBLIC_XMPP_PORT);
        QIM.init(this);
        String account = System.getProperty("imsdk.account");
        if (account != null && !account.isEmpty()) {
            CurrentPreference pref = CurrentPreference.getInstance();
            pref.setUserId(account);
            pref.setPassword(System.getProperty("imsdk.password", ""));
            pref.savePreference();
        }
    }
}
