/*
 * Lists BLE devices in a RecyclerView. The ListAdapter base diffs each submitted list with
 * BLEDeviceDiffUtilCallback. Each row is inflated from item_ble_device, and its ViewHolder looks
 * up four views once. On bind, the row is filled from the BLEDevice: the manufacturer and signal
 * icons are hidden when the device gives no value, and taps go to the device's own listener.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.pelvetor.intesishome.R

/**
 * The constructor context resolves drawables and strings during binding; the parent's context is
 * used only for inflation.
 */
class BLEDeviceAdapter(val context: Context) : ListAdapter<BLEDevice, BLEDeviceAdapter.ViewHolder>(
    BLEDeviceDiffUtilCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ble_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // The manufacturer icon and label are shown or hidden as a pair. Both branches set
        // visibility because holders are recycled, so a row that once showed a manufacturer would
        // keep showing it for a device without one.
        item.getManufacturer()?.let { manufacturer ->
            holder.deviceIv.setImageDrawable(AppCompatResources.getDrawable(context, manufacturer.drawableId))
            holder.manufacturerTv.text = context.getString(manufacturer.stringId)
            holder.deviceIv.isVisible = true
            holder.manufacturerTv.isVisible = true
        } ?: run {
            holder.deviceIv.isGone = true
            holder.manufacturerTv.isGone = true
        }
        holder.nameTv.text = item.name
        // This follows the same show-or-hide rule for recycled rows, here for the signal-strength
        // icon alone.
        item.getSignalStrengthId()?.let { signalStrengthId ->
            holder.signalStrengthIv.setImageDrawable(AppCompatResources.getDrawable(context, signalStrengthId))
            holder.signalStrengthIv.isVisible = true
        } ?: run {
            holder.signalStrengthIv.isGone = true
        }
        // The listener is replaced on every bind so a recycled row never fires the previous
        // device's listener.
        holder.itemView.setOnClickListener(item.listener)

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deviceIv: ImageView = view.findViewById(R.id.device_iv)
        val nameTv: TextView = view.findViewById(R.id.name_tv)
        val manufacturerTv: TextView = view.findViewById(R.id.manufacturer_tv)
        val signalStrengthIv: ImageView = view.findViewById(R.id.signal_strength_iv)

    }
}
