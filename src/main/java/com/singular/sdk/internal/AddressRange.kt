package com.singular.sdk.internal

/**
 * A network range: the first [prefixLength] bits of [prefix] identify the network.
 */
internal class AddressRange(val prefix: ByteArray, val prefixLength: Int)
