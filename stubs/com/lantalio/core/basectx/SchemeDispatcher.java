package com.lantalio.core.basectx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the host's scheme router: starts a VIEW intent for the url, the bundle as extras.
 */
public class SchemeDispatcher {
    public static void sendScheme(Context context, String url) {
        sendScheme(context, url, null);
    }

    public static void sendScheme(Context context, String url, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
