/*
 * Runs the app headless as a command-line program. main starts the stub service for hidden
 * business ids, runs this class's single test through JUnit and exits with 1 if any failure was
 * printed. The test waits for the login and prints the account, the title, the tabs and the
 * conversation rows, or the empty-list text. It then renders the window to a PNG.
 */
package com.lantalio.imsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.stub.HideBusinessIdServer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, under Robolectric as the Android host: the manifest's application starts
 * the SDK (QIM.init), QimMainActivity opens and logs in as the account given by -Dimsdk.account,
 * then what the screen shows is printed and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) throws Exception {
        // Started before the SDK comes up, since the SDK's start fetches the hidden ids from it;
        // the keystore gives it TLS and the text file lists the ids.
        HideBusinessIdServer.start(new File("target/stub-tls.jks"), new File("stubs/hide-business-ids.txt"));
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        // Up to 100 rounds of 100 ms, about 10 s; each round idles the main looper so login
        // callbacks posted to it can run.
        for (int i = 0; i < 100 && !CurrentPreference.getInstance().isLogin(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more second and an idle let the title and list catch up with the login before they
        // are read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("account: " + CurrentPreference.getInstance().getUserId()
                + (CurrentPreference.getInstance().isLogin() ? " (logged in)" : " (logged out)"));
        System.out.println("title: " + activity.getTitleBar().getBarCenterItem().getContent());
        SmartTabLayout tabs = activity.findViewById(R.id.pub_imsdk_tab);
        // getTabAt gives null past the last tab, which ends the loop.
        for (int i = 0; tabs.getTabAt(i) != null; i++) {
            System.out.println("tab: " + ((TextView) tabs.getTabAt(i).findViewById(R.id.pub_imsdk_tab_name)).getText());
        }
        ListView list = activity.findViewById(R.id.pub_imsdk_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the ListView, so rows off
            // screen are printed too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row: " + text(row, R.id.pub_imsdk_conv_name) + " | " + text(row, R.id.pub_imsdk_conv_content)
                    + " | " + text(row, R.id.pub_imsdk_conv_time) + " | unread " + text(row, R.id.pub_imsdk_conv_unread));
        }
        if (list.getAdapter().getCount() == 0) {
            System.out.println("list: " + text(activity.getWindow().getDecorView(), R.id.pub_imsdk_empty));
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode, set on the class, is what makes draw produce real pixels here; the
        // PNG is lossless, so the quality value has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
