/*
 * Declares one request class per unit command. Each holds only its fixed command name, plus a
 * Config for setconfig, and Encodable turns it into the bytes that BLEManager.writeCharacteristic
 * sends.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

// The unit's commands. Each is sent as `JSONAPICMD={"command":"<name>", ...}\r\n` (Encodable).

class GetInfoRequest : Encodable { val command = "getinfo" }

class IdentifyRequest : Encodable { val command = "identify" }

class GetConfigRequest : Encodable { val command = "getconfig" }

class SetConfigRequest(val config: Config?) : Encodable { val command = "setconfig" }

class GetAPListRequest : Encodable { val command = "getaplist" }

class WPSRequest : Encodable { val command = "wps" }

class RebootRequest : Encodable { val command = "reboot" }
