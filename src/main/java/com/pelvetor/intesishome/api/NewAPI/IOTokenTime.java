package com.pelvetor.intesishome.api.NewAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A token that ties a user name to a moment: the SHA-256 digest (hex) of "&lt;user name&gt;:&lt;time&gt;",
 * where time is the seconds since 1970 fixed when this object is made. The cloud computes the
 * same digest from the user name and time that come with the call.
 */
public class IOTokenTime {
    private final String time = String.valueOf(System.currentTimeMillis() / 1000);

    public String getTime() {
        return time;
    }

    public String getTokenUsername(String username) {
        return digest(username + ":" + time);
    }

    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
