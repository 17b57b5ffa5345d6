/*
 * Abstract wrapper for an untyped item list, created through of, which hands the list to
 * ItemListImpl; it also offers a static factory for a JSON encoder.
 */
package net.ixdarix;

import com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

public abstract class ItemList {
    public static ItemList of(List items) {
        return new ItemListImpl(items);
    }

    public abstract List getItems();

    /**
     * Returns a JSON DataEncoder configured with AutoBatchedLogRequestEncoder.CONFIG that leaves out
     * null values.
     */
    public static DataEncoder defaultBuilder() {
        return new JsonDataEncoderBuilder().configureWith(AutoBatchedLogRequestEncoder.CONFIG).ignoreNullValues(true).build();
    }
}
