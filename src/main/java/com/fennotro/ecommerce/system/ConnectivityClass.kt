/*
 * Static helpers that query the system connectivity and Wi-Fi services for a device IP address, a
 * Wi-Fi MAC address and an online check. Nothing is cached, so each call asks the services again.
 * App calls isConnected on every activity resume.
 */
package com.fennotro.ecommerce.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.text.format.Formatter

import java.net.Inet4Address
import java.net.NetworkInterface

class ConnectivityClass {
    companion object {
        /**
         * On Wi-Fi it returns the address reported by WifiInfo. On mobile data it returns the
         * first non-loopback IPv4 address across all interfaces, or "" if there is none. Any other
         * network type gives "0". Callers need an active network, because the !! throws without
         * one.
         */
        fun getIPAddress(context: Context): String { //Function to get Device IP address
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeInfo = connMgr.activeNetworkInfo
            var isWifi = false
            var isMobile = false
            if (activeInfo!!.typeName.equals("WIFI", ignoreCase = true)) {
                isWifi = activeInfo.isConnected
            } else if (activeInfo.typeName.equals("MOBILE", ignoreCase = true)) {
                isMobile = activeInfo.isConnected
            }
            var ipAddress = "0"
            if (isWifi == true) {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // formatIpAddress turns the int address held by WifiInfo into a dotted IPv4
                // string.
                ipAddress = Formatter.formatIpAddress(wifiInfo.ipAddress)
                if (ipAddress == null) {
                    ipAddress = "0"
                }
            } else if (isMobile == true) {
                try {
                    // Interfaces are scanned in the order NetworkInterface enumerates them, and
                    // the first address that qualifies is returned.
                    val en = NetworkInterface.getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val networkInterface = en.nextElement()
                        val enumIpAddr = networkInterface.inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress = enumIpAddr.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
                // Reached when no IPv4 address was found or the enumeration threw.
                ipAddress = ""
            }
            return ipAddress
        }

        /**
         * Reads the MAC address from the current Wi-Fi connection info and falls back to "0" when
         * it is null.
         */
        fun getMACAddress(context: Context): String {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val macAddr = wifiInfo.macAddress
            return macAddr ?: "0"
        }

        //Function to check whether Internet Connection is Available or Not
        fun isConnected(context: Context?): Boolean {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On API 23 and later, only a cellular or Wi-Fi transport counts as connected. For
            // example, an active network that uses only Ethernet returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork ?: return false
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } else {
                // Before API 23, a network that is still connecting also counts as connected.
                val networkInfo = connectivityManager.activeNetworkInfo
                return networkInfo != null && networkInfo.isConnectedOrConnecting
            }
        }
    }
}
