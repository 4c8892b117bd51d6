/* Stand-in for Fetch2's NetworkType (com.tonyodev.fetch2), which no registry serves: the network a download may use. */
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch also has WIFI_ONLY.
     */
    ALL(0);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
