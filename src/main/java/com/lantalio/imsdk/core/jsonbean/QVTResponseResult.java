package com.lantalio.imsdk.core.jsonbean;

/**
 * The login cookies of the web pages, saved as the qvt.
 */
public class QVTResponseResult {
    public boolean ret;
    public QVTData data;

    public static class QVTData {
        public String vcookie;
        public String tcookie;
        public String qcookie;
    }
}
