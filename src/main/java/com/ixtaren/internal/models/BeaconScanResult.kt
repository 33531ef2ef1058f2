/*
 * Turns a Beacon from the AltBeacon library into a flat scan record that Gson can serialise.
 * fromBeacon picks a builder by the beacon's service UUID. Each builder copies the manufacturer,
 * transmit power, RSSI and three identifiers as strings, and stamps the current time. Which
 * optional fields get filled depends on the branch: the UID and URL builders also repeat id1 and
 * id2 as namespace and instance, and only the URL builder sets url.
 */
package com.ixtaren.internal.models

import com.ixtaren.internal.api.types.BeaconType
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor
import com.google.gson.annotations.SerializedName

data class BeaconScanResult(
    @SerializedName("beaconType")
    val beaconType: String,
    @SerializedName("manufacturer")
    val manufacturer: Int,
    @SerializedName("txPower")
    val txPower: Int,
    @SerializedName("rssi")
    val rssi: Int,
    @SerializedName("timestamp")
    val timestamp: Long = System.currentTimeMillis(),

    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("major")
    val major: String?,
    @SerializedName("minor")
    val minor: String?,

    @SerializedName("namespaceId")
    val namespaceId: String?,
    @SerializedName("instanceId")
    val instanceId: String?,

    @SerializedName("url")
    val url: String?
) {

    companion object {
        private fun createEddystoneUid(beacon: Beacon): BeaconScanResult {
            return BeaconScanResult(
                BeaconType.EDDYSTONE_UID.name, beacon.manufacturer,
                beacon.txPower, beacon.rssi,
                System.currentTimeMillis(), beacon.id1.toString(), beacon.id2.toString(),
                beacon.id3.toString(), beacon.id1.toString(), beacon.id2.toString(), null
            )
        }

        private fun createEddystoneUrl(beacon: Beacon): BeaconScanResult {
            // id1 holds the compressed URL bytes. The result may be null, in which case the type
            // stays EDDYSTONE_URL and url is null.
            val uncompressedUrl = UrlBeaconUrlCompressor.uncompress(beacon.id1.toByteArray())

            val type: String
            // A fixed URL prefix switches the label to RUUVITAG, while the other fields are filled
            // the same way.
            if (uncompressedUrl != null && uncompressedUrl.startsWith("https://ruu.vi/#")) {
                type = BeaconType.RUUVITAG.name
            } else {
                type = BeaconType.EDDYSTONE_URL.name
            }

            return BeaconScanResult(
                type, beacon.manufacturer,
                beacon.txPower, beacon.rssi,
                System.currentTimeMillis(), beacon.id1.toString(), beacon.id2.toString(),
                beacon.id3.toString(), beacon.id1.toString(), beacon.id2.toString(), uncompressedUrl
            )
        }

        private fun createAltBeaconOrIBeacon(beacon: Beacon): BeaconScanResult {
            // The beacon type code decides between the two labels. Any other code, including an
            // unknown one, is labelled IBEACON.
            val beaconType: String = if (beacon.beaconTypeCode == 0xBEAC) BeaconType.ALTBEACON.name else BeaconType.IBEACON.name
            return BeaconScanResult(
                beaconType, beacon.manufacturer,
                beacon.txPower, beacon.rssi,
                System.currentTimeMillis(), beacon.id1.toString(), beacon.id2.toString(),
                beacon.id3.toString(), null, null, null
            )
        }

        fun fromBeacon(beacon: Beacon): BeaconScanResult {
            // Any service UUID other than the two listed falls through to the AltBeacon/iBeacon
            // builder.
            return when (beacon.serviceUuid) {
                0x10 -> createEddystoneUrl(beacon)
                0xFEAA -> createEddystoneUid(beacon)
                else -> createAltBeaconOrIBeacon(beacon)
            }
        }
    }
}
