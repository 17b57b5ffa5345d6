package core.tree;

import com.google.zxing.common.BitArray;

/**
 * Node that writes size raw bytes of ary from index start, as a binary shift: the 5-bit code 31,
 * then the length (5 bits, or 16 bits as size - 31 when size is over 62), then 8 bits a byte.
 * A run of 32 to 62 bytes gets a second header before its 32nd byte.
 */
final class Block extends Section {
	private final int start;
	private final int size;
	Block(Section parent, int start, int size) {
		super(parent);
		this.start = start;
		this.size = size;
	}
	@Override
	void write(BitArray buf, byte[] ary) {
		for (int i = 0; i < size; i++) {
			if (i == 0 || (i == 31 && size <= 62)) {
				buf.appendBits(31, 5);
				if (size > 62) {
					buf.appendBits(size - 31, 16);
				} else if (i == 0) {
					buf.appendBits(Math.min(size, 31), 5);
				} else {
					buf.appendBits(size - 31, 5);
				}
			}
			buf.appendBits(ary[start + i], 8);
		}
	}
}
