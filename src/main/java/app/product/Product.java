/*
 * Models one product listing read from a JSON object and derives the display labels and badges for
 * it. fromJson rejects objects without a non-empty product_id and falls back between alternate
 * keys for the name and the brand. It hands each array to a private parse helper, and those
 * helpers build categories, availability icons and catalog colours. The badge methods combine
 * badgeType, the coming-soon state of the icons and a stock flag in a fixed order of priority. The
 * only state that changes after construction is the bitmap and its loaded flag, and setImage sets
 * both together.
 */
package app.product;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.JsonUtils;
import app.config.StringRes;
import com.dranolix.app.msrc.CategoryCatalog;

public class Product {
    /**
     * Checked non-null in the constructor and assigned only there.
     */
    @NonNull
    private String productId;
    private final String productName;

    /**
     * Null when the source had no pvw_display_suppress value or a negative one. The badge methods
     * get past the suppressed label only when the value is exactly 0.
     */
    @Nullable
    private final Integer badgeType;
    @Nullable
    private final String brandName;
    @Nullable
    private final String imageUrl;
    @Nullable
    private final List categories;
    @Nullable
    private final List icons;

    /**
     * Parsed the same way as icons, but hasSpecialIcon and getIconNames read only icons, not this
     * list.
     */
    @Nullable
    private final List ics;
    /**
     * Holds the rgbCode of each matched catalog colour entry, not the raw codes from the JSON.
     */
    @Nullable
    private final List colorCodes;
    @Nullable
    private final String variationId;
    @Nullable
    private final List variations;
    @Nullable
    private final String colorCode;
    @Nullable
    private final String colorName;
    @Nullable
    private final String sizeName;

    private final boolean productInStock;
    private final boolean variationInStock;

    @Nullable
    private final String sellStartDate;
    @Nullable
    private final String sellEndDate;

    private final int price;
    private final int discountRate;

    /**
     * Starts false and becomes true only through setImage, at the same moment image is set.
     */
    private boolean imageLoaded;
    private Bitmap image;

    public Product(@NonNull String productId,
                   @Nullable String productName,
                   @Nullable Integer badgeType,
                   @Nullable String brandName,
                   @Nullable String imageUrl,
                   @Nullable List categories,
                   @Nullable List icons,
                   @Nullable List ics,
                   @Nullable List colorCodes,
                   @Nullable String variationId,
                   @Nullable List variations,
                   @Nullable String colorCode,
                   @Nullable String colorName,
                   @Nullable String sizeName,
                   boolean productInStock,
                   boolean variationInStock,
                   @Nullable String sellStartDate,
                   @Nullable String sellEndDate,
                   int price,
                   int discountRate) {
        Objects.requireNonNull(productId);

        this.productId = productId;
        this.productName = productName;

        this.badgeType = badgeType;
        this.brandName = brandName;
        this.imageUrl = imageUrl;
        this.categories = categories;
        this.icons = icons;
        this.ics = ics;
        this.colorCodes = colorCodes;
        this.variationId = variationId;
        this.variations = variations;
        this.colorCode = colorCode;
        this.colorName = colorName;
        this.sizeName = sizeName;
        this.productInStock = productInStock;
        this.variationInStock = variationInStock;
        this.sellStartDate = sellStartDate;
        this.sellEndDate = sellEndDate;
        this.price = price;
        this.discountRate = discountRate;

        imageLoaded = false;
        image = null;
    }

    /**
     * Skips elements that are not objects and entries that Category.parseDcyCategory rejects. It
     * returns null instead of an empty list when nothing is left, so a missing array and an
     * all-invalid array look the same to the caller.
     */
    private static @Nullable List parseCategories(@Nullable JSONArray categoryArray) {
        if (categoryArray == null) {
            return null;
        }
        List categories = new ArrayList<>();
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject categoryObj = categoryArray.optJSONObject(i);
            if (categoryObj == null) {
                continue;
            }
            Category category = Category.parseDcyCategory(categoryObj);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories.isEmpty() ? null : categories;
    }

    /**
     * Looks up each non-empty code string in the CategoryCatalog singleton and keeps that entry's
     * rgbCode, dropping codes the catalog does not know. Unlike the other helpers, it returns an
     * empty list rather than null when the array exists but nothing matched.
     */
    private static @Nullable List parseColorCodes(@Nullable JSONArray array) {
        if (array == null) {
            return null;
        }
        final CategoryCatalog categoryCatalog = CategoryCatalog.getInstance();
        List results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String colorCode = JsonUtils.optStringOrNull(array, i);
            if (colorCode == null || colorCode.isEmpty()) {
                continue;
            }
            CategoryCatalog.ColorEntry colorEntry = categoryCatalog.findColorByCode(colorCode);
            if (colorEntry == null) {
                continue;
            }
            results.add(colorEntry.rgbCode);
        }
        return results;
    }

    /**
     * Same filtering as parseCategories, but each entry goes through AvailabilityInfo.fromJson. It
     * returns null when no icon is left.
     */
    private static @Nullable List parseIcons(@Nullable JSONArray iconArray) {
        if (iconArray == null) {
            return null;
        }
        List icons = new ArrayList<>();
        for (int i = 0; i < iconArray.length(); i++) {
            JSONObject iconObj = iconArray.optJSONObject(i);
            if (iconObj == null) {
                continue;
            }
            AvailabilityInfo icon = AvailabilityInfo.fromJson(iconObj);
            if (icon != null) {
                icons.add(icon);
            }
        }
        return icons.isEmpty() ? null : icons;
    }

    /**
     * Returns null for a null object or a missing or empty product_id. Every other field is
     * optional and gets a default.
     */
    public static @Nullable Product fromJson(@Nullable JSONObject obj) {
        if (obj == null) {
            return null;
        }

        final String productId = JsonUtils.optStringOrNull(obj, "product_id");
        if (productId == null || productId.isEmpty()) {
            return null;
        }

        // pvw_view_product_name wins when it is non-empty. Otherwise product_name is used, and
        // that may itself be null.
        String productName = JsonUtils.optStringOrNull(obj, "pvw_view_product_name");
        if (productName == null || productName.isEmpty()) {
            productName = JsonUtils.optStringOrNull(obj, "product_name");
        }

        final Integer badgeType;
        // A missing key defaults to -1, so any negative value, whether read or defaulted, becomes
        // a null badgeType. Example: an absent key gives -1, so badgeType is null, and
        // getProductBadge then returns stringSuppressed.
        int badge = obj.optInt("pvw_display_suppress", -1);
        if (badge < 0) {
            badgeType = null;
        } else {
            badgeType = badge;
        }

        // Same fallback pattern as the name: brd_sub_name when it is non-empty, otherwise
        // brd_name.
        String brandName = JsonUtils.optStringOrNull(obj, "brd_sub_name");
        if (brandName == null || brandName.isEmpty()) {
            brandName = JsonUtils.optStringOrNull(obj, "brd_name");
        }

        final String imageUrl = JsonUtils.optStringOrNull(obj, "image_url");

        List categories = parseCategories(obj.optJSONArray("categories"));
        List icons = parseIcons(obj.optJSONArray("icons"));
        List ics = parseIcons(obj.optJSONArray("ics"));
        List colorCodes = parseColorCodes(obj.optJSONArray("prv_color_codes"));

        final String variationId = JsonUtils.optStringOrNull(obj, "variation_id");

        JSONArray variationArray = obj.optJSONArray("variations");
        // Always a non-null list, left empty when the array is missing. Null or empty ids in the
        // array are skipped.
        List variations = new ArrayList<>();
        if (variationArray != null) {
            for (int i = 0; i < variationArray.length(); i++) {
                String variationId2 = JsonUtils.optStringOrNull(variationArray, i);
                if (variationId2 == null || variationId2.isEmpty()) {
                    continue;
                }
                variations.add(variationId2);
            }
        }

        final String colorCode = JsonUtils.optStringOrNull(obj, "prv_color_code");
        final String colorName = JsonUtils.optStringOrNull(obj, "color_name");
        final String sizeName = JsonUtils.optStringOrNull(obj, "size_name");
        // Missing stock flags default to false, so the matching isProductOutOfStock or
        // isVariationOutOfStock then returns true.
        final boolean productInStock = obj.optBoolean("product_in_stock", false);
        final boolean variationInStock = obj.optBoolean("variation_in_stock", false);
        final String sellStartDate = JsonUtils.optStringOrNull(obj, "slp_sell_start_date");
        final String sellEndDate = JsonUtils.optStringOrNull(obj, "slp_sell_end_date");
        // A missing price or discount defaults to 0. A 0 discount makes getDiscountLabel return
        // null.
        final int price = obj.optInt("slp_sell_price", 0);
        final int discountRate = obj.optInt("slp_discount_rate", 0);


        return new Product(productId, productName, badgeType, brandName, imageUrl,
                categories, icons, ics, colorCodes, variationId, variations, colorCode, colorName, sizeName,
                productInStock, variationInStock,
                sellStartDate, sellEndDate, price, discountRate);
    }

    // Height of a 3:4 (width:height) image for the given width.
    public static int calculateHeight(int width) {
        // Multiplies before dividing, so the result is truncated only once: width 300 gives 400,
        // and width 100 gives 133. Widths above a quarter of Integer.MAX_VALUE overflow in the
        // multiplication.
        return width * 4 / 3;
    }

    public void setImage(@NonNull Bitmap image) {
        // A null bitmap throws NullPointerException here, so once isImageLoaded is true, getImage
        // returns a non-null value.
        Objects.requireNonNull(image);
        this.image = image;
        this.imageLoaded = true;
    }

    public @Nullable Bitmap getImage() {
        return image;
    }

    public @Nullable String getBrandName() {
        return brandName;
    }

    /**
     * Checks in a fixed order. It returns suppressed unless badgeType is exactly 0, then coming
     * soon if any icon says so, then out of stock based on productInStock. Example: badgeType 0
     * with a coming-soon icon and productInStock false gives stringComingSoon, because coming soon
     * is checked first. A null result means no badge.
     */
    public @Nullable Integer getProductBadge() {
        if (badgeType == null || badgeType != 0) {
            return StringRes.stringSuppressed;
        }

        if (hasSpecialIcon()) {
            return StringRes.stringComingSoon;
        }

        if (isProductOutOfStock()) {
            return StringRes.stringOutOfStock;
        }

        return null;
    }

    public @Nullable List getColorCodes() {
        return colorCodes;
    }

    /**
     * Colour "Red" with size "M" gives "Red / M". Only a size gives "M", and when both are null or
     * empty the result is "".
     */
    public @NonNull String getColorAndSizeName() {
        String result = "";
        if (colorName != null && !colorName.isEmpty()) {
            result = colorName;
        }

        if (sizeName != null && !sizeName.isEmpty()) {
            if (!result.isEmpty()) {
                result = String.format(Locale.US, "%s / %s", result, sizeName);
            } else {
                result = sizeName;
            }
        }

        return result;
    }

    public @Nullable Integer getBadgeType() {
        return badgeType;
    }

    public @Nullable String getImageUrl() {
        return imageUrl;
    }

    // Thumbnail variant of the image, served with a "-240" suffix.
    public @Nullable String getThumbnailUrl() {
        if (imageUrl == null) {
            return null;
        }

        // String.replace changes every occurrence of ".jpg", not just the extension. Example:
        // "img/p1.jpg" becomes "img/p1-240.jpg". A URL without ".jpg" comes back unchanged.
        return imageUrl.replace(".jpg", "-240.jpg");
    }

    public @NonNull String getProductId() {
        return productId;
    }

    public @Nullable String getProductName() {
        return productName;
    }

    /**
     * Builds a new list holding each icon's getText, in icon order, so callers can change it
     * without touching icons.
     */
    public @Nullable List getIconNames() {
        if (icons == null) {
            return null;
        }

        List result = new ArrayList<>();
        Iterator it = icons.iterator();
        while (it.hasNext()) {
            result.add(((AvailabilityInfo) it.next()).getText());
        }
        return result;
    }

    public @Nullable List getIcsList() {
        return ics;
    }

    public @Nullable String getDiscountLabel() {
        if (discountRate <= 0) {
            return null;
        }

        // A rate of 15 gives "15%OFF". The doubled percent sign prints a literal "%".
        return String.format(Locale.US, "%d%%OFF", discountRate);
    }

    public @Nullable String getPriceLabel() {
        // Under Locale.US, the comma flag groups thousands with commas, and width 3 pads short
        // numbers with leading spaces. Example: 1500 gives "1,500円", and 5 gives "  5円".
        return String.format(Locale.US, "%,3d円", price);
    }

    /**
     * Same priority as getProductBadge, except the stock step checks variationInStock instead of
     * productInStock.
     */
    public @Nullable Integer getVariationBadge() {
        if (badgeType != null && badgeType == 0) {
            if (hasSpecialIcon()) {
                return StringRes.stringComingSoon;
            }

            if (isVariationOutOfStock()) {
                return StringRes.stringOutOfStock;
            }

            return null;
        }

        return StringRes.stringSuppressed;
    }

    public @Nullable String getVariationId() {
        return variationId;
    }

    public @Nullable List getVariations() {
        return variations;
    }

    /**
     * Returns true as soon as any entry in icons reports isComingSoon, and false when icons is
     * null. The ics list is not checked.
     */
    public boolean hasSpecialIcon() {
        if (icons == null) {
            return false;
        }

        Iterator it = icons.iterator();
        while (it.hasNext()) {
            AvailabilityInfo availabilityInfo = (AvailabilityInfo) it.next();
            if (availabilityInfo.isComingSoon()) {
                return true;
            }
        }
        return false;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public boolean isProductOutOfStock() {
        return !productInStock;
    }

    public boolean isVariationOutOfStock() {
        return !variationInStock;
    }
}
