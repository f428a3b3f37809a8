/*
 * A single shared instance holds the account fields; load fills them from a SharedPreferences and
 * savePreference writes them to imsdk_preference, while isAnony and the login flag are not
 * written.
 */
package com.lantalio.imsdk.core.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account, its web cookies (qvt) and switches, kept in the app's SharedPreferences
 * by savePreference and read back by SystemPresenter.loadPreference. The login state lives only
 * in memory.
 */
public class CurrentPreference {
    private static final CurrentPreference INSTANCE = new CurrentPreference();
    /**
     * Static and unsaved, so it is false again in a new process.
     */
    public static boolean isAnony;
    private String userId = "";
    private String password = "";
    private String qvt = "";
    private boolean turnOnPush = true;
    /**
     * Volatile since IMLogic's connection listener sets it from a connection thread.
     */
    private volatile boolean login;

    public static CurrentPreference getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences getSharedPreferences() {
        // Needs QunarIMApp's context registered first, or getContext returns null.
        return QunarIMApp.getContext().getSharedPreferences("imsdk_preference", Context.MODE_PRIVATE);
    }

    public void savePreference() {
        // apply writes to disk in the background; the values are in memory at once.
        getSharedPreferences().edit().putString("userId", userId).putString("password", password)
                .putString("qvt", qvt).putBoolean("push", turnOnPush).apply();
    }

    public void load(SharedPreferences sp) {
        // Missing keys give empty strings and push on, the same as a new instance.
        userId = sp.getString("userId", "");
        password = sp.getString("password", "");
        qvt = sp.getString("qvt", "");
        turnOnPush = sp.getBoolean("push", true);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQvt() {
        return qvt;
    }

    public void setQvt(String qvt) {
        this.qvt = qvt;
    }

    public boolean isTurnOnPsuh() {
        return turnOnPush;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
