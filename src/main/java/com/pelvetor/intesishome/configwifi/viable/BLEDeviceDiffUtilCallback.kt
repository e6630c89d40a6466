package com.pelvetor.intesishome.configwifi.viable

import androidx.recyclerview.widget.DiffUtil

/** Same unit: same address. Same row: same name, signal and manufacturer. */
class BLEDeviceDiffUtilCallback : DiffUtil.ItemCallback<BLEDevice>() {
    override fun areItemsTheSame(oldItem: BLEDevice, newItem: BLEDevice) = oldItem.mac == newItem.mac

    override fun areContentsTheSame(oldItem: BLEDevice, newItem: BLEDevice) =
        oldItem.name == newItem.name && oldItem.getSignalStrengthId() == newItem.getSignalStrengthId() &&
                oldItem.getManufacturer() == newItem.getManufacturer()
}
