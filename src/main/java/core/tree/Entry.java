package core.tree;

import com.google.zxing.common.BitArray;

/**
 * Node that writes the low size bits of code.
 */
final class Entry extends Section {
	private final int code;
	private final int size;
	Entry(Section parent, int code, int size) {
		super(parent);
		this.code = code;
		this.size = size;
	}
	@Override
	void write(BitArray buf, byte[] ary) {
		buf.appendBits(code, size);
	}
}
