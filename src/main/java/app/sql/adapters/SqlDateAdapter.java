package app.sql.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
final class SqlDateAdapter extends TypeAdapter {
  /**
   * Matches only the exact raw type java.sql.Date, so subclasses fall through to other factories.
   * Every match builds a new adapter with its own DateFormat.
   */
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == java.sql.Date.class
          ? (TypeAdapter<T>) new SqlDateAdapter()
          : null;
    }
  };

  /**
   * The month name follows the default locale, and the default time zone is captured here when the
   * adapter is built, so text and instants depend on both.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  private SqlDateAdapter() {
  }

  @Override public void write(JsonWriter out, Object value) throws IOException {
    writeDate(out, (java.sql.Date) value);
  }

  @Override public java.sql.Date read(JsonReader in) throws IOException {
    // A JSON null is consumed and returned as null instead of being parsed.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    java.util.Date utilDate;
    String s = in.nextString();
    try {
      // The lock guards the shared DateFormat, which write also uses.
      synchronized (this) {
        utilDate = format.parse(s);
      }
      // Only the millisecond instant of the parsed date is kept.
      return new java.sql.Date(utilDate.getTime());
    } catch (ParseException e) {
      // A parse failure is rethrown as JsonSyntaxException with the raw text, the reader path and the
      // ParseException as its cause.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPreviousPath(), e);
    }
  }
    /**
     * A null value is written as JSON null. Anything else is written as the formatted string.
     */
    public void writeDate(JsonWriter out, java.sql.Date value) throws IOException {
    String dateFormatAsString;
    if (value == null) {
      out.nullValue();
      return;
    }
    // This is the same lock as read, because one DateFormat instance serves both.
    synchronized (this) {
      dateFormatAsString = format.format(value);
    }
    out.value(dateFormatAsString);
  }

}
