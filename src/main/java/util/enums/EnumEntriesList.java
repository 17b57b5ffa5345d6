/*
 * Gives a list of enum constants backed by the stored array. Membership and position tests read
 * only the slot at the element's ordinal and never scan the array, so an element counts only if
 * that exact instance sits at that slot.
 */
package util.enums;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        // Null and non-enum values return false here, so the null check in the typed overload is
        // never reached from this path.
        if (!(obj instanceof Enum)) {
            return false;
        }
        return contains((Enum) obj);
    }

    public boolean contains(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // An entry belongs to this list only if it sits at its own ordinal.
        Enum entry = (Enum) ArraysKt.getOrNull(this.entries, element.ordinal());
        return entry == element;
    }

    @Override
    public Enum get(int i) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException before the array is read.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(i, this.entries.length);
        return this.entries[i];
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return indexOf((Enum) obj);
    }

    public int indexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        // getOrNull returns null past the end, so with three entries an element of ordinal 5 gives
        // -1 instead of throwing.
        Enum entry = (Enum) ArraysKt.getOrNull(this.entries, ordinal);
        return entry != element ? -1 : ordinal;
    }

    public int lastIndexOf(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // A constant can match only at its own ordinal, so its first and last positions are the
        // same.
        return indexOf(element);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        // Non-enum arguments, null included, report -1, as in indexOf.
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return lastIndexOf((Enum) obj);
    }
}
