/*
 * Looks up this device's network addresses from the interface list the JVM reports, or from the
 * Android Wi-Fi service. Every lookup that walks the interfaces catches any exception, prints it
 * and returns null. The MAC search relies on readableMac to turn raw hardware bytes into
 * colon-separated text and uses that text's length to accept or skip it.
 */
package com.alvavia.ssoandroidconsumer;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import timber.log.Timber;

public class WifiUtil {

  /**
   * Walks every interface and every address in the order they are reported and returns the first
   * non-loopback address whose text contains a dot, which excludes ordinary IPv6 text; it returns
   * null when nothing matches or the lookup throws.
   */
  public static String findAnyIp() {
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = networkInterfaces.nextElement();
        Enumeration<InetAddress> ipAddresses = networkInterface.getInetAddresses();

        while (ipAddresses.hasMoreElements()) {
          InetAddress hostAddress = ipAddresses.nextElement();

          if (hostAddress.isLoopbackAddress() == false) {
            String ip = hostAddress.getHostAddress();
            if (ip.contains(".")) {
              return ip;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only an interface named exactly "wlan0" is considered, and any other interface is skipped
   * without logging.
   */
  public static String findAnyMAC() {
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface ni = networkInterfaces.nextElement();
        if (!ni.getName().equals("wlan0"))
          continue;

        Timber.d("looking at interface: " + ni.getName() +" : " + ni.getDisplayName());
        String readable = readableMac(ni.getHardwareAddress());
        Timber.d("readable MAC: "+readable);

        // A full six-byte MAC formats to 17 characters, so a missing hardware address, which gives
        // "", or a result of another length is rejected, and the search goes on to the next
        // interface.
        if (readable.length() == "ab:cd:ef:01:23:45".length())
          return readable;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * The context is ignored, and the result is simply the first non-loopback dotted address from
   * findAnyIp, whatever interface it comes from.
   */
  public static String getWifiIp(Context context) {
    return findAnyIp();
  }

  /**
   * Unlike findAnyMAC, this asks the system Wi-Fi service for the address of the current
   * connection rather than reading interface hardware bytes.
   */
  public static String getWifiMac(Context context) {
    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = manager.getConnectionInfo();
    return info.getMacAddress();
  }

  /**
   * A null or empty array gives "" rather than null, so callers can always test the length.
   */
  public static String readableMac(byte [] array) {
    if (array == null || array.length == 0)
      return "";

    StringBuffer result = new StringBuffer();
    for (int i=0; i<array.length; i++) {
      // For a Byte argument, "%02X" adds 256 to negative values, so (byte)-1 prints "FF" and 10
      // prints "0A"; the bytes {0x0A, 0xFF} give "0A:FF".
      result.append(String.format("%02X", array[i]));
      if (i != array.length - 1)
        result.append(":");
    }

    return result.toString();
  }
}
