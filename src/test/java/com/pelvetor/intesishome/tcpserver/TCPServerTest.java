package com.pelvetor.intesishome.tcpserver;

import static android.os.Looper.getMainLooper;
import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudService;

@RunWith(RobolectricTestRunner.class)
public class TCPServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudService cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.start(context);
        CloudTestSupport.loginDemo(context);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    private int[] observe(long deviceId, int uid) {
        int[] changes = {0};
        Uri uri = ContentUris.withAppendedId(ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, deviceId), uid);
        context.getContentResolver().registerContentObserver(uri, false, new ContentObserver(new Handler(getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        return changes;
    }

    @Test
    public void aCommandComesBackAsStatusAndNotifiesItsUid() {
        long id = DbUtils.getDevices(context).get(0).getId();
        int[] setpoint = observe(id, Api.UID.SETPOINT_TEMP.getVal());
        int[] onOff = observe(id, Api.UID.ON_OFF.getVal());

        TCPServer.getInstance().send(id, Api.UID.SETPOINT_TEMP.getVal(), 245);

        waitFor(() -> setpoint[0] == 1);
        assertEquals(Long.valueOf(245), DbUtils.getUidValueMapFromKnownDevice(context, id).get((long) Api.UID.SETPOINT_TEMP.getVal()));
        assertEquals(0, onOff[0]);
    }

    @Test
    public void theLinkGoesDownWithTheCloud() {
        cloud.stop();
        waitFor(() -> !TCPServer.getInstance().isConnected());
        assertFalse(TCPServer.getInstance().isConnected());
    }
}
