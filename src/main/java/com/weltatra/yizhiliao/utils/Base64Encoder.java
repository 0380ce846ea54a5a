/*
 * Turns bytes into standard Base64 text using the A-Z, a-z, 0-9, +, / alphabet. encode covers a
 * whole array with padding, and encodeToString can drop the trailing '=' signs. encodeBytes does
 * the work: it converts each full group of three bytes inline and passes a final one- or two-byte
 * group to encodeTriple.
 */
package com.weltatra.yizhiliao.utils;

public class Base64Encoder {

    private static final byte[] ALPHABET = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
            'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '+', '/'};

    private static byte[] encodeTriple(byte[] src, int srcOffset, int numSigBytes, byte[] dest, int destOffset, byte[] ALPHABET) {
        // Each byte is shifted to the top and then logically right, so it lands unsigned in its
        // slot of a 24-bit value; for "Man" (0x4D 0x61 0x6E) that gives 0x4D616E, whose four 6-bit
        // groups 19, 22, 5 and 46 map to "TWFu".
        int inBuff = (numSigBytes > 0 ? ((src[srcOffset] << 24) >>> 8) : 0) | (numSigBytes > 1 ? ((src[srcOffset + 1] << 24) >>> 16) : 0) | (numSigBytes > 2 ? ((src[srcOffset + 2] << 24) >>> 24) : 0);
        switch (numSigBytes) {
            case 3:
                dest[destOffset] = ALPHABET[inBuff >>> 18];
                dest[destOffset + 1] = ALPHABET[(inBuff >>> 12) & 63];
                dest[destOffset + 2] = ALPHABET[(inBuff >>> 6) & 63];
                dest[destOffset + 3] = ALPHABET[inBuff & 63];
                return dest;
            case 2:
                dest[destOffset] = ALPHABET[inBuff >>> 18];
                dest[destOffset + 1] = ALPHABET[(inBuff >>> 12) & 63];
                dest[destOffset + 2] = ALPHABET[(inBuff >>> 6) & 63];
                dest[destOffset + 3] = (byte) '=';
                return dest;
            // A single byte yields two characters and two '=' signs, so "M" becomes "TQ=="; two
            // bytes get three characters and one '='.
            case 1:
                dest[destOffset] = ALPHABET[inBuff >>> 18];
                dest[destOffset + 1] = ALPHABET[(inBuff >>> 12) & 63];
                dest[destOffset + 2] = (byte) '=';
                dest[destOffset + 3] = (byte) '=';
                return dest;
            default:
                return dest;
        }
    }

    public static String encode(byte[] source) {
        // Uses the alphabet above with padding on and no line breaks, because encodeToString
        // passes Integer.MAX_VALUE as the line length.
        return encodeToString(source, 0, source.length, ALPHABET, true);
    }

    public static String encodeToString(byte[] source, int off, int len, byte[] alphabet, boolean doPadding) {
        byte[] outBuff = encodeBytes(source, off, len, alphabet, Integer.MAX_VALUE);
        int outLen = outBuff.length;
        // With padding off, trailing '=' signs are dropped by shortening the length, so "M" gives
        // "TQ".
        while (!doPadding && outLen > 0 && outBuff[outLen - 1] == '=') {
            outLen--;
        }
        return new String(outBuff, 0, outLen);
    }

    public static byte[] encodeBytes(byte[] source, int off, int len, byte[] alphabet, int maxLineLength) {
        // Every started group of three bytes takes four characters: 5 bytes give (5+2)/3*4 = 8.
        int len43 = (len + 2) / 3 * 4;
        // One extra slot per full line is reserved for a newline; with Integer.MAX_VALUE as the
        // line length that adds nothing.
        byte[] outBuff = new byte[len43 + (len43 / maxLineLength)];
        int lineLength = 0;
        int d = 0;
        int e = 0;
        int len2 = len - 2;
        // Runs only while three bytes remain from d, so a 5-byte input converts bytes 0 to 2 here
        // and leaves bytes 3 and 4 for encodeTriple.
        while (d < len2) {
            int e2 = e + 1;
            outBuff[e] = alphabet[(((source[d + off] << 24) >>> 8) | ((source[(d + 1) + off] << 24) >>> 16) | ((source[(d + 2) + off] << 24) >>> 24)) >>> 18];
            e = e2 + 1;
            outBuff[e2] = alphabet[(((source[d + off] << 24) >>> 8) | ((source[(d + 1) + off] << 24) >>> 16) | ((source[(d + 2) + off] << 24) >>> 24)) >>> 12 & 63];
            int e3 = e + 1;
            outBuff[e] = alphabet[(((source[d + off] << 24) >>> 8) | ((source[(d + 1) + off] << 24) >>> 16) | ((source[(d + 2) + off] << 24) >>> 24)) >>> 6 & 63];
            e = e3 + 1;
            outBuff[e3] = alphabet[(((source[d + off] << 24) >>> 8) | ((source[(d + 1) + off] << 24) >>> 16) | ((source[(d + 2) + off] << 24) >>> 24)) & 63];
            lineLength += 4;
            // Inserts a newline, byte 10, after each full line of characters.
            if (lineLength == maxLineLength) {
                outBuff[e] = 10;
                e++;
                lineLength = 0;
            }
            d += 3;
        }
        if (d < len) {
            encodeTriple(source, d + off, len - d, outBuff, e, alphabet);
            lineLength += 4;
            if (lineLength == maxLineLength) {
                e += 4;
                outBuff[e] = 10;
            }
        }
        return outBuff;
    }
}
