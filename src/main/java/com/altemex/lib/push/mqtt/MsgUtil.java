package com.altemex.lib.push.mqtt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Time and signature of the message centre's queries.
 */
public class MsgUtil {

    public static long getCurrentUnixTimestamp() {
        // Whole seconds, not milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * MD5, as 32 lower-case hex digits, of the values joined in the order given.
     */
    public static String buildSignature(List<String> values) {
        // Values are joined with no separator, so order matters and ["ab","c"] signs like
        // ["a","bc"].
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros that BigInteger drops: a digest starting 0x0f gives "0f…".
            // Signum 1 keeps the number positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
