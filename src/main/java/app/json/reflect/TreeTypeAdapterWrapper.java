/*
 * Adapts a JsonDeserializer into a TypeAdapter: reading parses the input into a JsonElement tree
 * and hands it to the deserializer, while writing always goes to the next adapter Gson would have
 * chosen after this wrapper's factory. newFactory produces a SingleTypeFactory that creates such a
 * wrapper only for types matching its TypeToken. The DeserializationContext lets the deserializer
 * convert nested elements back through the same Gson instance.
 */
package app.json.reflect;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class TreeTypeAdapterWrapper extends TypeAdapter {

    private final class DeserializationContext implements JsonDeserializationContext {
        private DeserializationContext() {
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type typeOfT) {
            return gson.fromJson(jsonElement, typeOfT);
        }
    }

    /**
     * Produces wrappers only for matching types; the constructor rejects any object that is not a
     * JsonDeserializer with IllegalArgumentException.
     */
    private static final class SingleTypeFactory implements TypeAdapterFactory {
        private final JsonDeserializer deserializer;
        private final TypeToken typeToken;
        private final boolean matchRawType;
        private final Class rawType;

        SingleTypeFactory(Object typeAdapter, TypeToken typeToken, boolean matchRawType, Class rawType) {
            JsonDeserializer jsonDeserializer = typeAdapter instanceof JsonDeserializer ? (JsonDeserializer) typeAdapter : null;
            this.deserializer = jsonDeserializer;
            $Gson$Preconditions.checkArgument(jsonDeserializer != null);
            this.typeToken = typeToken;
            this.matchRawType = matchRawType;
            this.rawType = rawType;
        }

        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            TypeToken typeKey = this.typeToken;
            // With a token, a type matches if it equals the token or, when matchRawType is set, if
            // its raw class is the token's type; matchRawType is set by newFactory only for tokens
            // without type arguments, so List matches List of String too.
            if (typeKey != null ? typeKey.equals(type) || (matchRawType && this.typeToken.getType() == type.getRawType()) : rawType.isAssignableFrom(type.getRawType())) {
                return new TreeTypeAdapterWrapper(null, deserializer, gson, type, this);
            }
            return null;
        }
    }

    private final DeserializationContext context = new DeserializationContext();
    private final JsonDeserializer deserializer;
    final Gson gson;
    private volatile TypeAdapter delegate;
    private final TypeAdapterFactory factory;
    private final TypeToken typeToken;

    public TreeTypeAdapterWrapper(JsonSerializer serializer, JsonDeserializer jsonDeserializer,
        Gson gson, TypeToken typeKey, TypeAdapterFactory typeAdapterFactory) {
        this.deserializer = jsonDeserializer;
        this.gson = gson;
        this.typeToken = typeKey;
        this.factory = typeAdapterFactory;
    }

    /**
     * Looked up on first use and then reused; getDelegateAdapter skips factories up to this
     * wrapper's factory, so the wrapper does not find itself.
     */
    private TypeAdapter getDelegate() {
        TypeAdapter typeAdapter = this.delegate;
        if (typeAdapter != null) {
            return typeAdapter;
        }
        TypeAdapter delegateAdapter = gson.getDelegateAdapter(this.factory, this.typeToken);
        this.delegate = delegateAdapter;
        return delegateAdapter;
    }

    public static TypeAdapterFactory newFactory(TypeToken typeToken, Object deserializer) {
        return new SingleTypeFactory(deserializer, typeToken, typeToken.getType() == typeToken.getRawType(), null);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // With no deserializer, reading also falls through to the delegate, the same path writing
        // always takes.
        if (deserializer == null) {
            return getDelegate().read(reader);
        }
        // The whole value is parsed into a tree first, so a JSON null becomes null without calling
        // the deserializer.
        JsonElement parse = Streams.parse(reader);
        if (parse.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(parse, typeToken.getType(), context);
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        // No serializer is stored, so writing always uses the delegate adapter.
        getDelegate().write(writer, obj);
    }
}
