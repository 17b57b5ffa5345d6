/*
 * Parent-linked chain of sections in which each node's parent is final. appendEntry and
 * appendBlock return a new node that points back at the receiver, and getParent walks the chain
 * backwards toward EMPTY, whose parent is null.
 */
package core.tree;

import com.google.zxing.common.BitArray;

abstract class Section {
	static final Section EMPTY = new Entry(null, 0, 0);
	private final Section parent;
	Section(Section parent) {
		this.parent = parent;
	}
	final Section appendEntry(int code, int size) {
		return new Entry(this, code, size);
	}
	final Section appendBlock(int code, int size) {
		return new Block(this, code, size);
	}
	abstract void write(BitArray buf, byte[] ary);
	final Section getParent() {
		return parent;
	}
}
