/*
 * A Gson TypeAdapterFactory that maps any non-primitive class to and from a JSON object by
 * reflecting over its declared fields and those of its superclasses. create builds an
 * ObjectConstructor and a name-to-BoundField map, and the returned Adapter uses that map for both
 * directions. Field names come from @SerializedName (with alternates accepted only when reading)
 * or the naming strategy, and a field-level @JsonAdapter replaces Gson's normal adapter for that
 * field. Fields whose declared type is broader than the value are written through
 * RuntimeTypeAdapter so the value's actual class can pick its adapter.
 */
package app.json.reflect;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveAdapterFactory implements TypeAdapterFactory {

    /**
     * Reads and writes one object using the field map fixed at creation; the map order is subclass
     * fields first, then each superclass in turn.
     */
    public static final class Adapter extends TypeAdapter {

        private final ObjectConstructor constructor;
        private final Map boundFields;

        Adapter(ObjectConstructor constructor, Map boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            // A JSON null yields a null result without calling the constructor.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                Object instance = constructor.construct();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        BoundField boundField = (BoundField) boundFields.get(name);
                        // Unknown names and names of fields that are not deserialized are skipped;
                        // if a name appears twice in the input, the later value overwrites the
                        // earlier.
                        if (boundField == null || !boundField.deserialized) {
                            reader.skipValue();
                        } else {
                            boundField.readField(reader, instance);
                        }
                    }
                } catch (IllegalStateException illegalStateException) {
                    // Gson's reader signals a token of the wrong kind with IllegalStateException,
                    // which becomes a JsonSyntaxException for the caller.
                    throw new JsonSyntaxException(illegalStateException);
                } catch (IllegalAccessException illegalAccessException) {
                    throw new AssertionError(illegalAccessException);
                }
                reader.endObject();
                return instance;
            }
        }

        @Override
        public void write(JsonWriter writer, Object obj) throws IOException {
            if (obj == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            try {
                // Alternate-name entries are in this map too, but they were bound with serialize
                // false, so isWritten rejects them and each field is written once under its
                // primary name.
                for (Iterator iterator = boundFields.values().iterator(); iterator.hasNext();) {
                    BoundField boundField = (BoundField) iterator.next();
                    if (boundField.isWritten(obj)) {
                        writer.name(boundField.name);
                        boundField.writeField(writer, obj);
                    }
                }
                writer.endObject();
                return;
            } catch (IllegalAccessException illegalAccessException) {
                throw new AssertionError(illegalAccessException);
            }
        }
    }

    /**
     * One JSON name bound to one Java field, with per-direction flags; several BoundFields can
     * share a Field when it has alternate names.
     */
    abstract static class BoundField {

        final String name;
        final boolean serialized;
        final boolean deserialized;

        protected BoundField(String str, boolean serialized, boolean deserialized) {
            this.name = str;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract void readField(JsonReader reader, Object obj) throws IOException, IllegalAccessException;

        abstract void writeField(JsonWriter writer, Object obj) throws IOException, IllegalAccessException;

        abstract boolean isWritten(Object obj) throws IOException, IllegalAccessException;
    }

    private final ConstructorConstructor constructorConstructor;
    private final FieldNamingStrategy fieldNamingPolicy;
    private final Excluder excluder;
    private final AnnotationAdapterFactory adapterFactory;

    public ReflectiveAdapterFactory(ConstructorConstructor constructorConstructor,
        FieldNamingStrategy fieldNamingStrategy, Excluder excluder, AnnotationAdapterFactory adapterFactory) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingStrategy;
        this.excluder = excluder;
        this.adapterFactory = adapterFactory;
    }

    private BoundField createBoundField(Gson gson, Field field, String name,
                                               TypeToken typeKey, boolean serialize, boolean deserialize) {
        // Recorded so readField can tell when a null read result must not be stored into a
        // primitive field.
        final boolean isPrimitive = Primitives.isPrimitive(typeKey.getRawType());
        final JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        TypeAdapter mapped = null;
        if (annotation != null) {
            mapped = adapterFactory.createAdapter(constructorConstructor, gson, typeKey, annotation);
        }
        final boolean hasAdapter = mapped != null;
        // A field-level @JsonAdapter wins; otherwise Gson's usual adapter for the resolved field
        // type is used.
        final TypeAdapter typeAdapter = mapped == null ? gson.getAdapter(typeKey) : mapped;
        return new BoundField(name, serialize, deserialize) {

            @Override
            void writeField(JsonWriter writer, Object object) throws IOException, IllegalAccessException {
                // Without an annotation adapter the write is routed through RuntimeTypeAdapter, so
                // a value whose class is more specific than the declared field type can be written
                // by its own class's adapter.
                Object fieldValue = field.get(object);
                (hasAdapter ? typeAdapter : new RuntimeTypeAdapter(gson, typeAdapter, typeKey.getType()))
                    .write(writer, fieldValue);
            }

            @Override
            void readField(JsonReader reader, Object obj) throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.read(reader);
                // JSON null on a primitive field leaves the field at its constructed value, since
                // setting a primitive field to null would throw.
                if (fieldValue != null || !isPrimitive) {
                    field.set(obj, fieldValue);
                }
            }

            @Override
            public boolean isWritten(Object bePublicField) throws IOException, IllegalAccessException {
                // A field is written only if serialized is set and its current value is not the
                // owning object itself.
                if (!this.serialized) {
                    return false;
                }
                return field.get(bePublicField) != bePublicField;
            }
        };
    }

    /**
     * Returns true when neither the field's type nor the field itself is excluded by the Excluder
     * for that direction, so a true result means the field takes part.
     */
    static boolean excludesField(Field field, boolean serialize, Excluder excluder) {
        return !excluder.excludeClass(field.getType(), serialize) && !excluder.excludeField(field, serialize);
    }

    private Map getBoundFields(Gson gson, TypeToken typeKey, Class raw) {
        Map result = new LinkedHashMap();
        // Interfaces have no fields to bind, so they get an empty map and the adapter writes empty
        // objects.
        if (raw.isInterface()) {
            return result;
        }
        Type declaredType = typeKey.getType();
        TypeToken typeKey2 = typeKey;
        Class raw2 = raw;
        // Walks from the requested class up to, but not including, Object, resolving each field's
        // generic type against the subclass's type arguments, so a field typed T in a superclass
        // becomes the concrete type bound by the subclass.
        while (raw2 != Object.class) {
            Field[] declaredFields = raw2.getDeclaredFields();
            for (Field field : declaredFields) {
                boolean serialize = isExcludedField(field, true);
                boolean deserialize = isExcludedField(field, false);
                if (serialize || deserialize) {
                    ReflectionHelper.makeAccessible(field);
                    Type fieldType = $Gson$Types.resolve(typeKey2.getType(), raw2, field.getGenericType());
                    List fieldNames = getFieldNames(field);
                    BoundField previous = null;
                    for (int i = 0, size = fieldNames.size(); i < size; i++) {
                        String name = (String) fieldNames.get(i);
                        // Only the first name is written; the others are read-only aliases, so
                        // @SerializedName(value = "id", alternate = {"key"}) binds "id" both ways
                        // and "key" for reading only.
                        if (i != 0) {
                            serialize = false;
                        }
                        BoundField boundField =
                            createBoundField(gson, field, name,
                                TypeToken.get(fieldType), serialize, deserialize);
                        // previous keeps the first entry a name of this field displaced; a clash
                        // with any earlier field, including one in a subclass, aborts with
                        // IllegalArgumentException.
                        BoundField replaced = (BoundField) result.put(name, boundField);
                        if (previous == null) {
                            previous = replaced;
                        }
                    }
                    if (previous != null) {
                        throw new IllegalArgumentException(
                            declaredType + " declares multiple JSON fields named " + previous.name);
                    }
                }
            }
            // Moves to the superclass with its type arguments resolved against the current type,
            // which is what the field resolution above needs on the next pass.
            typeKey2 = TypeToken.get($Gson$Types.resolve(typeKey2.getType(), raw2, raw2.getGenericSuperclass()));
            raw2 = typeKey2.getRawType();
        }
        return result;
    }

    private List getFieldNames(Field field) {
        SerializedName annotation = field.getAnnotation(SerializedName.class);
        if (annotation == null) {
            return Collections.singletonList(fieldNamingPolicy.translateName(field));
        }
        String value = annotation.value();
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(value);
        }
        List result = new ArrayList(alternates.length + 1);
        result.add(value);
        for (String alternate : alternates) {
            result.add(alternate);
        }
        return result;
    }

    @Override
    public TypeAdapter create(Gson gson, TypeToken typeKey) {
        Class rawType = typeKey.getRawType();
        // Only primitive types fail this test, so every class or interface type gets an adapter
        // from this factory.
        if (!Object.class.isAssignableFrom(rawType)) {
            return null;
        }
        ObjectConstructor constructor = constructorConstructor.get(typeKey);
        return new Adapter(constructor, getBoundFields(gson, typeKey, rawType));
    }

    /**
     * Delegates to excludesField with this factory's Excluder; a true result means the field is
     * bound for that direction.
     */
    public boolean isExcludedField(Field field, boolean serialize) {
        return excludesField(field, serialize, excluder);
    }
}
