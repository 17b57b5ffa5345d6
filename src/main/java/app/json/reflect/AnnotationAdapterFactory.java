package app.json.reflect;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Builds the adapter that a field's @JsonAdapter names: a TypeAdapter as is, a TypeAdapterFactory
 * asked for the field's type, or a JsonSerializer/JsonDeserializer wrapped in a tree adapter.
 */
public final class AnnotationAdapterFactory {

    public TypeAdapter createAdapter(ConstructorConstructor constructorConstructor, Gson gson,
        TypeToken typeKey, JsonAdapter annotation) {
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();
        boolean nullSafe = annotation.nullSafe();
        TypeAdapter typeAdapter;
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            typeAdapter = ((TypeAdapterFactory) instance).create(gson, typeKey);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            JsonSerializer serializer = instance instanceof JsonSerializer ? (JsonSerializer) instance : null;
            JsonDeserializer deserializer = instance instanceof JsonDeserializer ? (JsonDeserializer) instance : null;
            // The tree adapter handles JSON null itself, so it is not wrapped again below.
            typeAdapter = new TreeTypeAdapter(serializer, deserializer, gson, typeKey, null, nullSafe);
            nullSafe = false;
        } else {
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                + instance.getClass().getName() + " as a @JsonAdapter for " + typeKey
                + ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
                + " JsonSerializer or JsonDeserializer.");
        }
        if (typeAdapter != null && nullSafe) {
            typeAdapter = typeAdapter.nullSafe();
        }
        return typeAdapter;
    }
}
