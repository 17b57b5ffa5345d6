/*
 * Mutable, Serializable record for one sales entry, filled field by field through setters and read
 * back through getters. The only setter that does more than assign is setDate, which also splits
 * the date into year, month and day strings. getDisplayName chooses between the preferred name and
 * the plain name.
 */
package app.product;

import android.text.TextUtils;

import java.io.Serializable;

public class SalesItem implements Serializable {
    private String brand;
    private String category;
    /**
     * year, month and day are written only by setDate, so they stay null until it is called and
     * always match the last date set.
     */
    private String date;
    private String day;
    private String month;
    private String year;
    private String title;
    private String code;
    private String imageUrl;
    private String status;
    private String name;
    private String sizeName;
    private String colorName;
    /**
     * Has no getter of its own and is read only through getDisplayName, where it takes priority
     * over name.
     */
    private String preferredName;
    private String description;
    private String productId;
    /**
     * Stored as text exactly as it is given, with no parsing or formatting.
     */
    private String price;
    private String variant;
    private String note;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // The date is split as yyyyMMdd.
    public void setDate(String date) {
        // Splits by fixed position: "12345678" gives year "1234", month "56" and day "78". Input
        // shorter than 8 characters throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException. Characters after the eighth are kept in date but ignored in the
        // parts.
        this.date = date;
        this.year = date.substring(0, 4);
        this.month = date.substring(4, 6);
        this.day = date.substring(6, 8);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setPreferredName(String name) {
        this.preferredName = name;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getCategory() {
        return this.category;
    }

    public String getDate() {
        return this.date;
    }

    public String getDay() {
        return this.day;
    }

    public String getMonth() {
        return this.month;
    }

    public String getYear() {
        return this.year;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCode() {
        return this.code;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getStatus() {
        return this.status;
    }

    public String getName() {
        return this.name;
    }

    public String getSizeName() {
        return this.sizeName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getPrice() {
        return this.price;
    }

    public String getVariant() {
        return this.variant;
    }

    public String getColorName() {
        return this.colorName;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty preferredName falls through to name.
     * The result is null when both are empty.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.preferredName)) {
            return this.preferredName;
        }
        if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        }
        return null;
    }

    public String getNote() {
        return this.note;
    }
}
