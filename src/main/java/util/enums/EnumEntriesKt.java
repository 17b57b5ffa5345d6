/*
 * Wraps an enum constant array in an EnumEntries list and rejects a null array.
 */
package util.enums;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {
    public static final EnumEntries enumEntries(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new EnumEntriesList(entries);
    }
}
