/*
 * Throws IllegalArgumentException with the message when a check fails; checkNotEmpty rejects null,
 * empty and whitespace-only text.
 */
package com.cybeto.sdk.common.util;

public class Preconditions {

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(String value, String message) {
        checkArgument(Utils.hasText(value), message);
    }
}
