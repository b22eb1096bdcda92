package com.altemex.athena.phone.passport.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one passport request: the fields of the subclass plus a signature, an MD5 of
 * the fields in order ("k1=v1&k2=v2"), so generateSignature must run after the setters.
 */
public abstract class PassportHeader {
    private String signature;

    /** The request's fields in sending order; unset fields are left out. */
    protected abstract void fields(Map<String, String> out);

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Signs the raw fields without the signature; pass the result to setSignature before
     * formateParam.
     */
    public String generateSignature() {
        try {
            // Example: userCell=1 and phoneCode=2 sign the text "userCell=1&phoneCode=2", not
            // URL-encoded.
            byte[] digest = MessageDigest.getInstance("MD5").digest(join(false).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte make the 32-character MD5 text.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form body: key1=value1&key2=value2, URL-encoded, the signature last. */
    public String formateParam() {
        return join(true);
    }

    private String join(boolean withSignature) {
        Map<String, String> map = new LinkedHashMap<>();
        fields(map);
        if (withSignature) {
            // A signature never set is null and skipped like any null field.
            map.put("signature", signature);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Null fields drop out of both signed text and body, so the two match.
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only the body is URL-encoded; the signature covers the raw values.
            sb.append(e.getKey()).append('=').append(withSignature ? encode(e.getValue()) : e.getValue());
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
