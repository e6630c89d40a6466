/*
 * Feeds scanned Wi-Fi networks into a RecyclerView, one holder per network, giving every holder
 * the same listener so that a tap hands that row's ModelWifi back to the caller.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoAdapter(
        private val listener: ((model: ModelWifi) -> Unit)
) : RecyclerView.Adapter<ConfigWifiAutoViewHolder>() {

    /**
     * Assigning a new list redraws every row, because notifyDataSetChanged gives no per-item diff.
     */
    var list: List<ModelWifi> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigWifiAutoViewHolder {
        return ConfigWifiAutoViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_network, parent, false),
                listener
        )
    }

    override fun onBindViewHolder(holder: ConfigWifiAutoViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size

}
