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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
final class SqlTimeAdapter extends TypeAdapter {
  /**
   * Matches only the exact raw type java.sql.Time. Each match gets a new adapter and its own
   * DateFormat.
   */
  static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == java.sql.Time.class
          ? (TypeAdapter<T>) new SqlTimeAdapter()
          : null;
    }
  };

  /**
   * Uses a 12-hour clock with an AM/PM marker, and no date fields are written. The marker text
   * follows the default locale.
   */
  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeAdapter() {
  }

  @Override public void write(JsonWriter out, Object value) throws IOException {
    writeTime(out, (Time) value);
  }
  @Override public Time read(JsonReader in) throws IOException {
    // A JSON null is consumed and returned as null instead of being parsed.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    String s = in.nextString();
    try {
      // Both the parse and the conversion to Time run under the lock that write also holds.
      synchronized (this) {
        java.util.Date date = format.parse(s);
        return new Time(date.getTime());
      }
    } catch (ParseException e) {
      // A parse failure is rethrown as JsonSyntaxException with the raw text, the reader path and the
      // ParseException as its cause.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + in.getPreviousPath(), e);
    }
  }


    /**
     * A null value is written as JSON null. Anything else is written as the formatted string.
     */
    public void writeTime(JsonWriter out, Time value) throws IOException {
        String timeFormatAsString;
        if (value == null) {
          out.nullValue();
          return;
        }
        // This is the same lock as read, because one DateFormat instance serves both.
        synchronized (this) {
          timeFormatAsString = format.format(value);
        }
        out.value(timeFormatAsString);
    }
}
