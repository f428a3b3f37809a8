package com.lantalio.atomenv;

/**
 * Stand-in for the host's environment settings, read from the host's own settings (system
 * properties): atomenv.release, atomenv.dev, atomenv.beta.KEY, atomenv.vid, atomenv.pid.
 */
public class GlobalEnv {
    private static final GlobalEnv INSTANCE = new GlobalEnv();

    public static GlobalEnv getInstance() {
        return INSTANCE;
    }

    public boolean isRelease() {
        return Boolean.getBoolean("atomenv.release");
    }

    public boolean isDev() {
        return Boolean.getBoolean("atomenv.dev");
    }

    public String getBetaSwitch(String key, String def) {
        return System.getProperty("atomenv.beta." + key, def);
    }

    public String getVid() {
        return System.getProperty("atomenv.vid", "60001");
    }

    public String getPid() {
        return System.getProperty("atomenv.pid", "10010");
    }
}
