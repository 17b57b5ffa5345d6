/*
 * Wraps a product and its price and point result as the content row of the detail list, and turns
 * them into display values for its view holder. Most size-specific getters read only the first
 * size of the first colour variation. getAttributeMap walks the unique items instead, and
 * getReleaseDateText walks every colour and size. Price and discount texts use only the first SKU,
 * while point texts read whole-result values, and all are built as Spannable strings with size,
 * strikethrough and colour spans. The expanded flag is the only mutable state and starts true.
 */
package app.product.detail;

import app.common.DateUtils;
import app.common.HtmlUtils;
import app.config.BrandRegistry;
import app.config.StringRes;
import app.device.FlagStore;
import app.product.AvailabilityInfo;
import app.product.Category;
import app.product.ColorVariant;
import app.product.Product2;
import app.product.ProductVariant;
import app.product.SkuItem;
import app.product.SkuStatusResult;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ProductDetailContent extends ProductDetailViewItem {
    private final Product2 product;
    private final SkuStatusResult priceInfo;
    private final Boolean hasStock;
    private final Boolean hasSale;
    private final Integer limit;
    private final List extras;
    private Boolean expanded;

    /**
     * Product and price info throw NullPointerException when null; the other arguments may be null
     * and are handed back as given.
     */
    ProductDetailContent(Product2 product, SkuStatusResult priceInfo, Boolean hasStock, Boolean hasSale, Integer limit, List extras) {
        Objects.requireNonNull(product);
        Objects.requireNonNull(priceInfo);
        this.product = product;
        this.priceInfo = priceInfo;
        this.hasStock = hasStock;
        this.hasSale = hasSale;
        this.limit = limit;
        this.extras = extras;
        this.expanded = true;
    }

    public Boolean getHasSale() {
        return hasSale;
    }

    public Boolean getHasStock() {
        return hasStock;
    }

    /**
     * Keys of the first variant's measurements, or null when there is no variant or its
     * measurements are null or empty.
     */
    public Set getAttributeNames() {
        ProductVariant var = getFirstVariant();
        if (var == null) {
            return null;
        }
        Map measurements = var.getMeasurements();
        if (measurements == null || measurements.isEmpty()) {
            return null;
        }
        return measurements.keySet();
    }

    /**
     * Maps each unique item's size name to its measurements, in getUniqueItems order. Items with a
     * null or empty name, or with no measurements, are skipped. A repeated name overwrites the
     * earlier value but keeps its first position, and null is returned when nothing is kept.
     */
    public Map getAttributeMap() {
        List variants = product.getUniqueItems();
        if (variants.isEmpty()) {
            return null;
        }
        Map map = new LinkedHashMap();
        for (ProductVariant var : (List<ProductVariant>) variants) {
            String measureLabel = var.getSizeName();
            if (measureLabel == null || measureLabel.isEmpty()) {
                continue;
            }
            Map measurements = var.getMeasurements();
            if (measurements == null || measurements.isEmpty()) {
                continue;
            }
            map.put(measureLabel, measurements);
        }
        if (map.isEmpty()) {
            return null;
        }
        return map;
    }

    /**
     * First size of the first colour in getVariations, or null if either list is null or empty;
     * the single-variant getters return null in that case.
     */
    private ProductVariant getFirstVariant() {
        List variations = product.getVariations();
        if (variations == null || variations.isEmpty()) {
            return null;
        }
        ColorVariant color = (ColorVariant) variations.get(0);
        List sizes = color.getSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        ProductVariant size = (ProductVariant) sizes.get(0);
        return size;
    }

    public String getVariantId() {
        ProductVariant var = getFirstVariant();
        if (var == null) {
            return null;
        }
        return var.getCountryOrigin();
    }

    /**
     * Needs a non-zero basic price and a positive applied price below it: basic 5000 with applied
     * 4000 gives true, while applied 0 or 5000 gives false.
     */
    boolean hasDiscount() {
        List skus = priceInfo.getSkus();
        if (skus == null || skus.isEmpty()) {
            return false;
        }
        SkuItem sku = (SkuItem) priceInfo.getSkus().get(0);
        int basicPrice = sku.getBasicPrice();
        if (basicPrice == 0) {
            return false;
        }
        int applied = sku.getAppliedPrice();
        return applied > 0 && basicPrice > applied;
    }

    boolean isFavorite() {
        String code = product.getProductId();
        FlagStore store = FlagStore.getInstance();
        return store.hasPrefix(code);
    }

    @Override
    ProductDetailViewType getDetailViewType() {
        return ProductDetailViewType.CONTENT;
    }

    public Boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public String getProductName() {
        return product.getBrandName();
    }

    Spannable getPointsText() {
        return formatPoints(priceInfo.getCampaignPointRsrvInt());
    }

    /**
     * Positive points become the number with grouping commas, padded to at least three characters,
     * plus the suffix, and only the number is enlarged 1.5x: 1200 gives "1,200ポイント獲得" and 5 gives
     * "  5ポイント獲得". Zero or negative gives an enlarged "-".
     */
    private Spannable formatPoints(int points) {
        SpannableStringBuilder string = new SpannableStringBuilder();
        if (points > 0) {
            string.append(String.format(Locale.US, "%,3d", points));
            int length = string.length();
            string.append("ポイント獲得");
            RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
            string.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            string.append("-");
            int length = string.length();
            RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
            string.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    Spannable getBasePointsText() {
        return formatPoints(priceInfo.getCampaignPointInt());
    }

    public String getBrand() {
        Category cate = product.getCategory();
        if (cate == null) {
            return null;
        }
        return cate.getId();
    }

    /**
     * Parent category name alone, or "parent ＞ child" when a child category exists; null without a
     * parent category.
     */
    public String getBrandLabel() {
        Category cate = product.getCategory();
        if (cate == null) {
            return null;
        }
        String label1 = cate.getName();
        Category child = product.getCategoryChild();
        if (child == null) {
            return label1;
        }
        String label2 = child.getName();
        return String.format(Locale.US, "%s ＞ %s", label1, label2);
    }

    /**
     * Compares against BrandRegistry's last check time, not the device clock. Sizes are scanned in
     * colour then size order, and the first date later than that time wins. Within each size, the
     * reserve start is checked before the sell start. Returns null when no date is later.
     */
    String getReleaseDateText() {
        List colors = product.getVariations();
        if (colors == null || colors.isEmpty()) {
            return null;
        }
        Date now = BrandRegistry.getInstance().getLastCheckTime();
        Iterator iter = colors.iterator();
        while (iter.hasNext()) {
            ColorVariant color = (ColorVariant) iter.next();
            List sizes = color.getSizes();
            if (sizes == null) {
                continue;
            }
            Iterator sizeIter = sizes.iterator();
            while (sizeIter.hasNext()) {
                ProductVariant size = (ProductVariant) sizeIter.next();
                Date reserveDate = size.getReserveStartDate();
                if (reserveDate != null && reserveDate.after(now)) {
                    return DateUtils.formatDate(reserveDate, "予約開始日時：yyyy年MM月dd日 HH:mm");
                }
                Date sellDate = size.getSellStartDate();
                if (sellDate != null && sellDate.after(now)) {
                    return DateUtils.formatDate(sellDate, "販売開始日時：yyyy年MM月dd日 HH:mm");
                }
            }
        }
        return null;
    }

    /**
     * The special icon takes precedence over the out-of-stock label; null means no icon.
     */
    Integer getIconRes() {
        if (product.hasSpecialIcon()) {
            return StringRes.specialIconLabel;
        }
        List skus = priceInfo.getSkus();
        if (product.isOutOfStock(skus)) {
            return StringRes.outOfStockLabel;
        }
        return null;
    }

    public Spanned getDescription() {
        String comment = product.getComment();
        if (comment == null) {
            return null;
        }
        return HtmlUtils.fromHtml(comment);
    }

    public Integer getLimit() {
        return this.limit;
    }

    public String getVariantName() {
        ProductVariant var = getFirstVariant();
        if (var == null) {
            return null;
        }
        return var.getWeight();
    }

    /**
     * The int cast truncates toward zero: basic 5000 with applied 4000 gives 100 - 80, so "
     * 20%OFF", and basic 3000 with applied 2000 gives 100 - 66.67, so " 33%OFF". Applied equal to
     * basic yields " 0%OFF".
     */
    String getDiscountText() {
        List skus = priceInfo.getSkus();
        if (skus == null || skus.isEmpty()) {
            return null;
        }
        SkuItem sku = (SkuItem) priceInfo.getSkus().get(0);
        int basicPrice = sku.getBasicPrice();
        if (basicPrice == 0) {
            return null;
        }
        int discount = (int)(100.0 - sku.getAppliedPrice() * 100.0 / basicPrice);
        String text = String.format(Locale.US, " %d%%OFF", discount);
        if (sku.isMemberRankApplied()) {
            text += " 会員価格";
        }
        return text;
    }

    public String getSizeName() {
        ProductVariant var = getFirstVariant();
        if (var == null) {
            return null;
        }
        return var.getMaterial();
    }

    public String getColorName() {
        ProductVariant var = getFirstVariant();
        if (var == null) {
            return null;
        }
        return var.getMeasureText();
    }

    public List getExtras() {
        return extras;
    }

    Spannable getPrimaryPointsText() {
        return formatPoints(priceInfo.getPointInt());
    }

    Spannable getSecondaryPointsText() {
        return formatPoints(priceInfo.getPointRsrvInt());
    }

    /**
     * Uses the same discount test as hasDiscount. For basic 5000 and applied 4000 the text is
     * "5,000円 → 4,000円(税込) ": the old price is struck through, one colour span covers the old
     * price and arrow, and the enlarged new price shares a second colour span with the tax suffix.
     * Without a discount it is "5,000円(税込)" with only the number enlarged.
     */
    Spannable getPriceLabel() {
        List skuList = priceInfo.getSkus();
        if (skuList == null || skuList.isEmpty()) {
            return null;
        }
        SkuItem sku = (SkuItem) priceInfo.getSkus().get(0);
        int basicPrice = sku.getBasicPrice();
        if (basicPrice == 0) {
            return null;
        }
        int applied = sku.getAppliedPrice();
        boolean hasDiscount = applied > 0 && basicPrice > applied;
        SpannableStringBuilder string = new SpannableStringBuilder();
        if (hasDiscount) {
            string.append(String.format(Locale.US, "%,3d円", basicPrice));
            int length = string.length();
            string.setSpan(new StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append(" → ");
            int charStart = string.length();
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#c4c4c4")), 0, charStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append(String.format(Locale.US, "%,3d", applied));
            int priceEnd = string.length();
            string.setSpan(new RelativeSizeSpan(1.5f), charStart, priceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append("円(税込) ");
            int taxEnd = string.length();
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")), charStart, taxEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            string.append(String.format(Locale.US, "%,3d", basicPrice));
            int taxPosition = string.length();
            string.append("円(税込)");
            RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
            string.setSpan(span, 0, taxPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    public Product2 getProduct() {
        return product;
    }

    /**
     * Removes one leading "M" from the product ID, so "M12345" becomes "12345" and "12M" is
     * unchanged.
     */
    public String getCode() {
        String code = product.getProductId();
        return code.replaceFirst("^M", "");
    }

    public String getProductId() {
        return product.getProductName();
    }

    /**
     * Collects each icon's text in order; null when the icon list is null, and an empty list when
     * it is empty.
     */
    List getImageUrls() {
        List icons = product.getIcons();
        List images = null;
        if (icons == null) {
            return null;
        }
        images = new ArrayList();
        for (Iterator iter = icons.iterator(); iter.hasNext();) {
            AvailabilityInfo icon = (AvailabilityInfo) iter.next();
            images.add(icon.getText());
        }
        return images;
    }

    SkuStatusResult getPriceInfo() {
        return priceInfo;
    }
}
