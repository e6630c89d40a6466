package com.pelvetor.intesishome.model;

/**
 * Security of a Wi-Fi network, with the same numbers as ModelWifi's security codes: both end up
 * in the unit's configuration as that number.
 */
public enum WiFiSecurity {
    OPEN(0),
    WEP(1),
    WPA_PSK(2),
    WPA2_PSK(3),
    WPA_WPA2_PSK(4),
    UNKNOWN(5);

    private final int number;

    WiFiSecurity(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /** The security with that number; UNKNOWN for any other. */
    public static WiFiSecurity get(int number) {
        for (WiFiSecurity security : values()) {
            if (security.number == number) {
                return security;
            }
        }
        return UNKNOWN;
    }
}
