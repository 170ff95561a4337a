package net.elriza.facetake.utils

import java.net.NetworkInterface

object SystemUtil {
    /**
     * The MAC address of wlan0, else of the first interface that has one, as "AA:BB:CC:DD:EE:FF";
     * "" when no interface has one.
     */
    fun getMacFromHardware(): String {
        val interfaces = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.hardwareAddress?.isNotEmpty() == true }
        val nif = interfaces.firstOrNull { it.name.equals("wlan0", true) } ?: interfaces.firstOrNull()
        return nif?.hardwareAddress?.joinToString(":") { String.format("%02X", it) } ?: ""
    }
}
