/*
 * Decides once, when the class loads, whether the java.sql types exist, then publishes Gson
 * factories for java.sql.Date, Time and Timestamp. When SQL_AVAILABLE is false, every factory
 * field is null.
 */
package app.sql.adapters;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

/**
 * Type adapters for basic SQL types.
 */
public abstract class SqlTypeAdapters {
  /**
   * Whether the java.sql types are available.
   */
  public static final boolean SQL_AVAILABLE;

  static {
    boolean sqlAvailable = false;
    try {
      // Only java.sql.Date is probed; if it loads, all five factories are built.
      Class.forName("java.sql.Date");
      sqlAvailable = true;
    } catch (ClassNotFoundException e) {
      // java.sql is not available
    }
    SQL_AVAILABLE = sqlAvailable;
    if (SQL_AVAILABLE) {
      DATE_FACTORY = new DefaultDateTypeAdapter.DateType<java.sql.Date>(java.sql.Date.class) {
        // Converts the parsed java.util.Date through its millisecond value.
        @Override protected java.sql.Date deserialize(java.util.Date value) {
          return new java.sql.Date(value.getTime());
        }
      };
      TIMESTAMP_FACTORY = new DefaultDateTypeAdapter.DateType<java.sql.Timestamp>(java.sql.Timestamp.class) {
        @Override protected java.sql.Timestamp deserialize(java.util.Date value) {
          return new java.sql.Timestamp(value.getTime());
        }
      };
      DATE_ADAPTER_FACTORY = SqlDateAdapter.FACTORY;
      TIME_ADAPTER_FACTORY = SqlTimeAdapter.FACTORY;
      TIMESTAMP_ADAPTER_FACTORY = SqlTimestampAdapter.FACTORY;
    } else {
      DATE_FACTORY = null;
      TIMESTAMP_FACTORY = null;
      DATE_ADAPTER_FACTORY = null;
      TIME_ADAPTER_FACTORY = null;
      TIMESTAMP_ADAPTER_FACTORY = null;
    }
  }


  /**
   * These fields are assigned in the static block above, which Java allows before their
   * declarations; adding an initializer here would run after that block and overwrite its value.
   */
  public static DefaultDateTypeAdapter.DateType DATE_FACTORY;
  public static DefaultDateTypeAdapter.DateType TIMESTAMP_FACTORY;
  public static TypeAdapterFactory DATE_ADAPTER_FACTORY;
  public static TypeAdapterFactory TIME_ADAPTER_FACTORY;
  public static TypeAdapterFactory TIMESTAMP_ADAPTER_FACTORY;
}
