package com.singular.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import java.net.Inet6Address
import java.net.InetAddress

object SingularNetworkInterface {
    private val logger = SingularLog.getLogger("SingularNetworkInterface")
    private const val WIFI_PRIORITY = 0
    private const val CELLULAR_PRIORITY = 1
    private const val UNUSED_PRIORITY = Int.MAX_VALUE
    private const val IPV6_ADDRESS_LENGTH = 16

    /**
     * The IPv6 global unicast range 2000::/3. Addresses in it are candidate device-owned
     * addresses, after filtering out the ranges below.
     */
    private val globalUnicastRange = AddressRange(byteArrayOf(0x20), 3)

    /**
     * Global-unicast ranges which do not represent a device's address: 2001::/23 (IETF protocol
     * assignments), 2001:db8::/32 and 3fff::/20 (documentation).
     */
    private val nonDeviceRanges = listOf(
        AddressRange(byteArrayOf(0x20, 0x01, 0x00), 23),
        AddressRange(byteArrayOf(0x20, 0x01, 0x0d, 0xb8.toByte()), 32),
        AddressRange(byteArrayOf(0x3f, 0xff.toByte(), 0x00), 20)
    )

    /**
     * Returns the first usable IPv6 address of the best network.
     * Priority order: WiFi, Cellular.
     * VPN and other networks are excluded from selection.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun ipv6Address(context: Context?): String? {
        return try {
            if (context == null) {
                logger.debug("ipv6Address: context null, returning null.")
                return null
            }

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                logger.debug("ipv6Address: connectivityManager null, returning null.")
                return null
            }

            var bestPrioritizedAddress: ByteArray? = null
            var bestPriority = UNUSED_PRIORITY
            for (network in connectivityManager.allNetworks) {
                val priority = connectivityManager.getNetworkCapabilities(network).priorityOf()
                if (priority < bestPriority) {
                    val address = connectivityManager.getLinkProperties(network)
                        ?.firstUsableAddress()
                    if (address != null) {
                        bestPrioritizedAddress = address
                        bestPriority = priority
                    }
                }
            }
            bestPrioritizedAddress?.let { InetAddress.getByAddress(it).hostAddress }
        } catch (t: Throwable) {
            SingularInstance.collectError("")
            logger.debug("ipv6Address: failed with exception: ${Utils.formatException(t)}")
            null
        }
    }

    private fun NetworkCapabilities?.priorityOf(): Int {
        if (this?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            return UNUSED_PRIORITY
        }
        return when {
            this?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> WIFI_PRIORITY
            this?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> CELLULAR_PRIORITY
            else -> UNUSED_PRIORITY
        }
    }

    private fun LinkProperties.firstUsableAddress(): ByteArray? {
        return linkAddresses
            ?.map { it.address }
            ?.firstOrNull { it is Inet6Address && it.address.isUsableIpv6Address() }
            ?.address
    }

    /**
     * Returns true if the receiver is an IPv6 global-unicast address outside the
     * non-device address ranges.
     */
    @JvmStatic
    fun ByteArray?.isUsableIpv6Address(): Boolean {
        val bytes = this ?: return false
        if (bytes.size != IPV6_ADDRESS_LENGTH || !isAddressInRange(bytes, globalUnicastRange)) {
            return false
        }
        return nonDeviceRanges.none { isAddressInRange(bytes, it) }
    }

    /**
     * Returns true if the first prefixLength bits of [address] equal those of the
     * range's prefix.
     */
    private fun isAddressInRange(address: ByteArray, range: AddressRange): Boolean {
        val fullBytes = range.prefixLength / 8
        val remainingBits = range.prefixLength % 8
        for (i in 0 until fullBytes) {
            if (address[i] != range.prefix[i]) return false
        }
        if (remainingBits == 0) return true
        val mask = (0xFF shl (8 - remainingBits)) and 0xFF
        return (address[fullBytes].toInt() and mask) == (range.prefix[fullBytes].toInt() and mask)
    }
}
