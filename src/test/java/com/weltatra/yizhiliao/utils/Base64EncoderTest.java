/*
 * Checks Base64Encoder with the standard alphabet and = padding: full groups, one and two padding
 * characters, empty input, and all 256 byte values compared against java.util.Base64.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class Base64EncoderTest {

    @Test
    public void encodePadsTheLastGroupAndKeepsHighBytes() {
        assertEquals("TWFu", Base64Encoder.encode("Man".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("TWE=", Base64Encoder.encode("Ma".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("TQ==", Base64Encoder.encode("M".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("", Base64Encoder.encode(new byte[0]));
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            // Values 128 to 255 are negative as Java bytes, so any sign-extension slip would show
            // as a mismatch with java.util.Base64.
            bytes[i] = (byte) (255 - i);
        }
        assertEquals(Base64.getEncoder().encodeToString(bytes), Base64Encoder.encode(bytes));
    }
}
