package net.ixdarix;

import app.serialization.Serializer;
import app.serialization.json.JsonSerializerBuilder;

import java.util.List;

public abstract class ItemList {
    /**
     * Wraps the given list as is.
     */
    public static ItemList of(List items) {
        return new ItemListImpl(items);
    }

    public abstract List getItems();

    /**
     * Returns a JSON Serializer configured with EncoderConfig.CONFIG that leaves out null values.
     */
    public static Serializer defaultBuilder() {
        return new JsonSerializerBuilder().configure(EncoderConfig.CONFIG).skipNulls(true).build();
    }
}
