/*
 * Builds a catalog product from one JSON object, rejecting it by returning null when any required
 * field is missing or invalid. Parsing also cleans the title and picks a category code from
 * "cats". That code later looks up a CategoryCatalog entry for the display name.
 */
package app.catalog;

import app.common.JsonUtils;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {
    private final String id;
    private final String title;
    private final String code;
    private final String imageUrl;
    private final Integer price;

    private Product(String id, String title, String code, String imageUrl, Integer price) {
        this.id = id;
        this.title = title;
        this.code = code;
        this.imageUrl = imageUrl;
        this.price = price;
    }

    /**
     * Checks run in order and the first failure returns null. A product needs an id starting with
     * "staff_", a non-empty title, an "MK…" category, an image URL and a non-zero price.
     */
    static Product parse(JSONObject item) {
        if (item ==  null) {
            return null;
        }

        String id = JsonUtils.optStringOrNull(item, "_id");
        if (id == null || id.isEmpty()) {
            return null;
        }

        if (!id.startsWith("staff_")) {
            return null;
        }

        String title = JsonUtils.optStringOrNull(item, "title");
        if (title == null || title.isEmpty()) {
            return null;
        }

        String brandTitle = JsonUtils.optStringOrNull(item, "brand_title");
        if (brandTitle != null && !brandTitle.isEmpty()) {
            // Removes the brand in either ASCII or fullwidth parentheses, and mixed pairs also
            // match. Pattern.quote keeps regex characters in the brand literal. Example: title
            // "Tea (Acme)" with brand "Acme" becomes "Tea" after replaceAll and trim.
            String rx = String.format(Locale.US, "(\\(|\uFF08)%s(\\)|\uFF09)", Pattern.quote(brandTitle));
            title = title.replaceAll(rx, "").trim();
        }

        JSONArray cats = item.optJSONArray("cats");
        if (cats == null) {
            return null;
        }
        String code = "";
        // Takes the first category longer than two characters that starts with "MK". A bare "MK"
        // is skipped, and a "cats" array with no match rejects the product.
        for (int i = 0; i < cats.length(); ++i) {
            String cat = JsonUtils.optStringOrNull(cats, i);
            if (cat == null || cat.isEmpty()) {
                continue;
            }
            if (cat.length() > 2 && cat.startsWith("MK")) {
                code = cat;
                break;
            }
        }
        if (code.isEmpty()) {
            return null;
        }
        // The code MK410 is stored as MK590, so catalog lookups use MK590.
        if (code.equals("MK410")) {
            code = "MK590";
        }

        String imageUrl = JsonUtils.optStringOrNull(item, "img_url");
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }

        // optInt yields 0 for a missing or non-numeric price, so such items are rejected. Negative
        // values pass this check.
        int price = item.optInt("price");
        if (price == 0) {
            return null;
        }

        return new Product(id, title, code, imageUrl, price);
    }

    /**
     * Example: price 120 gives "/120cm". A negative price passes parse but gets an empty label
     * here.
     */
    public String getPriceLabel() {
        if (price > 0) {
            return String.format(Locale.US, "/%scm", price);
        }
        return "";
    }

    public CategoryCatalog.MapEntry getCatalogEntry() {
        // May be null when the catalog has no entry for the code; getCatalogName passes that on as
        // null.
        return CategoryCatalog.getInstance().findMapEntryByKey(code);
    }

    public String getCatalogName() {
        CategoryCatalog.MapEntry entry = getCatalogEntry();
        return (entry != null) ? entry.value : null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getShortId() {
        // Drops the first six characters, the "staff_" prefix that parse requires, so "staff_42"
        // gives "42".
        return id.substring(6);
    }

    public String getTitle() {
        return title;
    }
}
