package com.lantalio.imsdk.core.util.graphics;

import com.lantalio.imsdk.core.common.QunarIMApp;

import java.io.File;

public class MyDiskCache {
    /** The SDK's temp folder in the app's cache, made when missing; null when it can't be made. */
    public static File getTempDir() {
        File dir = new File(QunarIMApp.getContext().getCacheDir(), "imsdk_temp");
        // isDirectory comes first since mkdirs returns false for a folder that exists.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
