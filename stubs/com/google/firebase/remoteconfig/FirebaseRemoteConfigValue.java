/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: a value as text, read as the
 * real one reads it, and its source.
 */
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    public double asDouble() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
            return 0;
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format("[Value: %s] cannot be converted to a double.", value), e);
        }
    }

    public boolean asBoolean() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
            return false;
        if (TRUE.contains(value.trim().toLowerCase()))
            return true;
        if (FALSE.contains(value.trim().toLowerCase()))
            return false;
        throw new IllegalArgumentException(String.format("[Value: %s] cannot be interpreted as a boolean.", value));
    }
}
