/*
 * Helpers over an okio Buffer: readUtf8Line removes one line that ends at a newline index the
 * caller has already found, and selectPrefix walks the integer trie of an Options across the
 * buffer's circular segment list to report which option the buffered bytes start with.
 * selectPrefix only reads segments, while readUtf8Line consumes bytes.
 */
package app.io.util;

import java.io.EOFException;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.Options;
import okio.Segment;
import okio._JvmPlatformKt;

public abstract class BufferSourceUtil {
    private static final byte[] hexDigitBytes = _JvmPlatformKt.asUtf8ToByteArray("0123456789abcdef");

    public static final byte[] getHexDigitBytes() {
        return hexDigitBytes;
    }

    /**
     * newline must be the index of a newline byte, which is consumed without a check. Example:
     * "ab\r\n" with newline 3 yields "ab" and removes four bytes; newline 0 yields an empty line
     * and removes one byte.
     */
    public static final String readUtf8Line(Buffer buffer, long newline) throws EOFException {
        String line;
        Intrinsics.checkParameterIsNotNull(buffer, "$this$readUtf8Line");
        if (newline > 0 && buffer.getByte(newline - 1) == 13) {
            // "\r\n": the carriage return is left out of the line and skipped with the newline
            line = buffer.readUtf8(newline - 1);
            buffer.skip(2L);
        } else {
            line = buffer.readUtf8(newline);
            buffer.skip(1L);
        }
        return line;
    }

    /**
     * Returns the option index the trie reaches, -1 when no option matches, or -2 when
     * selectTruncated is set and the bytes end before the trie decides; an empty buffer returns
     * one of these at once.
     */
    public static final int selectPrefix(Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkParameterIsNotNull(buffer, "$this$selectPrefix");
        Intrinsics.checkParameterIsNotNull(options, "options");
        Segment head = buffer.head;
        if (head == null) {
            return !selectTruncated ? -1 : -2;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        int[] trie = options.getTrie$okio();
        Segment segment = head;
        int prefixIndex = -1;
        int triePos = 0;
        // Each trie node starts with its length and a prefix index; a negative length means
        // a run of bytes to scan, a positive one a choice among that many bytes.
        navigate:
        while (true) {
            int scanOrSelect = trie[triePos];
            int possiblePrefixIndex = trie[triePos + 1];
            triePos += 2;
            // Records an option that ends at this node, so a later mismatch still returns the last
            // full match.
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                // Scan node: each of the next -scanOrSelect entries must equal the next byte in
                // turn; for example, -3 compares three bytes.
                int scanEnd = triePos + scanOrSelect * -1;
                while (true) {
                    nextPos = pos + 1;
                    int b = data[pos] & 255;
                    int nextTriePos = triePos + 1;
                    if (b != trie[triePos]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTriePos == scanEnd;
                    // The segment list is circular, so arriving back at head means no bytes
                    // remain.
                    if (nextPos == limit) {
                        if (segment == null) {
                            Intrinsics.throwNpe();
                        }
                        segment = segment.next;
                        if (segment == null) {
                            Intrinsics.throwNpe();
                        }
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        if (segment == head) {
                            if (!scanComplete) {
                                // Data ended mid-scan, so the result is undecided and the
                                // truncated return applies.
                                break navigate;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // Select node: the byte is compared with scanOrSelect candidates, whose steps sit
                // scanOrSelect entries later; if none match, the last recorded option is returned.
                nextPos = pos + 1;
                int b = data[pos] & 255;
                int selectEnd = triePos + scanOrSelect;
                while (true) {
                    if (triePos == selectEnd) {
                        return prefixIndex;
                    }
                    if (b == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            if (segment == null) {
                                Intrinsics.throwNpe();
                            }
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A non-negative step is a final option index; a negative one is the negated position
            // of the next node, so -12 continues at entry 12.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }

    /**
     * Bit 2 of mask makes selectTruncated default to false; the other bits and marker are ignored.
     */
    public static int selectPrefix$default(Buffer buffer, Options options, boolean selectTruncated, int mask, Object marker) {
        if ((mask & 2) != 0) {
            selectTruncated = false;
        }
        return BufferSourceUtil.selectPrefix(buffer, options, selectTruncated);
    }
}
