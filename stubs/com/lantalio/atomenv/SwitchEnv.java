package com.lantalio.atomenv;

/**
 * Stand-in for the host's feature switches, read from the system property atomenv.netTips.
 */
public class SwitchEnv {
    private static final SwitchEnv INSTANCE = new SwitchEnv();

    public static SwitchEnv getInstance() {
        return INSTANCE;
    }

    public boolean isShowNetTips() {
        return Boolean.getBoolean("atomenv.netTips");
    }
}
