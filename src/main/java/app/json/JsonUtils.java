/*
 * Converts between org.json trees and plain Java maps and lists, and cleans values before they are
 * written out as JSON. Iteration goes through forEachArrayElement and forEachObjectEntry, which
 * feed each element to a Mapper or Combiner callback. toMap and toList recurse through
 * toPlainValue. sanitizeForJson recurses through sanitizeValue, dropping Java nulls and turning
 * dates into epoch seconds. It also holds stream reading, a printable-ASCII test and a recursive
 * map merge.
 */
package app.json;

import app.callbacks.Combiner;
import app.callbacks.Mapper;

import kotlin.collections.MapsKt;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import app.util.StreamsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {
    public static final String readStreamAsString(InputStream is) throws IOException {
        Intrinsics.checkNotNullParameter(is, "<this>");
        // The whole stream is buffered in memory, copied 4096 bytes at a time, before decoding.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StreamsKt.copyStream(is, os, 4096);
        try {
            String s = os.toString("UTF-8");
            Intrinsics.checkNotNullExpressionValue(s, "{\n        os.toString(\"UTF-8\")\n    }");
            return s;
        } catch (UnsupportedEncodingException unused) {
            // Fallback for a runtime without UTF-8; it decodes with the platform default charset.
            String s2 = os.toString();
            Intrinsics.checkNotNullExpressionValue(s2, "{\n        os.toString()\n    }");
            return s2;
        }
    }

    public static final Map filterNonNullValues(Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        // Builds a new LinkedHashMap, so key order is kept and the input map is left unchanged;
        // only entries whose value is null are left out.
        Map destination = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (entry.getValue() != null) {
                destination.put(entry.getKey(), entry.getValue());
            }
        }
        return destination;
    }

    public static final void forEachArrayElement(JSONArray array, Mapper mapper) {
        try {
            Intrinsics.checkNotNullParameter(array, "<this>");
            Intrinsics.checkNotNullParameter(mapper, "operation");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                // get returns JSONObject.NULL rather than Java null for JSON nulls, so the mapper
                // also sees those sentinels.
                Object obj = array.get(i);
                Intrinsics.checkNotNullExpressionValue(obj, "get(index)");
                mapper.map(obj);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static final void forEachObjectEntry(JSONObject object, Combiner combiner) {
        Intrinsics.checkNotNullParameter(object, "<this>");
        Intrinsics.checkNotNullParameter(combiner, "action");
        Iterator<String> keys = object.keys();
        Intrinsics.checkNotNullExpressionValue(keys, "keys()");
        while (keys.hasNext()) {
            String key = keys.next();
            // opt skips keys with a Java-null value. JSONObject.NULL is not Java null, so JSON
            // nulls still reach the combiner.
            Object obj = object.opt(key);
            if (obj != null) {
                Intrinsics.checkNotNullExpressionValue(obj, "opt(key)");
                Intrinsics.checkNotNullExpressionValue(key, "key");
                combiner.combine(key, obj);
            }
        }
    }

    public static final Object toPlainValue(Object obj) {
        if (obj instanceof JSONObject) {
            return toMap((JSONObject) obj);
        }
        if (obj instanceof JSONArray) {
            return toList((JSONArray) obj);
        }
        // JSON null sentinels become Java null in the plain structures built by toMap and toList.
        if (obj == null || Intrinsics.areEqual(obj, JSONObject.NULL)) {
            return null;
        }
        return obj;
    }

    private static final Object sanitizeValue(Object obj) {
        if (obj instanceof JSONObject) {
            return sanitizeJsonObject((JSONObject) obj);
        }
        if (obj instanceof JSONArray) {
            return sanitizeJsonArray((JSONArray) obj);
        }
        // Maps and lists are cleaned recursively, and entries whose cleaned value is null are
        // dropped. Other values, including JSONObject.NULL, fall through unchanged, so JSON nulls
        // survive while Java nulls do not.
        if (obj instanceof Map) {
            Map destination = new LinkedHashMap<>(MapsKt.mapCapacity(((Map) obj).size()));
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                destination.put(entry.getKey(), sanitizeValue(entry.getValue()));
            }
            return filterNonNullValues(destination);
        }
        if (obj instanceof List) {
            Collection destination2 = new ArrayList();
            for (Object it : (Iterable) obj) {
                Object sanitizeValue = sanitizeValue(it);
                if (sanitizeValue != null) {
                    destination2.add(sanitizeValue);
                }
            }
            return (List) destination2;
        }
        if (obj instanceof Date) {
            // Milliseconds become whole seconds by integer division: 1500 ms gives 1.
            return Long.valueOf(((Date) obj).getTime() / ((long) 1000));
        }
        return obj;
    }

    public static final Object sanitizeForJson(Object obj) {
        return sanitizeValue(obj);
    }

    public static final Map sanitizeMap(Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        // Same treatment as the Map branch of sanitizeValue, applied to a top-level map's values.
        Map destination = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            destination.put(entry.getKey(), sanitizeForJson(entry.getValue()));
        }
        return filterNonNullValues(destination);
    }

    public static final JSONArray sanitizeJsonArray(JSONArray array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        final JSONArray result = new JSONArray();
        forEachArrayElement(array, new Mapper() {
            public final void addSanitized(Object obj) {
                Intrinsics.checkNotNullParameter(obj, "value");
                // Elements whose cleaned value is null are not added, so the result can be shorter
                // than the input.
                Object sanitizeForJson = JsonUtils.sanitizeForJson(obj);
                if (sanitizeForJson != null) {
                    result.put(sanitizeForJson);
                }
            }

            @Override
            public Object map(Object obj) {
                addSanitized(obj);
                return Unit.INSTANCE;
            }
        });
        return result;
    }

    public static final JSONObject sanitizeJsonObject(JSONObject object) {
        Intrinsics.checkNotNullParameter(object, "<this>");
        final JSONObject result = new JSONObject();
        forEachObjectEntry(object, new Combiner() {
            public final void putSanitized(String str, Object obj) {
                try {
                    Intrinsics.checkNotNullParameter(str, "key");
                    Object sanitizeForJson = JsonUtils.sanitizeForJson(obj);
                    if (sanitizeForJson != null) {
                        result.put(str, sanitizeForJson);
                    }
                } catch (Throwable t) {
                    // A failing put is rethrown through sneakyThrow, so Combiner.combine needs no
                    // throws clause.
                    throw sneakyThrow(t);
                }
            }

            @Override
            public Object combine(Object obj, Object obj2) {
                putSanitized((String) obj, obj2);
                return Unit.INSTANCE;
            }
        });
        return result;
    }

    private static final Pattern printablePattern = Pattern.compile("^[\\u0020-\\u007E]+$");

    public static final boolean isPrintableAscii(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Empty input returns false before the regex runs. Otherwise the anchored pattern checks
        // the characters against the space-to-tilde range.
        if (str.length() == 0) {
            return false;
        }
        return printablePattern.matcher(str).find();
    }

    public static final List mapJsonArray(JSONArray array, Mapper mapper) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(mapper, "transform");
        final List destination = new ArrayList();
        forEachArrayElement(array, new Mapper() {
            public final void addMapped(Object obj) {
                Intrinsics.checkNotNullParameter(obj, "it");
                // Results keep the input order; null results from the mapper are kept, not
                // filtered.
                destination.add(mapper.map(obj));
            }

            @Override
            public Object map(Object obj) {
                addMapped(obj);
                return Unit.INSTANCE;
            }
        });
        return destination;
    }

    public static final Map deepMergeMaps(Map map, Map map2) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Intrinsics.checkNotNullParameter(map2, "other");
        // Both inputs are copied before merging, so neither argument map is modified. Example:
        // {a:{x:1,y:2}, b:1} merged with {a:{y:3}, b:{z:1}} gives {a:{x:1,y:3}, b:{z:1}}.
        return mergeInto(MapsKt.toMutableMap(map), MapsKt.toMap(map2));
    }

    private static final Map mergeInto(Map map, Map map2) {
        for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
            // Keys of the second map are cast to String, so a non-String key throws
            // ClassCastException.
            String str = (String) entry.getKey();
            Object obj = entry.getValue();
            Object obj2 = map.get(str);
            // A key absent from the target, or mapped to null there, takes the incoming value.
            if (obj2 == null) {
                map.put(str, obj);
            } else if ((obj2 instanceof Map) && (obj instanceof Map)) {
                // Only when both sides are maps does the merge recurse, and it works on a mutable
                // copy of the nested target map. In every other case the incoming value replaces
                // the old one, even when it is null.
                map.put(str, mergeInto(MapsKt.toMutableMap((Map) obj2), (Map) obj));
            } else {
                map.put(str, obj);
            }
        }
        return map;
    }

    public static final List toList(JSONArray array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return mapJsonArray(array, JsonUtils::toPlainValue);
    }

    public static final Map toMap(JSONObject object) {
        Intrinsics.checkNotNullParameter(object, "<this>");
        final Map destination = new LinkedHashMap();
        forEachObjectEntry(object, new Combiner() {
            public final void putUnwrapped(String str, Object obj) {
                Intrinsics.checkNotNullParameter(str, "key");
                destination.put(str, JsonUtils.toPlainValue(obj));
            }

            @Override
            public Object combine(Object obj, Object obj2) {
                putUnwrapped((String) obj, obj2);
                return Unit.INSTANCE;
            }
        });
        return destination;
    }

    public static final Map toNonNullMap(JSONObject object) {
        Intrinsics.checkNotNullParameter(object, "<this>");
        // Only top-level null values are removed; nested maps from toMap still keep their null
        // entries.
        return filterNonNullValues(toMap(object));
    }

    // Rethrows a checked exception (such as JSONException) without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
