/*
 * Holds the navigation configuration, made of a version string, an ad block and server addresses;
 * both nested objects are created with the result, so their fields can be assigned without null
 * checks.
 */
package com.lantalio.imsdk.core.jsonbean;

public class NavConfigResult extends BaseResult {
    /*
     * 地址列表版本号
     */
    public String version;
    public AdContent ad = new AdContent();
    public Baseaddess baseaddess = new Baseaddess();

    public NavConfigResult() {
    }

    /**
     * Non-static inner class, so each instance needs an enclosing NavConfigResult; the field
     * initializer supplies one.
     */
    public class Baseaddess {
        public String apiurl;
        public String checkurl;
        public String domain;
        public String fileurl;
        public String pubkey;
        public int xmppmport;
        public String xmpp;
        /*
        短信服务器
         */
        public String sms_verify;
        public String sms_token;
    }

    public class AdContent {
        public boolean shown;
        public String adurl;
        public String adsec;
    }
}
