package ir.pribedex.konjed.builder;

/**
 * Standard Base64 text of bytes.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // Padded standard alphabet with '+' and '/', and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
