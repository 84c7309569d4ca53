/*
 * Holds one secret and computes an HMAC-SHA1 of each text with it. A new Mac is created per call,
 * so calls share no Mac state.
 */
package helper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes a text keyed by a secret (HMAC-SHA1), written as lower-case hex.
 */
public class Hasher {

    private final String secret;

    public Hasher(String secret) {
        this.secret = secret;
    }

    public String hash(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // %x on a byte formats it as unsigned, so -1 becomes "ff"; 20 digest bytes give 40
                // hex characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA1 is a Mac algorithm every Java platform must provide, so failing to find it
            // is treated as an assertion rather than a checked error.
            throw new AssertionError("HmacSHA1 not available", e);
        }
    }
}
