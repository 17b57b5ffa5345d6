/*
 * Serializes java.sql.Timestamp with Gson by delegating to the adapter that the Gson instance
 * holds for java.util.Date. The factory answers only for the exact Timestamp raw type and returns
 * null otherwise, so Gson moves on to other factories. Reading turns the delegate's Date back into
 * a Timestamp through its millisecond value, and a null result stays null.
 */
package app.sql.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Adapter for java.sql.Timestamp. Reads and writes through the adapter
 * for java.util.Date.
 */
 class SqlTimestampAdapter extends TypeAdapter {
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      if (typeToken.getRawType() == java.sql.Timestamp.class) {
        TypeAdapter<java.util.Date> dateAdapter = gson.getAdapter(java.util.Date.class);
        return (TypeAdapter<T>) new SqlTimestampAdapter(dateAdapter);
      }
      return null;
    }
  };

  private final TypeAdapter<java.util.Date> dateAdapter;

  private SqlTimestampAdapter(TypeAdapter<java.util.Date> dateAdapter) {
    this.dateAdapter = dateAdapter;
  }

  @Override public void write(JsonWriter out, Object value) throws IOException {
    writeTimestamp(out, (Timestamp) value);
  }
    /**
     * A Timestamp is a java.util.Date subclass, so it is handed to the Date adapter as it is.
     */
    public void writeTimestamp(JsonWriter out, Timestamp value) throws IOException {
        dateAdapter.write(out, value);
    }

  @Override public Timestamp read(JsonReader in) throws IOException {
    java.util.Date date = dateAdapter.read(in);
    return date != null ? new Timestamp(date.getTime()) : null;
  }
}
