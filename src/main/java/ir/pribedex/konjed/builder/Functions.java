/*
 * Stateless text helpers: text turns null into "" and trims, isURL checks the trimmed text against
 * Android's web-URL pattern, and md5 and sha256 both go through hash, which digests the UTF-8
 * bytes.
 */
package ir.pribedex.konjed.builder;

import android.content.Context;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text helpers shared by the screens: trimming, URL check and hashes as lower-case hex.
 */
public class Functions {

    public Functions(Context context) {
    }

    public String text(String value) {
        return value == null ? "" : value.trim();
    }

    public boolean isURL(String link) {
        return Patterns.WEB_URL.matcher(text(link)).matches();
    }

    public String md5(String value) {
        return hash("MD5", value);
    }

    public String sha256(String value) {
        return hash("SHA-256", value);
    }

    private String hash(String algorithm, String value) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is printed unsigned with two digits, e.g. -1 gives "ff" and 10
                // gives "0a"; MD5 yields 32 chars and SHA-256 yields 64.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped in an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
