/*
 * Talks to old-generation units through UnitAp. Reads are GETs whose plain-text bodies are split
 * into lines or parsed as one integer; writes are form-encoded POSTs built by post. The config
 * setters differ in the fields they add: dhcp "1" for automatic addressing, or "0" with ip,
 * netmask and gateway for static setup. The WEP variants also add wepauth and wepindex. A single
 * instance serves all callers.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi

import com.pelvetor.intesishome.model.ModelWifi
import java.net.URLEncoder

/**
 * Old-generation unit (SSID prefix ModelWifi.ProtocolType.OLD). Requests are form fields under
 * /ih/; replies are plain text: one network a line (ssid, security, rssi, channel, tab-separated),
 * or one number.
 */
class IHService private constructor() : IHAWServiceCompatible {

    override fun getNetworks(callback: (networks: List<ModelWifi>?, errorCode: Int?) -> Unit) {
        UnitAp.call("/ih/networks") { text ->
            val networks = text?.lines()?.filter { it.isNotBlank() }?.map {
                val f = it.split("\t")
                ModelWifi(f[0], f[1], f[2], f[3])
            }
            callback(networks, if (networks == null) -1 else null)
        }
    }

    override fun getLastError(callback: (code: Int?) -> Unit) {
        // The text is trimmed before parsing, so " 12\n" gives 12. Non-numeric text gives null.
        UnitAp.call("/ih/lasterror") { callback(it?.trim()?.toIntOrNull()) }
    }

    override fun getRegDomain(callback: (region: Int) -> Unit) {
        UnitAp.call("/ih/regdomain") { text -> text?.trim()?.toIntOrNull()?.let(callback) }
    }

    override fun setIdentify() = post("/ih/identify")

    /** The security is the old unit's word (none, wep, wpa-personal) or its number (0, 1, 2). */
    override fun setConfig(ssid: String?, security: String?, password: String?) =
        post("/ih/config", "ssid" to ssid, "security" to word(security), "password" to password, "dhcp" to "1")

    /**
     * Security is sent as given here, without the number-to-word mapping that setConfig applies.
     */
    fun setWEPConfig(ssid: String?, security: String, password: String?, wepAuth: String, wepIndex: String) =
        post("/ih/config", "ssid" to ssid, "security" to security, "password" to password,
            "wepauth" to wepAuth, "wepindex" to wepIndex, "dhcp" to "1")

    fun setStaticIPWEPConfig(ssid: String?, security: String, password: String?, wepAuth: String, wepIndex: String,
                             ip: String?, netmask: String?, gateway: String?) =
        post("/ih/config", "ssid" to ssid, "security" to security, "password" to password,
            "wepauth" to wepAuth, "wepindex" to wepIndex, "dhcp" to "0", "ip" to ip, "netmask" to netmask, "gateway" to gateway)

    fun setStaticIPConfig(ssid: String?, security: String, password: String?, ip: String?, netmask: String?, gateway: String?) =
        post("/ih/config", "ssid" to ssid, "security" to security, "password" to password,
            "dhcp" to "0", "ip" to ip, "netmask" to netmask, "gateway" to gateway)

    override fun setRegion(region: Int) = post("/ih/regdomain", "region" to "$region")

    override fun setWPS() = post("/ih/wps")

    /**
     * Example: "2" becomes "wpa-personal". Words and null pass through unchanged, and post then
     * leaves a null out of the form.
     */
    private fun word(security: String?) = when (security) {
        "0" -> "none"
        "1" -> "wep"
        "2" -> "wpa-personal"
        else -> security
    }

    private fun post(path: String, vararg fields: Pair<String, String?>) {
        // Fields with null values are left out, and values are URL-encoded while names are not.
        // Example: setConfig with ssid "My Net" and null security and password sends
        // ssid=My+Net&dhcp=1.
        val body = fields.filter { it.second != null }
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        UnitAp.call(path, body, "application/x-www-form-urlencoded")
    }

    companion object {
        private val instance = IHService()

        @JvmStatic
        fun getInstance() = instance
    }
}
