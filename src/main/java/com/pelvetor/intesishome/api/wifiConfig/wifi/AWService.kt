/*
 * Talks to new-generation units through UnitAp. Reads are GETs whose bodies JsonParser reads as
 * objects; writes are POSTs of a JsonObject whose answers are discarded. A single instance serves
 * all callers.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelvetor.intesishome.model.ModelWifi

/**
 * New-generation unit (SSID prefix ModelWifi.ProtocolType.NEW). Requests and replies are JSON under
 * /aw/: scan {"aplist":[{ssid, security, rssi, channel}]}, info {"lasterror", "regdomain"}, config
 * {ssid, security, pass, dhcp, ip, netmask, dfltgw}.
 */
class AWService private constructor() : IHAWServiceCompatible {

    override fun getNetworks(callback: (networks: List<ModelWifi>?, errorCode: Int?) -> Unit) {
        UnitAp.call("/aw/scan") { text ->
            val networks = json(text)?.getAsJsonArray("aplist")?.map { ModelWifi(it.asJsonObject) }
            // A successful scan also switches the shared ModelWifi.protocolType to NEW for the
            // rest of the app.
            if (networks != null) ModelWifi.protocolType = ModelWifi.ProtocolType.NEW
            callback(networks, if (networks == null) -1 else null)
        }
    }

    override fun getLastError(callback: (code: Int?) -> Unit) {
        UnitAp.call("/aw/info") { callback(json(it)?.get("lasterror")?.asInt) }
    }

    override fun getRegDomain(callback: (region: Int) -> Unit) {
        UnitAp.call("/aw/info") { text -> json(text)?.get("regdomain")?.asInt?.let(callback) }
    }

    override fun setIdentify() = post("/aw/identify", JsonObject())

    override fun setConfig(ssid: String?, security: String?, password: String?) =
        post("/aw/config", config(ssid, security, password, true))

    /**
     * Static addressing: dhcp is false, and ip, netmask and dfltgw are added. Gson writes any null
     * argument as a JSON null.
     */
    fun setManualConfig(ssid: String?, security: String, password: String?, ip: String?, netmask: String?, gateway: String?) =
        post("/aw/config", config(ssid, security, password, false).apply {
            addProperty("ip", ip)
            addProperty("netmask", netmask)
            addProperty("dfltgw", gateway)
        })

    override fun setRegion(region: Int) = post("/aw/regdomain", JsonObject().apply { addProperty("regdomain", region) })

    override fun setWPS() = post("/aw/wps", JsonObject())

    private fun config(ssid: String?, security: String?, password: String?, dhcp: Boolean) = JsonObject().apply {
        addProperty("ssid", ssid)
        // Security goes out as a number. A null value, or one that does not parse, such as "wpa",
        // is written as JSON null.
        addProperty("security", security?.toIntOrNull())
        addProperty("pass", password)
        addProperty("dhcp", dhcp)
    }

    private fun json(text: String?): JsonObject? =
        try {
            text?.let { JsonParser.parseString(it).asJsonObject }
        } catch (e: RuntimeException) {
            null
        }

    /**
     * No reply callback is passed, so the unit's answer to a write is dropped.
     */
    private fun post(path: String, body: JsonObject) = UnitAp.call(path, body.toString(), "application/json")

    companion object {
        private val instance = AWService()

        @JvmStatic
        fun getInstance() = instance
    }
}
