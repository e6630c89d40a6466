/*
 * Keeps a single Bluetooth LE link to a unit and runs its setup as a chain of GATT callbacks:
 * connect, bonding through bondReceiver when needed, service discovery, enabling reply
 * notifications, an MTU request, then ready, which sends the info request. Outgoing bytes go
 * through a chunk queue guarded by lock, so only one characteristic write is in flight at a time.
 * Incoming notifications are joined in reply. Each GATT callback compares its BluetoothGatt with
 * gatt, so events from a link that disconnect has already detached are ignored.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.ParcelUuid

import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The link to one unit over Bluetooth LE. The unit offers [serviceUUID] with a command
 * characteristic the app writes to ([commandUUID]) and a reply characteristic it notifies on
 * ([replyUUID]). Commands are [Encodable] lines; replies are CRLF-terminated JSON lines, each
 * handed to every registered [BLEEventListener].
 */
@SuppressLint("MissingPermission")
object BLEManager {
    val serviceUUID: ParcelUuid = ParcelUuid.fromString("5c3a0001-7d2e-4b8a-9f41-2a6c0e1b7d90")
    val commandUUID: UUID = UUID.fromString("5c3a0002-7d2e-4b8a-9f41-2a6c0e1b7d90")
    val replyUUID: UUID = UUID.fromString("5c3a0003-7d2e-4b8a-9f41-2a6c0e1b7d90")
    /**
     * Writing this descriptor on the reply characteristic is what turns the unit's notifications
     * on.
     */
    private val clientConfigUUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * The usable write payload is the MTU less the three-byte ATT header, so 185 gives 182-byte
     * chunks.
     */
    private const val MTU = 185

    /** Name of the unit last connected to. */
    var deviceName: String? = null
        private set

    /**
     * Being a set, it ignores a second registration of the same listener, and it can change while
     * each or received iterates it on a Bluetooth thread.
     */
    private val listeners = CopyOnWriteArraySet<BLEEventListener>()
    private val lock = Any()
    /**
     * Volatile because bondReceiver and received read it without the lock. Once disconnect nulls
     * it, later callbacks from the old link return early.
     */
    @Volatile private var gatt: BluetoothGatt? = null
    /**
     * Null until ready runs and again after disconnect; while it is null, writeCharacteristic
     * drops its data.
     */
    private var command: BluetoothGattCharacteristic? = null
    private val pending = ArrayDeque<ByteArray>()
    private var writing = false
    /**
     * Bytes per write. 20 fits the default 23-byte MTU until ready replaces it with mtu - 3.
     */
    private var chunkSize = 20
    private val reply = StringBuilder()
    /**
     * Application context used both to register and to unregister bondReceiver.
     */
    private var bondContext: Context? = null

    fun registerListener(listener: BLEEventListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: BLEEventListener) {
        listeners.remove(listener)
    }

    /** Connects (LE), pairs if needed, finds the service, turns on replies, then asks for the info. */
    fun connect(device: BluetoothDevice, context: Context) {
        try {
            // Tearing down first keeps one link at a time and clears the previous unit's queued
            // writes and partial reply.
            disconnect()
            deviceName = device.name
            bondContext = context.applicationContext
            gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(context, false, callback)
            }
            // connectGatt can return null, which is reported as the unit not being found.
            if (gatt == null) each { it.peripheralNotFound }
        } catch (e: SecurityException) {
            each { it.securityException }
        }
    }

    /** Queues the bytes in chunks that fit the link; one write is in flight at a time. */
    fun writeCharacteristic(data: ByteArray) {
        synchronized(lock) {
            if (command == null) return
            // Example: 50 bytes with chunkSize 20 are queued as 20, 20 and 10 bytes. An empty
            // array queues nothing.
            for (i in data.indices step chunkSize) {
                pending.addLast(data.copyOfRange(i, minOf(i + chunkSize, data.size)))
            }
            // While a write is in flight, onCharacteristicWrite sends these chunks when it
            // completes.
            if (!writing) writeNext()
        }
    }

    fun getAPList() = writeCharacteristic(GetAPListRequest().encode())

    fun disconnect() {
        // The link is detached under lock, so a concurrent writeNext sees gatt and command as
        // null. The actual disconnect and close run outside the lock.
        val g = synchronized(lock) {
            command = null
            pending.clear()
            writing = false
            gatt.also { gatt = null }
        }
        synchronized(reply) { reply.setLength(0) }
        unregisterBondReceiver()
        try {
            g?.disconnect()
            g?.close()
        } catch (e: SecurityException) {
            each { it.securityException }
        }
    }

    /**
     * The selector returns a listener's optional callback, e.g. { it.peripheralNotFound }.
     * Listeners without that callback are skipped.
     */
    private fun each(callback: (BLEEventListener) -> (() -> Unit)?) {
        listeners.forEach { callback(it)?.invoke() }
    }

    /**
     * Callers hold lock. writing stays true only while the stack has a write. When the queue
     * empties or the link is gone it turns false, so the next writeCharacteristic starts sending
     * again.
     */
    private fun writeNext() {
        val g = gatt
        val c = command
        val chunk = pending.removeFirstOrNull()
        writing = g != null && c != null && chunk != null
        if (!writing) return
        try {
            c!!.value = chunk
            c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            // A refused write drops the rest of the queue, because the later chunks would continue
            // a command whose start never left.
            if (!g!!.writeCharacteristic(c)) {
                pending.clear()
                writing = false
            }
        } catch (e: SecurityException) {
            writing = false
            each { it.securityException }
        }
    }

    private fun discover(g: BluetoothGatt) {
        // If discovery cannot even start, the link is torn down and reported as not found.
        if (!g.discoverServices()) {
            disconnect()
            each { it.peripheralNotFound }
        }
    }

    private fun unregisterBondReceiver() {
        // unregisterReceiver throws when the receiver is not registered, for example after an
        // already-bonded connect. runCatching absorbs that.
        bondContext?.let { runCatching { it.unregisterReceiver(bondReceiver) } }
    }

    private val bondReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val g = gatt ?: return
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (device?.address != g.device.address) return
            try {
                // A missing bond-state extra reads as BOND_NONE and so cancels. BOND_BONDING and
                // other states change nothing.
                when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)) {
                    BluetoothDevice.BOND_BONDED -> {
                        unregisterBondReceiver()
                        discover(g)
                    }
                    BluetoothDevice.BOND_NONE -> {
                        disconnect()
                        each { it.pairingCancelled }
                    }
                }
            } catch (e: SecurityException) {
                each { it.securityException }
            }
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (g != gatt) return
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (g.device.bondState == BluetoothDevice.BOND_BONDED) {
                        discover(g)
                    } else {
                        // Discovery waits for pairing: the receiver continues the chain once the
                        // broadcast reports BOND_BONDED.
                        bondContext?.registerReceiver(bondReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                        g.device.createBond()
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // This is read before disconnect clears command. A drop after ready counts as
                    // a disconnection; a drop during setup counts as the unit not being found.
                    val ready = command != null
                    disconnect()
                    if (ready) each { it.peripheralDisconnected } else each { it.peripheralNotFound }
                }
            } catch (e: SecurityException) {
                each { it.securityException }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (g != gatt) return
            val service = g.getService(serviceUUID.uuid)
            val replies = service?.getCharacteristic(replyUUID)
            val descriptor = replies?.getDescriptor(clientConfigUUID)
            try {
                // Setup needs the command characteristic, the reply characteristic and its
                // clientConfigUUID descriptor, and local notification must be enabled.
                if (service?.getCharacteristic(commandUUID) == null || descriptor == null ||
                    !g.setCharacteristicNotification(replies, true)
                ) {
                    disconnect()
                    each { it.peripheralNotFound }
                    return
                }
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                // The unit starts notifying only after this descriptor write, and
                // onDescriptorWrite carries the chain on.
                g.writeDescriptor(descriptor)
            } catch (e: SecurityException) {
                each { it.securityException }
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (g != gatt) return
            try {
                // If the MTU request cannot be sent, setup completes at once with the default
                // 23-byte MTU.
                if (!g.requestMtu(MTU)) ready(g, 23)
            } catch (e: SecurityException) {
                each { it.securityException }
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            // A failed MTU exchange also falls back to 23, which gives 20-byte chunks.
            if (g == gatt) ready(g, if (status == BluetoothGatt.GATT_SUCCESS) mtu else 23)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            synchronized(lock) {
                // Each finished write releases the next queued chunk.
                if (g == gatt) writeNext()
            }
        }

        // Newer platform versions pass the value in directly, while the older overload reads it
        // from the characteristic. Both go to received.
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            received(g, c, value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            received(g, c, c.value)
        }
    }

    /** Collects reply pieces; each complete line that carries `data` goes to every listener. */
    private fun received(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray?) {
        if (g != gatt || c.uuid != replyUUID || value == null) return
        val lines = mutableListOf<String>()
        synchronized(reply) {
            // ISO-8859-1 maps every byte to one char, so decoding a piece cannot fail. A CRLF
            // split across two notifications is found once both are appended.
            reply.append(String(value, Charsets.ISO_8859_1))
            var end = reply.indexOf("\r\n")
            // Example: the pieces {"data":{"blinktime":5 and }}\r\n{"da give one line,
            // {"data":{"blinktime":5}}, and leave {"da buffered.
            while (end >= 0) {
                lines.add(reply.substring(0, end))
                reply.delete(0, end + 2)
                end = reply.indexOf("\r\n")
            }
        }
        // Listeners run after the reply lock is released. Lines for which toBLEResponseOrNull
        // yields no data are dropped.
        lines.filter { it.toBLEResponseOrNull()?.data != null }.forEach { line ->
            listeners.forEach { it.parseResponse?.invoke(line) }
        }
    }

    private fun ready(g: BluetoothGatt, mtu: Int) {
        synchronized(lock) {
            chunkSize = mtu - 3
            // Setting command is what lets writeCharacteristic send, and the info request below is
            // the first command of the link.
            command = g.getService(serviceUUID.uuid).getCharacteristic(commandUUID)
        }
        writeCharacteristic(GetInfoRequest().encode())
    }
}
