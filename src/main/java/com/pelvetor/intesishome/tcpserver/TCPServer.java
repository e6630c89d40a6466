/*
 * Keeps one process-wide socket link to the cloud. connect starts a reader thread for each new
 * socket; that thread authenticates, publishes its writer once the answer is positive, and stores
 * each pushed status through DbUtils. send queues commands on one writer thread, which uses
 * whatever writer is published at that moment. mSocket marks the current link, so a reader whose
 * socket was replaced by a later connect or disconnect leaves the shared state alone. Changes
 * between up and down are posted to the main thread for every registered screen.
 */
package com.pelvetor.intesishome.tcpserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the cloud that pushes the units' status and carries commands. One JSON object per
 * line: the app opens with {"cmd":"auth","user":…,"password":…} and the cloud answers
 * {"cmd":"auth","success":true|false}; then the app sends {"cmd":"set","deviceId":"…","uid":…,
 * "value":…} and the cloud pushes {"cmd":"status","status":[{"deviceId":"…","uid":…,"value":…}]}.
 * The registered (started) screens hear when the link goes up or down.
 */
public class TCPServer {
    private static final String TAG = "TCPServer";
    /**
     * Created on first use by the synchronized getInstance.
     */
    private static TCPServer sInstance;

    /**
     * A copy-on-write list lets the main-thread loop in setConnected run while screens register or
     * unregister, without a ConcurrentModificationException.
     */
    private final List<BaseActivity> mActivities = new CopyOnWriteArrayList<>();
    /**
     * One thread runs the commands in the order send queued them and keeps socket writes off the
     * caller's thread.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    /**
     * The socket, writer and flag are volatile because the reader thread, the writer thread and
     * callers read them without the lock.
     */
    private volatile Socket mSocket;
    private volatile PrintWriter mOut;
    private volatile boolean mConnected;
    /**
     * The "user@host:port" key of the current link, used to skip a repeated connect.
     */
    private String mAddress;

    public static synchronized TCPServer getInstance() {
        if (sInstance == null) {
            sInstance = new TCPServer();
        }
        return sInstance;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void registerActivity(BaseActivity activity) {
        Api.keepContext(activity);
        // The check keeps a screen that registers twice from hearing each change twice.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void unRegisterActivity(BaseActivity activity) {
        mActivities.remove(activity);
    }

    /** Opens the link as that user, unless it is already up to the same place as the same user. */
    public synchronized void connect(Context context, final String host, final int port, final String user, final String password) {
        final String address = user + "@" + host + ":" + port;
        // While a link is still authenticating mConnected is false, so a call here falls through
        // and restarts the link.
        if (mConnected && address.equals(mAddress)) {
            return;
        }
        // Disconnecting first replaces mSocket, so the old reader sees its socket is no longer
        // current and exits without touching shared state.
        disconnect();
        mAddress = address;
        // The long-lived reader thread keeps only the application context, not the calling screen.
        final Context appContext = context.getApplicationContext();
        final Socket socket = new Socket();
        // Published before the thread starts so the reader's identity checks at 292 and 309 match
        // this socket.
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(appContext, socket, host, port, user, password);
            }
        }, TAG).start();
    }

    /** Closes the link; the screens hear that it is down. */
    public synchronized void disconnect() {
        Socket socket = mSocket;
        mSocket = null;
        mOut = null;
        mAddress = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close", e);
            }
        }
        setConnected(false);
    }

    private void read(Context context, Socket socket, String host, int port, String user, String password) {
        try {
            // Waits at most 10 seconds for the connection; a failure throws IOException and goes
            // straight to the cleanup below.
            socket.connect(new InetSocketAddress(host, port), 10000);
            // Auto-flush makes each println go out at once, which the line-per-message protocol
            // needs.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println(new JSONObject().put("cmd", "auth").put("user", user).put("password", password));
            String line;
            while ((line = in.readLine()) != null) {
                // A line that is not valid JSON throws JSONException and ends the link.
                JSONObject message = new JSONObject(line);
                String cmd = message.optString("cmd");
                if (cmd.equals("auth")) {
                    // optBoolean reads a missing "success" as false, so a rejection or an
                    // incomplete answer ends the loop and closes the socket.
                    if (!message.optBoolean("success")) {
                        break;
                    }
                    // Only the current socket publishes its writer and raises the flag.
                    if (socket == mSocket) {
                        mOut = out;
                        setConnected(true);
                    }
                } else if (cmd.equals("status")) {
                    DbUtils.storeStatus(context, Status.getAllStatus(message));
                }
            }
        } catch (IOException | JSONException e) {
            Log.d(TAG, "link", e);
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "close", e);
        }
        // Taken under the same lock as connect and disconnect so this check-and-clear cannot
        // interleave with a new link being set up.
        synchronized (this) {
            if (socket == mSocket) {
                mSocket = null;
                mOut = null;
                mAddress = null;
                setConnected(false);
            }
        }
    }

    private void setConnected(final boolean connected) {
        // Setting the same state again posts nothing.
        if (mConnected == connected) {
            return;
        }
        mConnected = connected;
        // Posted so onConnectionChange runs on the main thread; the loop reads the list when it
        // runs, so a screen registered in between also hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BaseActivity activity : mActivities) {
                    activity.onConnectionChange(connected);
                }
            }
        });
    }

    /** Sends a new value for one uid of one unit, off the UI thread; dropped while the link is down. */
    public void send(final long deviceId, final long uid, final long value) {
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a disconnect that nulls mOut between the check and the
                // write cannot make this fail.
                PrintWriter out = mOut;
                if (out == null) {
                    Log.d(TAG, "link down: command dropped");
                    return;
                }
                try {
                    // deviceId goes as a string while uid and value go as numbers.
                    out.println(new JSONObject().put("cmd", "set").put("deviceId", String.valueOf(deviceId))
                            .put("uid", uid).put("value", value));
                } catch (JSONException e) {
                    Log.d(TAG, "send", e);
                }
            }
        });
    }
}
