/*
 * Counts the bytes written to it and drops the data; getCount returns the running total as a long.
 */
package io.counting;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count;

    public CountingOutputStream() {
        this.count = 0L;
    }


    @Override
    public void write(int b) {
        this.count++;
    }

    @Override
    public void write(byte[] arr) {
        this.count += arr.length;
    }

    @Override
    public void write(byte[] arr, int offset, int len) {
        // Rejects out-of-range slices. The last test catches int overflow: offset 10 with len
        // Integer.MAX_VALUE wraps to a negative sum, which would pass the length check.
        if (offset < 0 || offset > arr.length || len < 0 || offset + len > arr.length || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += len;
    }

    long getCount() {
        return count;
    }
}
