/*
 * Keeps one process-wide catalog holding a two-level category tree and a colour list, both parsed
 * from JSON arrays, plus brand map entries built lazily from BrandRegistry. The parse methods
 * clear their list and refill it, dropping any entry that lacks a required non-empty string. The
 * lookup methods scan linearly and return a copy of the first match, or null. Category copies get
 * a new children list, but the child objects inside it are shared.
 */
package com.dranolix.app.msrc;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.BrandRegistry;

public class CategoryCatalog {

  private static CategoryCatalog instance;
  /**
   * Stays null until the first getMapEntries call; after that no code here rebuilds it.
   */
  private ArrayList mapEntries = null;
  /**
   * Top-level Category objects, each holding its direct children; parseCategories reads no deeper
   * level.
   */
  private ArrayList categories = new ArrayList();
  private ArrayList colors = new ArrayList();

  public static synchronized CategoryCatalog getInstance() {
    if (instance == null) {
      instance = new CategoryCatalog();
    }
    return instance;
  }

  /**
   * Scans in list order for an equal key and returns a new MapEntry, which repeats the
   * BrandRegistry lookups for slug, mappedKey and subKey.
   */
  public CategoryCatalog.MapEntry findMapEntryByKey(String str) {
    if (str != null && !str.isEmpty()) {
      ArrayList map_entries = getMapEntries();
      for (CategoryCatalog.MapEntry map_entry : (ArrayList<CategoryCatalog.MapEntry>) map_entries) {
        if (str.equals(map_entry.key)) {
          return map_entry.copy();
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * On the first call, builds one entry per code in BrandRegistry's code-to-name map and skips
   * codes whose name is null. The order follows that map's keySet iteration.
   */
  public ArrayList getMapEntries() {
    if (this.mapEntries == null) {
      ArrayList arrayList = new ArrayList();
      this.mapEntries = arrayList;
      Map code_to_name_map = BrandRegistry.getInstance().getCodeToName();
      for (String str : (Set<String>) code_to_name_map.keySet()) {
        String str2 = (String) code_to_name_map.get(str);
        if (str2 != null) {
          this.mapEntries.add(new CategoryCatalog.MapEntry(str, str2));
        }
      }
    }
    return this.mapEntries;
  }

  /**
   * Same scan as findMapEntryByKey but on the value; if several codes share a name, the first in
   * list order wins.
   */
  public CategoryCatalog.MapEntry findMapEntryByValue(String str) {
    if (str != null && !str.isEmpty()) {
      ArrayList map_entries = getMapEntries();
      for (CategoryCatalog.MapEntry map_entry : (ArrayList<CategoryCatalog.MapEntry>) map_entries) {
        if (str.equals(map_entry.value)) {
          return map_entry.copy();
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * Children are searched only under a top-level category whose id is a prefix of str. For
   * example, "1203" checks the children of "12" but not those of "13". A child whose id does not
   * start with its parent's id can therefore never be found here.
   */
  public CategoryCatalog.Category findCategoryOrChildById(String str) {
    if (str != null && !str.isEmpty()) {
      Iterator iterator = this.categories.iterator();
      while (iterator.hasNext()) {
        CategoryCatalog.Category category = (CategoryCatalog.Category) iterator.next();
        if (str.startsWith(category.id)) {
          if (str.equals(category.id)) {
            return category.copy();
          }
          Iterator iterator2 = category.children.iterator();
          while (iterator2.hasNext()) {
            CategoryCatalog.Category category2 = (CategoryCatalog.Category) iterator2.next();
            if (str.equals(category2.id)) {
              return category2.copy();
            }
          }
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * Unlike the id lookup, this checks every child with no prefix filter. A top-level name is
   * compared before its own children, and the stored id string itself is returned.
   */
  public String findCategoryIdByName(String str) {
    if (str != null && !str.isEmpty()) {
      Iterator iterator = this.categories.iterator();
      while (iterator.hasNext()) {
        CategoryCatalog.Category category = (CategoryCatalog.Category) iterator.next();
        if (str.equals(category.name)) {
          return category.id;
        }
        Iterator iterator2 = category.children.iterator();
        while (iterator2.hasNext()) {
          CategoryCatalog.Category category2 = (CategoryCatalog.Category) iterator2.next();
          if (str.equals(category2.name)) {
            return category2.id;
          }
        }
      }
      return null;
    } else {
      return null;
    }
  }

  public ArrayList getCategories() { return this.categories; }

  /**
   * str must be non-null because equals is called on it; returns a copy of the first colour whose
   * code matches.
   */
  public CategoryCatalog.ColorEntry findColorByCode(String str) {
    Iterator iterator = this.colors.iterator();
    while (iterator.hasNext()) {
      CategoryCatalog.ColorEntry color_entry = (CategoryCatalog.ColorEntry) iterator.next();
      if (str.equals(color_entry.code)) {
        return color_entry.copy();
      }
    }
    return null;
  }

  /**
   * Matches on backgroundCode, the value read from "vcbg"; str must be non-null.
   */
  public CategoryCatalog.ColorEntry findColorByVcbg(String str) {
    Iterator iterator = this.colors.iterator();
    while (iterator.hasNext()) {
      CategoryCatalog.ColorEntry color_entry = (CategoryCatalog.ColorEntry) iterator.next();
      if (str.equals(color_entry.backgroundCode)) {
        return color_entry.copy();
      }
    }
    return null;
  }

  public ArrayList getColors() { return this.colors; }

  public void parseCategories(JSONArray jSONArray) {
    // Clearing first means a null array leaves the catalog with no categories.
    this.categories.clear();
    if (jSONArray == null) {
      return;
    }
    int length = jSONArray.length();
    for (int i = 0; i < length; i++) {
      JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
      if (jSONObjectOptJSONObject != null) {
        JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject("category");
        if (jSONObjectOptJSONObject2 != null) {
          String strOptStringOrNull = JsonUtils.optStringOrNull(jSONObjectOptJSONObject2, "category_id");
          if (strOptStringOrNull != null && !strOptStringOrNull.isEmpty()) {
            String strOptStringOrNull2 = JsonUtils.optStringOrNull(jSONObjectOptJSONObject2, "category_name");
            if (strOptStringOrNull2 != null && !strOptStringOrNull2.isEmpty()) {
              JSONArray jSONArrayOptJSONArray = jSONObjectOptJSONObject.optJSONArray("child_list");
              // A top-level entry without a "child_list" array is dropped entirely, even with a
              // valid id and name. An empty array keeps it with no children.
              if (jSONArrayOptJSONArray != null) {
                ArrayList arrayList = new ArrayList();
                int length2 = jSONArrayOptJSONArray.length();
                for (int i2 = 0; i2 < length2; i2++) {
                  JSONObject jSONObjectOptJSONObject3 = jSONArrayOptJSONArray.optJSONObject(i2);
                  if (jSONObjectOptJSONObject3 != null) {
                    JSONObject jSONObjectOptJSONObject4 = jSONObjectOptJSONObject3.optJSONObject("category");
                    if (jSONObjectOptJSONObject4 != null) {
                      String strOptStringOrNull3 =
                          JsonUtils.optStringOrNull(jSONObjectOptJSONObject4, "category_id");
                      // Invalid children are skipped one by one without affecting their parent or
                      // siblings.
                      if (strOptStringOrNull3 != null && !strOptStringOrNull3.isEmpty()) {
                        String strOptStringOrNull4 =
                            JsonUtils.optStringOrNull(jSONObjectOptJSONObject4, "category_name");
                        if (strOptStringOrNull4 != null && !strOptStringOrNull4.isEmpty()) {
                          CategoryCatalog.Category category = new CategoryCatalog.Category();
                          category.id = strOptStringOrNull3;
                          category.name = strOptStringOrNull4;
                          arrayList.add(category);
                        }
                      }
                    }
                  }
                }
                CategoryCatalog.Category category2 = new CategoryCatalog.Category();
                category2.id = strOptStringOrNull;
                category2.name = strOptStringOrNull2;
                category2.children = arrayList;
                this.categories.add(category2);
              }
            }
          }
        }
      }
    }
  }

  public void parseColors(JSONArray jSONArray) {
    // Clearing first means a null array leaves no colours.
    this.colors.clear();
    if (jSONArray == null) {
      return;
    }
    int length = jSONArray.length();
    for (int i = 0; i < length; i++) {
      JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
      if (jSONObjectOptJSONObject != null) {
        String strOptStringOrNull = JsonUtils.optStringOrNull(jSONObjectOptJSONObject, "color_code");
        if (strOptStringOrNull != null && !strOptStringOrNull.isEmpty()) {
          String strOptStringOrNull2 = JsonUtils.optStringOrNull(jSONObjectOptJSONObject, "color_name");
          if (strOptStringOrNull2 != null && !strOptStringOrNull2.isEmpty()) {
            String strOptStringOrNull3 =
                JsonUtils.optStringOrNull(jSONObjectOptJSONObject, "rgb_code");
            if (strOptStringOrNull3 != null && !strOptStringOrNull3.isEmpty()) {
              String strOptStringOrNull4 = JsonUtils.optStringOrNull(jSONObjectOptJSONObject, "vcbg");
              // An entry is kept only when "color_code", "color_name", "rgb_code" and "vcbg" are
              // all non-empty; if any one is missing, the whole entry is skipped.
              if (strOptStringOrNull4 != null && !strOptStringOrNull4.isEmpty()) {
                CategoryCatalog.ColorEntry color_entry = new CategoryCatalog.ColorEntry();
                color_entry.code = strOptStringOrNull;
                color_entry.name = strOptStringOrNull2;
                color_entry.rgbCode = strOptStringOrNull3;
                color_entry.backgroundCode = strOptStringOrNull4;
                this.colors.add(color_entry);
              }
            }
          }
        }
      }
    }
  }

  /**
   * A non-static inner class, so each instance is tied to a CategoryCatalog; copy() makes a
   * field-by-field duplicate.
   */
  public class ColorEntry {
    public String code;
    public String name;
    public String rgbCode;
    public String backgroundCode;

    public CategoryCatalog.ColorEntry copy() {
      CategoryCatalog.ColorEntry c = new CategoryCatalog.ColorEntry();
      c.code = this.code;
      c.name = this.name;
      c.rgbCode = this.rgbCode;
      c.backgroundCode = this.backgroundCode;
      return c;
    }
  }

  public class Category {
    public String id;
    public String name;
    public ArrayList children;

    public CategoryCatalog.Category copy() {
      CategoryCatalog.Category c = new CategoryCatalog.Category();
      c.id = this.id;
      c.name = this.name;
      // Shallow copy: a new list object holding the same child Category instances.
      c.children = this.children == null ? null : new ArrayList(this.children);
      return c;
    }
  }

  /**
   * key and value come from BrandRegistry's code-to-name map. slug, mappedKey and subKey are read
   * from the other BrandRegistry maps by key at construction and are null when the key is absent.
   */
  public class MapEntry {
    public final String key;
    public final String value;
    public final String slug;
    public final String mappedKey;
    public final String subKey;

    public MapEntry(String str, String str2) {
      this.key = str;
      this.value = str2;
      this.slug = lookupSlug();
      this.mappedKey = lookupMappedKey();
      this.subKey = lookupSubKey();
    }

    private String lookupSlug() {
      Map code_to_slug_map = BrandRegistry.getInstance().getCodeToSlug();
      return (String) code_to_slug_map.getOrDefault(this.key, null);
    }

    private String lookupMappedKey() {
      Map code_to_key_map = BrandRegistry.getInstance().getCodeToKey();
      return (String) code_to_key_map.getOrDefault(this.key, null);
    }

    private String lookupSubKey() {
      Map code_to_subkey_map = BrandRegistry.getInstance().getCodeToSubKey();
      return (String) code_to_subkey_map.getOrDefault(this.key, null);
    }

    /**
     * Builds the copy through the constructor, so the three derived fields are looked up again and
     * reflect the current BrandRegistry maps rather than this instance's values.
     */
    public CategoryCatalog.MapEntry copy() {
      CategoryCatalog.MapEntry m = new CategoryCatalog.MapEntry(this.key, this.value);
      return m;
    }
  }
}
