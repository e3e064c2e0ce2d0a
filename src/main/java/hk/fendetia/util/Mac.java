/*
 * Reads device MAC addresses: the Ethernet one from the eth0 interface as lowercase
 * colon-separated hex, and the Wi-Fi one as WifiManager reports it.
 */
package hk.fendetia.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

public class Mac {

    /** MAC of the wired interface eth0, null without one. */
    public static String getEthernetAddress() {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            byte[] address = eth == null ? null : eth.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // A separator goes before every byte but the first, and %02x keeps leading zeros,
                // e.g. bytes 0x0a, 0x1b give "0a:1b".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiMac(Context context) {
        // Application context, so the WifiManager is not tied to an activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
