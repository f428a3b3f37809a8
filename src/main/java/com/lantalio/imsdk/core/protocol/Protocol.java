package com.lantalio.imsdk.core.protocol;

import android.text.TextUtils;
import android.util.Base64;

import com.lantalio.imsdk.core.common.CurrentPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Protocol {
    /** The key of the logged-in session, set through IMConfiguration.setHttpsKey. */
    public static volatile String validKey;

    public static String parseStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to end of stream; closing in is left to the caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The whole body is decoded as UTF-8, whatever charset the server names.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The logged-in user and the session key, for the own domain's pages; "" while logged out. */
    public static String getCKEY() {
        String user = CurrentPreference.getInstance().getUserId();
        if (TextUtils.isEmpty(validKey) || TextUtils.isEmpty(user)) {
            return "";
        }
        // User u1 with key k1 gives u=u1&k=k1 before Base64; NO_WRAP keeps it on one line.
        String ckey = "u=" + user + "&k=" + validKey;
        return Base64.encodeToString(ckey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
