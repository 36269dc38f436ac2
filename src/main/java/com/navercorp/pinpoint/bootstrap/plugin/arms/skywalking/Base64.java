/*
 * Converts between text and standard Base64 through UTF-8 bytes, and encode turns null into an
 * empty string.
 */
package com.navercorp.pinpoint.bootstrap.plugin.arms.skywalking;

import java.nio.charset.Charset;

/**
 * Standard-alphabet Base64 of UTF-8 text, as the sw8 headers carry it.
 */
public final class Base64 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
    }

    public static String decode2UTFString(String text) {
        // java.util.Base64 throws IllegalArgumentException for text that is not valid Base64.
        return new String(java.util.Base64.getDecoder().decode(text), UTF_8);
    }
}
