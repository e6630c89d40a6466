/*
 * Binds one scanned network to a row. It shows the SSID as text and picks an icon from the signal
 * level and security. A click on the row's container reports the model to the listener passed in
 * by the adapter.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoViewHolder(
        itemView: View,
        private val listener: (model: ModelWifi) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val rootContainer: ConstraintLayout = itemView.findViewById(R.id.wifi_network_info_cl)
    private val wifiName: TextView = itemView.findViewById(R.id.wifi_name_tv)
    private val iconWifi: ImageView = itemView.findViewById(R.id.wifi_iv)

    fun bind(model: ModelWifi) {
        // Set on every bind so that a recycled row reports the network it now shows, not the
        // earlier one.
        rootContainer.setOnClickListener {
            listener.invoke(model)
        }

        wifiName.text = model.ssid
        setWifiIcon(model)
    }

    private fun setWifiIcon(model: ModelWifi) {
        // Excellent gets three bars, VeryGood and Acceptable get two, and any other level gets
        // one. Any security above zero picks the locked variant. For example, VeryGood with
        // security 0 gets wifi_2_white.
        when (model.wifiLevel) {
            ModelWifi.WifiLevel.Excellent -> {
                if (model.security > 0) {
                    iconWifi.setImageResource(R.drawable.wifi_3_locked_white)
                } else {
                    iconWifi.setImageResource(R.drawable.wifi_3_white)
                }
            }
            ModelWifi.WifiLevel.VeryGood, ModelWifi.WifiLevel.Acceptable -> {
                if (model.security > 0) {
                    iconWifi.setImageResource(R.drawable.wifi_2_locked_white)
                } else {
                    iconWifi.setImageResource(R.drawable.wifi_2_white)
                }
            }
            else -> {
                if (model.security > 0) {
                    iconWifi.setImageResource(R.drawable.wifi_1_locked_white)
                } else {
                    iconWifi.setImageResource(R.drawable.wifi_1_white)
                }
            }
        }
    }

}
