/*
 * Holds the SDK's context and configuration in one static instance; both stay null until
 * RegisterContext and setConfiguration are called.
 */
package com.lantalio.imsdk.core.common;

import android.content.Context;

import com.lantalio.imsdk.core.config.IMConfiguration;

/**
 * The SDK's application context and server configuration, registered by QIM.init.
 */
public class QunarIMApp {
    private static final QunarIMApp INSTANCE = new QunarIMApp();
    private Context context;
    private IMConfiguration configuration;

    public static QunarIMApp getQunarIMApp() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE.context;
    }

    public void RegisterContext(Context context) {
        // Only the application context is kept, so an activity passed in is not held after it
        // ends.
        this.context = context.getApplicationContext();
    }

    public IMConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IMConfiguration configuration) {
        this.configuration = configuration;
    }
}
