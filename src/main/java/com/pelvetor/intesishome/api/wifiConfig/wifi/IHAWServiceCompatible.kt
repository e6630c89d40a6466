package com.pelvetor.intesishome.api.wifiConfig.wifi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pelvetor.intesishome.AppConstants
import com.pelvetor.intesishome.model.ModelWifi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * What both generations of unit answer on their own access point (IHService: old, AWService: new).
 * Requests run off the main thread; every callback runs on the main thread.
 */
interface IHAWServiceCompatible {
    /** The networks the unit sees, or null when it does not answer. */
    fun getNetworks(callback: (networks: List<ModelWifi>?, errorCode: Int?) -> Unit)

    /** The unit's last configuration error (ISHError numbers), or null when it does not answer. */
    fun getLastError(callback: (code: Int?) -> Unit)

    /** The unit's region (Region numbers); no callback when it does not answer. */
    fun getRegDomain(callback: (region: Int) -> Unit)

    fun setIdentify()

    fun setConfig(ssid: String?, security: String?, password: String?)

    fun setRegion(region: Int)

    fun setWPS()

    companion object {
        /** The application context the unit's access-point address (a setting) is read from. */
        lateinit var context: Context
    }
}

/** HTTP to the unit's access point, at the address AppConstants.unitApUrl gives. */
internal object UnitAp {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** GET when body is null, else POST; reply gets the body of a 200 answer, or null. */
    fun call(path: String, body: String? = null, contentType: String? = null, reply: ((String?) -> Unit)? = null) {
        val url = AppConstants.unitApUrl(IHAWServiceCompatible.context) + path
        executor.execute {
            val text = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.bufferedReader().use { it.readText() } else null
            } catch (e: IOException) {
                null
            }
            reply?.let { mainHandler.post { it(text) } }
        }
    }
}
