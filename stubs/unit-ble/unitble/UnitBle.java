package unitble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stands in for a unit set up over Bluetooth LE, inside Robolectric through its Bluetooth
 * shadows. It advertises its PELVETOR_ name, the setup service and its family's manufacturer
 * data; it accepts the connection and the pairing; it answers every `JSONAPICMD=<json>` line
 * written to the command characteristic with a CRLF-terminated JSON line on the reply
 * characteristic, computed from what it holds: its last error, blink time, Wi-Fi configuration
 * (region included), the networks it sees, WPS and reboots; it prints each identify, configuration,
 * region, WPS and reboot that it receives. Every callback reaches the app through
 * the main looper, as binder callbacks would arrive later, not inside the app's own call.
 */
public final class UnitBle {
    // shared with the app's BLEManager: the protocol is the project's own
    static final UUID SERVICE = UUID.fromString("5c3a0001-7d2e-4b8a-9f41-2a6c0e1b7d90");
    static final UUID COMMAND = UUID.fromString("5c3a0002-7d2e-4b8a-9f41-2a6c0e1b7d90");
    static final UUID REPLY = UUID.fromString("5c3a0003-7d2e-4b8a-9f41-2a6c0e1b7d90");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    public int lastError;
    public int blinkTime = 10;
    public boolean blinking;
    public boolean wps;
    public int reboots;
    /** The Wi-Fi configuration, keys as the app's Config: ssid, security, pass, dhcp, ip, ..., regdomain. */
    public final JSONObject config = new JSONObject();
    /** The networks it sees: ssid, ishidden, bssid, security, channel, rssi (0-255). */
    public final JSONArray networks = new JSONArray();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(REPLY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private int mtu = 23;

    public UnitBle(Context context, String name, String address) throws JSONException {
        this.context = context;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        config.put("ssid", "").put("security", 0).put("dhcp", true).put("regdomain", 1);
        reply.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(command);
        service.addCharacteristic(reply);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt shadow = shadowOf(g);
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Link());
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(reply);
            notifying = false;
            main.post(() -> shadow.notifyConnection(address));
        });
    }

    public UnitBle network(String ssid, int security, int channel, int rssi) throws JSONException {
        networks.put(new JSONObject().put("ssid", ssid).put("ishidden", false)
                .put("bssid", "00:11:22:33:44:" + String.format("%02x", networks.length()))
                .put("security", security).put("channel", channel).put("rssi", rssi));
        return this;
    }

    /** Starts advertising: the phone's scanner reports it with this signal (dBm). */
    public UnitBle advertise(byte[] manufacturer, int rssi) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[] {2, ScanRecord.DATA_TYPE_FLAGS, 0x06}, 0, 3);
        ad.write(17);
        ad.write(ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE);
        long lsb = SERVICE.getLeastSignificantBits(), msb = SERVICE.getMostSignificantBits();
        for (int i = 0; i < 16; i++) ad.write((int) ((i < 8 ? lsb >> (8 * i) : msb >> (8 * (i - 8))) & 0xff));
        ad.write(manufacturer.length + 1);
        ad.write(ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA);
        ad.write(manufacturer, 0, manufacturer.length);
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ad.write(name.length + 1);
        ad.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        ad.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        main.postDelayed(new Runnable() { // advertises again every half second, as a unit does
            @Override
            public void run() {
                for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                    if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                main.postDelayed(this, 500);
            }
        }, 500);
        return this;
    }

    /** Paired with the phone earlier: it is one of the adapter's bonded devices. */
    public UnitBle paired() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        HashSet<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return this;
    }

    /** The link drops (the unit is switched off or out of range). */
    public void linkLost() {
        main.post(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private void received(byte[] chunk) throws JSONException {
        line.write(chunk, 0, chunk.length);
        String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.endsWith("\r\n")) return;
        line.reset();
        JSONObject request = new JSONObject(text.substring(text.indexOf('=') + 1).trim());
        JSONObject data = new JSONObject();
        switch (request.getString("command")) {
            case "getinfo":
                data.put("info", new JSONObject().put("lasterror", lastError));
                break;
            case "identify":
                blinking = received("identify", true);
                data.put("blinktime", blinkTime);
                break;
            case "getconfig":
                data.put("config", config);
                break;
            case "setconfig":
                boolean changed = false;
                JSONObject sent = request.getJSONObject("config");
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    changed |= !String.valueOf(config.opt(key)).equals(String.valueOf(sent.get(key)));
                    config.put(key, sent.get(key));
                }
                if (sent.has("regdomain")) received("region", sent.get("regdomain"));
                if (sent.length() > (sent.has("regdomain") ? 1 : 0)) received("configuration", config);
                data.put("rebootrequired", changed);
                break;
            case "getaplist":
                data.put("getaplist", networks);
                break;
            case "wps":
                wps = received("WPS", true);
                data.put("wps", true);
                break;
            case "reboot":
                reboots = received("reboot", reboots + 1);
                data.put("reboot", true);
                send(new JSONObject().put("data", data));
                linkLost();
                return;
            default:
                send(new JSONObject().put("error", "unknown command"));
                return;
        }
        send(new JSONObject().put("data", data));
    }

    /** Prints what it received and now holds, one line, as the Wi-Fi unit's stand-in does. */
    private <T> T received(String what, T value) {
        System.out.println("unit " + device.getName() + " received " + what + ": " + value);
        return value;
    }

    /** One reply line, notified in pieces that fit the link's MTU. */
    private void send(JSONObject message) {
        byte[] bytes = (message + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < bytes.length; i += mtu - 3) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + mtu - 3));
            main.post(() -> {
                if (!notifying) return;
                reply.setValue(chunk);
                app.onCharacteristicChanged(gatt, reply, chunk);
            });
        }
    }

    /** Sits between the phone's GATT client and the app's callback: the unit's side of the link. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                app.onConnectionStateChange(g, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    main.post(() -> { // the unit accepts the pairing
                        paired();
                        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
                    });
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            main.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            main.post(() -> app.onMtuChanged(g, newMtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue().clone();
            main.post(() -> {
                app.onCharacteristicWrite(g, c, status);
                try {
                    received(chunk);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
