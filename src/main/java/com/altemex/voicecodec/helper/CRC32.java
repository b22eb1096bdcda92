package com.altemex.voicecodec.helper;

/**
 * The CRC-32 of a text's bytes as lowercase hex, the check code of a voice frame.
 */
public class CRC32 {

    public static String getHexValue(String txt) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        // Long.toHexString drops leading zeros: 0x0000abcd gives "abcd", so 1 to 8 digits.
        crc.update(txt.getBytes());
        return Long.toHexString(crc.getValue());
    }
}
