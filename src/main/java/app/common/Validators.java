/*
 * Static checks for form input: a length range, e-mail shape, digits only, a mix of letters and
 * digits, katakana only, null arguments, and whether text encodes to Shift_JIS within accepted
 * two-byte code ranges, plus a width-based ellipsis helper. The Shift_JIS check encodes the text,
 * walks the bytes, joins each lead byte with its trail byte and tests the 16-bit code against six
 * numeric ranges in the private helpers.
 */
package app.common;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.util.Locale;

public abstract class Validators {

    /**
     * Both bounds are inclusive, and length counts UTF-16 chars, so a surrogate pair counts as 2.
     */
    public static boolean hasLengthBetween(@NonNull String s, int min, int max) {
        return s.length() >= min && s.length() <= max;
    }

    public static boolean isEmail(@NonNull String email) {
        // String.matches needs the whole string to fit; the last label after the final dot must be
        // 2 to 4 letters, so a five-letter one fails.
        String regexPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        return email.matches(regexPattern);
    }

    private static boolean isSjisRangeA(int char_code) {
        return 34975 <= char_code && char_code <= 39070;
    }

    private static boolean isSjisRangeB(int char_code) {
        return 64064 <= char_code && char_code <= 64587;
    }

    private static boolean isSjisLeadByte(int b) {
        return (129 <= b && b <= 159) || (224 <= b && b <= 252);
    }

    private static boolean isSjisRangeC(int char_code) {
        return 34624 <= char_code && char_code <= 34716;
    }

    private static boolean isSjisRangeD(int char_code) {
        return 60736 <= char_code && char_code <= 60924;
    }

    /**
     * True if any argument is null; false when no arguments are passed.
     */
    public static boolean hasNull(Object... args) {
        for (Object obj : args) {
            if (obj == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDigits(@NonNull String t) {
        // The empty string passes, since * allows zero digits.
        return t.matches("[0-9]*");
    }

    public static boolean isAlphanumeric(@NonNull String t) {
        // Needs at least one ASCII letter and one digit and nothing else, so "abc" and "123" fail
        // while "a1" passes.
        return t.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]*");
    }

    private static boolean isSjisRangeE( int char_code ) {
        return 39071 <= char_code && char_code <= 60068;
    }

    private static boolean isSjisRangeF( int char_code ) {
        return 33088 <= char_code && char_code <= 34044;
    }

    private static boolean isSjisTrailByte( int b ) {
        return (64 <= b && b <= 252) && (b != 127);
    }

    public static boolean isShiftJis(@NonNull String t) {
        Charset sjisCharset = Charset.forName("Shift_JIS");
        // Text that cannot be encoded is rejected before the byte walk, since getBytes would
        // silently substitute replacement bytes.
        if (!sjisCharset.newEncoder().canEncode(t)) {
            return false;
        }
        byte[] sjisString = t.getBytes(sjisCharset);

        int idx = 0;
        final int length = sjisString.length;
        while(idx < length) {

            // Masks to 0–255, because Java bytes are signed.
            int b = sjisString[idx] & 255;
            // Single bytes pass as they are; only two-byte characters are range-checked.
            if( isSjisLeadByte(b) ) {
                if( ++idx >= length ) {
                    return false;
                }

                int tb = sjisString[idx] & 255;
                if( !isSjisTrailByte( tb ) ) {
                    return false;
                }

                // The code is lead × 256 + trail: lead 130 with trail 160 gives 33440, which falls
                // in the isSjisRangeF range.
                int char_code = (b << 8) | tb;
                if( !isSjisRangeF( char_code ) && !isSjisRangeC( char_code ) && !isSjisRangeA( char_code ) &&
                        !isSjisRangeE( char_code ) && !isSjisRangeD( char_code ) && !isSjisRangeB( char_code ) ) {
                    return false;
                }
            }

            // After a pair, idx already points at the trail byte, so this step moves past it;
            // after a single byte it moves one.
            idx += 1;
        }
        return true;
    }

    public static boolean isKatakana(@NonNull String t) {
        // Covers the full-width katakana block from ァ to ヾ, including ー and ・; half-width katakana
        // and spaces fail, and the empty string passes.
        return t.matches("[ァ-ヾ]*");
    }

    @NonNull
    public static String ellipsizeByWidth(@NonNull String text, int width) {
        int widht = 0;
        final char[] chars = text.toCharArray();

        int i;
        for(i = 0; i < chars.length; ++i) {
            char c = chars[i];
            String s = String.valueOf(c);
            int len = s.getBytes().length;
            if (len < 2) {
                ++widht;
            } else {
                widht += 2;
            }

            if (widht >= width * 2) {
                break;
            }
        }
        // 末尾まで幅に達しなかった場合は 0 として扱う
        if (i >= chars.length) {
            i = 0;
        }

        // A cut point before width - 1, including 0 after the reset above, returns the whole text
        // without an ellipsis.
        if (i < width - 1) {
            return text;
        } else {
            return String.format(Locale.US, "%s…", text.substring(0, i));
        }
    }
}
