package com.pelvetor.intesishome;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelvetor.intesishome.activities.LoginInterface;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.tcpserver.TCPServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import cloud.CloudService;

/**
 * For tests: the cloud stand-in in-process on free ports, with the app's settings pointed at it.
 * start(context) in @Before, stop() in @After; loginDemo(context) logs in as demo/demo.
 */
public class CloudTestSupport {
    private static CloudService sServer;

    public static CloudService start(Context context) throws IOException {
        sServer = CloudService.start(0, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppConstants.KEY_CLOUD_URL, "http://127.0.0.1:" + sServer.httpPort())
                .putString(AppConstants.KEY_CLOUD_TCP_HOST, "127.0.0.1")
                .putString(AppConstants.KEY_CLOUD_TCP_PORT, String.valueOf(sServer.tcpPort()))
                .commit();
        Api.keepContext(context);
        return sServer;
    }

    public static void stop() {
        TCPServer.getInstance().disconnect();
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        shadowOf(getMainLooper()).idle();
        DbUtils.close();
    }

    /** Logs in as demo/demo and waits until the units are stored and the link is up. */
    public static void loginDemo(Context context) {
        login(context, "demo", "demo");
    }

    public static void login(Context context, String user, String password) {
        final boolean[] done = {false};
        Api.login(context, new LoginInterface() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public void launchMainActivity() {
                done[0] = true;
            }
        }, user, password, true);
        waitFor(() -> done[0] && TCPServer.getInstance().isConnected());
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
