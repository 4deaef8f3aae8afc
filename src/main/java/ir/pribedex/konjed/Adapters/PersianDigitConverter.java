/*
 * Maps each ASCII digit through the table by its offset from '0' and copies every other char, e.g.
 * "A12" gives "A۱۲"; text must not be null.
 */
package ir.pribedex.konjed.Adapters;

/**
 * Writes the digits 0-9 of a text as Persian digits.
 */
public class PersianDigitConverter {

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String PerisanNumber(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return builder.toString();
    }
}
