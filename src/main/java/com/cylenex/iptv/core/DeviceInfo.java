/*
 * Finds a MAC address to identify the device. readWlanMac tries the wlan0 network interface, then
 * WifiManager, and throws when both fail. readEthernetMac tries the eth0 sysfs file, then the eth0
 * interface, and returns null when both fail. Both interface reads use readInterfaceMac, which
 * returns null rather than throwing.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;

/**
 * Reads the device's MAC addresses, lower case and colon separated (for example "00:1a:2b:3c:4d:5e").
 */
public class DeviceInfo {
    /**
     * volatile lets the double-checked getInstance publish a fully built object to other threads.
     */
    private static volatile DeviceInfo instance;
    // What WifiManager reports from Android 6 on in place of the real address.
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";
    private Context context;

    public DeviceInfo(Context context) {
        // The application context is kept, so the shared instance holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * The wlan0 interface's address, else the one WifiManager reports. Throws when neither is
     * known, so that a caller can fall back to the Ethernet address.
     */
    public String readWlanMac() throws IOException {
        String mac = readInterfaceMac("wlan0");
        if (mac != null) {
            return mac;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null && !HIDDEN_MAC.equals(wifiInfo.getMacAddress())) {
            return wifiInfo.getMacAddress().toLowerCase();
        }
        throw new IOException("No WLAN MAC address");
    }

    /**
     * The eth0 address from /sys/class/net/eth0/address, else from the interface. Null when neither
     * can be read.
     */
    public String readEthernetMac() {
        // try-with-resources closes the reader. A missing file throws FileNotFoundException, an
        // IOException, which is caught so the interface is tried next.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            String line = reader.readLine();
            // A blank first line also falls through to the interface.
            if (line != null && !line.trim().isEmpty()) {
                return line.trim().toLowerCase();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readInterfaceMac("eth0");
    }

    private static String readInterfaceMac(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // An absent interface, or one without a hardware address, gives null, letting callers
            // fall back.
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte but the first.
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // For a byte, %02x prints the unsigned value, so bytes 0x00 and 0x1A give "00:1a",
                // and a negative byte like 0xAB gives "ab" with no sign.
                mac.append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            // Any failure, such as a SocketException, also becomes null.
            return null;
        }
    }
}
