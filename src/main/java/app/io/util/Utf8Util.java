/*
 * UTF-8 and hex helpers: countUtf8CharsUpTo decodes a byte array one code point at a time, checks
 * each sequence, and reports how many Java chars the first codePointLimit code points take up.
 * hexDigitValue turns one hex character into its value, and writeSegmentTo copies a byte range of
 * a ByteString into a Buffer. The public wrappers delegate to private workers, and the hex-digit
 * table is exposed through its getter.
 */
package app.io.util;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.ByteString;

public abstract class Utf8Util {
    /**
     * Lowercase digits indexed by their value, so entry 10 is 'a'.
     */
    private static final char[] hexDigitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final int countUtf8CharsUpTo(byte[] bytes, int codePointLimit) {
        return countValidUtf8Chars(bytes, codePointLimit);
    }

    public static final int hexDigitValue(char c) {
        return parseHexDigit(c);
    }

    // Returns the number of chars taken by the first codePointLimit code points, or -1 when
    // the bytes are malformed or hold a control character other than '\n' and '\r'.
    private static final int countValidUtf8Chars(byte[] bytes, int codePointLimit) {
        int length = bytes.length;
        int index = 0;
        int charCount = 0;
        int codePointCount = 0;
        while (index < length) {
            byte b = bytes[index];
            // Non-negative bytes are single-byte code points; the inner loop below consumes a run
            // of them without going back through the multibyte checks.
            if (b >= 0) {
                int nextCount = codePointCount + 1;
                // The limit is tested before a code point is counted, so exactly codePointLimit
                // code points are covered; for example, "abc" with limit 2 returns 2 on reaching
                // 'c'.
                if (codePointCount == codePointLimit) {
                    return charCount;
                }
                if (b != 10 && b != 13 && (b >= 0 && 31 >= b || 127 <= b && 159 >= b) || b == 65533) {
                    return -1;
                }
                // Code points at 65536 or above need a surrogate pair and count as two chars; all
                // others count as one.
                charCount += b < 65536 ? 1 : 2;
                index++;
                while (true) {
                    codePointCount = nextCount;
                    if (index >= length) {
                        break;
                    }
                    byte next = bytes[index];
                    if (next < 0) {
                        break;
                    }
                    index++;
                    nextCount = codePointCount + 1;
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    if (next != 10 && next != 13 && (next >= 0 && 31 >= next || 127 <= next && 159 >= next) || next == 65533) {
                        return -1;
                    }
                    charCount += next < 65536 ? 1 : 2;
                }
                continue;
            }
            // Lead bytes are sign-extended, so >> 5 equal to -2 selects 110xxxxx, the start of a
            // two-byte sequence; for example, 0xC3 is -61, and -61 >> 5 is -2.
            if ((b >> 5) == -2) {
                int secondIndex = index + 1;
                // A sequence cut off by the end of the array fails unless the limit was already
                // reached, in which case bytes past the limit never affect the result.
                if (length <= secondIndex) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[secondIndex];
                // A continuation byte must have the form 10xxxxxx.
                if ((second & 192) == 128) {
                    int codePoint = b << 6 ^ (second ^ 3968);
                    // Values below 128 here are overlong encodings of ASCII and are rejected.
                    if (codePoint < 128) {
                        if (codePointCount == codePointLimit) {
                            return charCount;
                        }
                        return -1;
                    }
                    int nextCount = codePointCount + 1;
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                        return -1;
                    }
                    charCount += codePoint < 65536 ? 1 : 2;
                    index += 2;
                    codePointCount = nextCount;
                    continue;
                }
                if (codePointCount == codePointLimit) {
                    return charCount;
                }
                return -1;
            }
            int nextCount;
            // 1110xxxx starts a three-byte sequence, and both of the following bytes must be
            // continuation bytes.
            if ((b >> 4) == -2) {
                int thirdIndex = index + 2;
                if (length <= thirdIndex) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[index + 1];
                if ((second & 192) != 128) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[thirdIndex];
                if ((third & 192) != 128) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = b << 12 ^ (third ^ -123008 ^ second << 6);
                // Below 2048, the three-byte form is overlong.
                if (codePoint < 2048) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                // Surrogate code points from 55296 to 57343 are not valid as encoded characters.
                if (55296 <= codePoint && 57343 >= codePoint) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointLimit) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                index += 3;
            } else {
                // Any lead byte other than 11110xxx here, such as a stray continuation byte or
                // 0xF8 and above, is malformed.
                if ((b >> 3) != -2) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                int fourthIndex = index + 3;
                if (length <= fourthIndex) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[index + 1];
                if ((second & 192) != 128) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[index + 2];
                if ((third & 192) != 128) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                byte fourth = bytes[fourthIndex];
                if ((fourth & 192) != 128) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = b << 18 ^ (fourth ^ 3678080 ^ third << 6 ^ second << 12);
                // Values above 1114111 lie beyond the Unicode range.
                if (codePoint > 1114111) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                if (55296 <= codePoint && 57343 >= codePoint) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                // Below 65536, the four-byte form is overlong.
                if (codePoint < 65536) {
                    if (codePointCount == codePointLimit) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointLimit) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
                    return -1;
                }
                // This branch accepts only code points from 65536 up, so each adds two chars;
                // U+1F600, for example, takes four bytes and adds two chars.
                charCount += codePoint < 65536 ? 1 : 2;
                index += 4;
            }
            codePointCount = nextCount;
        }
        // The whole array fit within the limit, so its full char count is returned; an empty array
        // gives 0.
        return charCount;
    }

    /**
     * Copies byteCount bytes starting at offset from the ByteString's backing array; bounds are
     * not checked here.
     */
    public static final void writeSegmentTo(ByteString source, Buffer buffer, int offset, int byteCount) {
        Intrinsics.checkParameterIsNotNull(source, "$this$commonWrite");
        Intrinsics.checkParameterIsNotNull(buffer, "buffer");
        buffer.write(source.getData$okio(), offset, byteCount);
    }

    /**
     * Accepts 0-9, a-f and A-F; any other character throws IllegalArgumentException.
     */
    private static final int parseHexDigit(char c) {
        if ('0' <= c ? '9' >= c : false) {
            return c - '0';
        }
        if ('a' <= c ? 'f' >= c : false) {
            // Subtracting 'W' (87) maps 'a' to 10; for example, 'c' is 99 - 87 = 12.
            return c - 'W';
        }
        if ('A' <= c ? 'F' >= c : false) {
            // Subtracting '7' (55) maps 'A' to 10; for example, 'F' is 70 - 55 = 15.
            return c - '7';
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    public static final char[] getHexDigitChars() {
        return hexDigitChars;
    }
}
