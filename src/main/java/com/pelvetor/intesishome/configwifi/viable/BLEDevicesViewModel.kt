/*
 * Holds two lists of BLEDevice kept unique by mac. After every change under the ViewModel's
 * monitor, each list's LiveData gets a fresh copy through postValue. A fixed-rate timer counts
 * each scanned device's secondsToRemove down once a second and stops itself when the scanned list
 * empties.
 */
package com.pelvetor.intesishome.configwifi.viable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.Timer
import java.util.TimerTask

/**
 * The paired and the scanned units. Written from the main thread and from timers, so the lists
 * are guarded and copies are posted. A scanned unit not seen again for secondsToRemove seconds
 * drops off.
 */
class BLEDevicesViewModel : ViewModel() {
    val connectedBLEDevices = MutableLiveData<List<BLEDevice>>(emptyList())
    val scannedBLEDevices = MutableLiveData<List<BLEDevice>>(emptyList())
    private val connected = mutableListOf<BLEDevice>()
    private val scanned = mutableListOf<BLEDevice>()
    private var timer: Timer? = null

    fun addConnectedBLEDevice(device: BLEDevice) = synchronized(this) {
        // A device whose mac is already listed is ignored, and nothing is posted.
        if (connected.none { it.mac == device.mac }) {
            connected.add(device)
            connectedBLEDevices.postValue(connected.toList())
        }
    }

    fun addScannedBLEDevice(device: BLEDevice) = synchronized(this) {
        val i = scanned.indexOfFirst { it.mac == device.mac }
        // A device seen again replaces the old entry in place, with its own secondsToRemove.
        if (i >= 0) scanned[i] = device else scanned.add(device)
        scannedBLEDevices.postValue(scanned.toList())
    }

    fun clearBLEDevices() = synchronized(this) {
        connected.clear()
        scanned.clear()
        connectedBLEDevices.postValue(emptyList())
        scannedBLEDevices.postValue(emptyList())
    }

    fun isTimerRunning() = synchronized(this) { timer != null }

    fun startDeleteScannedBLEDevicesTask() = synchronized(this) {
        timer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() = synchronized(this@BLEDevicesViewModel) {
                    // A null countdown counts as 0, so that device goes on the first tick. A
                    // device with 3 goes on the third tick, about three seconds after it was last
                    // added.
                    scanned.forEach { it.secondsToRemove = (it.secondsToRemove ?: 0) - 1 }
                    if (scanned.removeAll { (it.secondsToRemove ?: 0) <= 0 }) {
                        scannedBLEDevices.postValue(scanned.toList())
                    }
                    if (scanned.isEmpty()) {
                        // timer is nulled so isTimerRunning reports false and the task can be
                        // started again.
                        timer?.cancel()
                        timer = null
                    }
                }
            }, 1000, 1000)
        }
    }

    override fun onCleared() = synchronized(this) {
        timer?.cancel()
        timer = null
    }
}
