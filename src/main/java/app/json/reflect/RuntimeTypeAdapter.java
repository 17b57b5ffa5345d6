/*
 * Wraps a field's declared-type adapter and, when writing, may switch to the adapter for the
 * value's runtime class. Reading always goes straight to the wrapped adapter. The choice keeps a
 * non-reflective declared adapter over a reflective runtime one.
 */
package app.json.reflect;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter extends TypeAdapter {

    private final Gson gson;
    private final TypeAdapter delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(Gson gson, TypeAdapter delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    /**
     * With a non-null value and a declared type that is a Class or type variable, the value's
     * class is used; parameterized and other types are kept as declared.
     */
    private Type getRuntimeType(Type fieldType, Object value) {
        return value != null && (fieldType == Object.class || fieldType instanceof TypeVariable || (fieldType instanceof Class)) ? value
            .getClass() : fieldType;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        TypeAdapter adapter = delegate;
        Type runtimeType = getRuntimeType(declaredType, value);
        // Example: field declared Animal holding a Dog. If Dog's adapter is reflective while
        // Animal's is a custom adapter, the custom one is kept; otherwise Dog's adapter writes the
        // value.
        if (runtimeType != declaredType) {
            TypeToken typeKey = TypeToken.get(runtimeType);
            TypeAdapter baseAdapter = gson.getAdapter(typeKey);
            if (baseAdapter instanceof ReflectiveAdapterFactory.Adapter) {
                if (!(delegate instanceof ReflectiveAdapterFactory.Adapter)) {
                    adapter = delegate;
                } else {
                    adapter = baseAdapter;
                }
            } else {
                adapter = baseAdapter;
            }
        }
        adapter.write(writer, value);
    }
}
