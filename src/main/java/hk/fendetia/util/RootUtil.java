/*
 * Scans /proc/cpuinfo line by line for an identifier of the CPU.
 */
package hk.fendetia.util;

import java.io.BufferedReader;
import java.io.FileReader;

public class RootUtil {

    /** The CPU's serial (or hardware name) from /proc/cpuinfo, "" when unreadable. */
    public static String getCPU() {
        String hardware = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                // A Serial line returns at once; otherwise the last Hardware or model name value
                // wins, e.g. a file with only "Hardware : X" gives "X".
                if (key.equals("Serial")) return line.substring(colon + 1).trim();
                if (key.equals("Hardware") || key.equals("model name")) hardware = line.substring(colon + 1).trim();
            }
        } catch (Exception e) {
        }
        // Also reached after a read error, with whatever hardware value was found before it.
        return hardware;
    }
}
