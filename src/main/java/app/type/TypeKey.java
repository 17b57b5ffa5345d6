/*
 * Wraps a reflection Type for use as a key. The type is null-checked and canonicalized with Gson's
 * internal helpers, and its raw class and hash are computed once in the constructor. equals
 * compares the canonical types with Gson's type equality, so two keys for the same type are equal
 * and hash alike.
 */
package app.type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class TypeKey {
    final Type type;
    final Class rawClass;
    final int hash;

    TypeKey(Type type) {
        this.type = $Gson$Types.canonicalize((Type) $Gson$Preconditions.checkNotNull(type));
        this.rawClass = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static TypeKey get(Class cls) {
        return new TypeKey(cls);
    }

    public static TypeKey get(Type type) {
        return new TypeKey(type);
    }

    public final Class getRawType() {
        return this.rawClass;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeKey) && $Gson$Types.equals(this.type, ((TypeKey) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
