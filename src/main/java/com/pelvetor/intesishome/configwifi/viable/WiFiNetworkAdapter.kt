/*
 * Shows a list of WiFiNetwork through ListAdapter, which compares each newly submitted list with
 * the old one and rebinds only the rows that changed. Each row inflates item_ble_wifi_network, and
 * ViewHolder looks up its two views once.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork

/** The networks a unit sees: SSID and signal icon; a tap hands the network to the listener. */
class WiFiNetworkAdapter(val context: Context, val listener: (WiFiNetwork) -> Unit) :
    ListAdapter<WiFiNetwork, WiFiNetworkAdapter.ViewHolder>(object : DiffUtil.ItemCallback<WiFiNetwork>() {
        /**
         * A network keeps its row while its bssid matches, and equals decides whether the row must
         * be redrawn.
         */
        override fun areItemsTheSame(oldItem: WiFiNetwork, newItem: WiFiNetwork) = oldItem.bssid == newItem.bssid
        override fun areContentsTheSame(oldItem: WiFiNetwork, newItem: WiFiNetwork) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_ble_wifi_network, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.ssidTv.text = item.ssid
        // Each network supplies its own drawable resource for the signal icon.
        holder.signalIv.setImageDrawable(AppCompatResources.getDrawable(context, item.signalStrengthIcon))
        // The click listener is set on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { listener(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ssidTv: TextView = view.findViewById(R.id.wifi_ssid_tv)
        val signalIv: ImageView = view.findViewById(R.id.wifi_signal_iv)
    }
}
