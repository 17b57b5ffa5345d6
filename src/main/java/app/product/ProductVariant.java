/*
 * Holds one size variation of a colour, built by fromJson from a size_list entry: ids, size names,
 * prices, sale dates kept as raw strings, sell class, measurements and purchase limits. The date
 * getters parse the stored strings on every call through DateUtils.parseDefault. getSaleStatus and
 * getDeliveryDate combine this variant with a SKU list, pairing them by variation id, and
 * getSaleStatus also compares the dates against BrandRegistry's last check. MEASUREMENT_LABELS
 * sets both which measurement keys are read and the display label for each.
 */
package app.product;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.StockStatus;
import app.config.BrandRegistry;

public class ProductVariant implements Serializable
{
	public Integer getCartLimit() { return cartLimit; }
	public Boolean getHoldAccept() { return holdAccept; }
	public String getCountryOrigin() { return countryOrigin; }
	public String getMaterial() { return material; }
	public String getMeasureText() { return measureText; }
	public String getWeight() { return weight; }
	public Date getReserveStartDate() { return DateUtils.parseDefault(reserveStartDate); }
	public String getSellClass() { return sellClass; }
	public int getSellPrice() { return sellPrice; }
	public Date getSellStartDate() { return DateUtils.parseDefault(sellStartDate); }

	/**
	 * Returns the shipping plan date of the matching SKU, or this variant's own one.
	 */
	public Date getDeliveryDate(List<SkuItem> aliaskuItems) {
		// aliaskuItems must be non-null. The first SKU with an equal variation id decides, and its
		// shipping plan date is returned even when that date is null. This variant's own date is
		// parsed only when no SKU matches. If this variant's variationId is null, no SKU ever
		// matches.
		for (SkuItem skuItem : aliaskuItems) {
			String variationId = skuItem.getVariationId();
			if (variationId != null && variationId.equals(this.variationId)) {
				return skuItem.getShippingPlanDate();
			}
		}
		return DateUtils.parseDefault(shippingPlanDate);
	}
	public String getSizeCode() { return sizeCode; }
	public String getSizeName() { return sizeName; }
	public Map getMeasurements() { return measurements; }
	public String getVariationId() { return variationId; }

	/**
	 * @param aliaskuItems list of {@link SkuItem}
	 * @return sale status of this variant
	 */
	public StockStatus getSaleStatus(List aliaskuItems) {
		String sellClass = this.getSellClass();
		// A sell-class mismatch outranks all date checks. If this variant and any SKU with the
		// same variation id both have non-empty sell classes that differ, the result is
		// ARATANA_SELL_CLASS_UNMATCH. An empty class on either side skips the comparison.
		if (sellClass != null && !sellClass.isEmpty()) {
			for (SkuItem skuItem : (List<SkuItem>) aliaskuItems) {
				String variationId = skuItem.getVariationId();
				if (variationId != null && variationId.equals(this.variationId)) {
					String cartItemSellClass = skuItem.getSellClass();
					if (cartItemSellClass != null
						&& !cartItemSellClass.isEmpty()) {
						if (!sellClass.equals(cartItemSellClass)) {
							return StockStatus.ARATANA_SELL_CLASS_UNMATCH;
						}
					}
				}
			}
		}
		BrandRegistry brandRegistry = BrandRegistry.getInstance();
		Date reserveStart = getReserveStartDate();
		Date sellStart = getSellStartDate();
		Date sellEnd = getSellEndDate();
		// && binds tighter than ||, so NEAR_SALE results when either holds: a reserve start exists
		// and isAfterLastCheck, or there is no reserve start while a sell start exists and
		// isAfterLastCheck.
		if (reserveStart != null && brandRegistry.isAfterLastCheck(reserveStart) || reserveStart == null && sellStart != null && brandRegistry
			.isAfterLastCheck(sellStart)) {
			return StockStatus.NEAR_SALE;
		} else if (reserveStart != null && brandRegistry.isNotAfterLastCheck(reserveStart) && sellStart != null && brandRegistry
			.isAfterLastCheck(sellStart)) {
			// RESERVE needs both dates: the reserve start is not after the last check, while the
			// sell start still is.
			return StockStatus.RESERVE;
		} else if (sellStart != null && brandRegistry.isNotAfterLastCheck(sellStart) && sellEnd != null && brandRegistry
			.isAfterLastCheck(sellEnd)) {
			// SALE needs a sell start that is not after the last check and a sell end that is
			// after it.
			return StockStatus.SALE;
		} else {
			// This is reached whenever a needed date is missing. For example, all three dates null
			// fail every branch above, and so does a past sell start with no sell end; both give
			// SOLD_OUT.
			return StockStatus.SOLD_OUT;
		}
	}


	public boolean isOutOfStock() {
		String sellClass = this.sellClass;
		// The sell class must match exactly, including case, and null or empty gives false.
		// isOnSale and isUsual follow the same rule, so at most one of the three is true.
		return sellClass != null && !sellClass.isEmpty() ? this.sellClass.equals("n_out") : false;
	}

	public boolean isOnSale() {
		String sellClass = this.sellClass;
		return sellClass != null && !sellClass.isEmpty() ? this.sellClass.equals("n_sale") : false;
	}

	public boolean isUsual() {
		String sellClass = this.sellClass;
		return sellClass != null && !sellClass.isEmpty() ? this.sellClass.equals("n_usual") : false;
	}

	private final String variationId;
	private final String sizeCode;
	private final String sizeName;
	private final int basePrice;
	/**
	 * Dates are kept as raw JSON strings, and each date getter parses them again through
	 * DateUtils.parseDefault.
	 */
	private final String reserveStartDate;
	private final String sellStartDate;
	private final String sellEndDate;
	private final int sellPrice;
	private final int discountRate;
	private final String shippingPlanDate;
	private final String comment;
	private final String sellClass;
	/**
	 * Keyed by JSON field name, not by display label; labels come from labelFor. Null when no
	 * measurement was present.
	 */
	private final Map measurements;
	private final String weight;
	private final String material;
	private final String countryOrigin;
	private final String measureText;
	private final Boolean holdAccept;
	private final Integer cartLimit;

	/**
	 * LinkedHashMap keeps insertion order, so parseMeasurements fills its result in the order of
	 * the puts below, and anything iterating that result sees the same order.
	 */
	private static final Map MEASUREMENT_LABELS;

	static {
		//noinspection JavaDoubleBraceInitialization
		MEASUREMENT_LABELS = new LinkedHashMap() {
			{
				put("prv_kyoui", "バスト");
				put("prv_ki_take", "着丈");
				put("prv_mi_take", "身丈");
				put("prv_sode_take", "袖丈");
				put("prv_yuki_take", "裄丈");
				put("prv_shoulder_width", "肩幅");
				put("prv_waist_size", "ウエスト");
				put("prv_hip_size", "ヒップ");
				put("prv_whole_length", "総丈");
				put("prv_matagami", "股上");
				put("prv_matashita", "股下");
				put("prv_watari", "わたり周り");
				put("prv_tate", "たて");
				put("prv_yoko", "よこ");
				put("prv_machi", "マチ");
				put("prv_sole", "ソール");
				put("prv_heel", "ヒール");
				put("prv_height", "高さ");
				put("prv_all_length", "全長");
				put("prv_boot_opening", "筒周り");
				put("prv_width", "幅");
				put("prv_head_size", "ひざ周り");
				put("prv_neck", "ネック周り");
				put("prv_brim", "前下がり");
				put("prv_wrist", "裾幅");
				put("prv_tsuru", "持ち手");
				put("prv_volume", "袖ぐり");
				put("prv_ingredient", "その他");
			}
		};
	}

	/**
	 * Main constructor.
	 */
	public ProductVariant(
		final String variationId,
		final String sizeCode,
		final String sizeName,
		final int basePrice,
		final String reserveStartDate,
		final String sellStartDate,
		final String sellEndDate,
		final int sellPrice,
		final int discountRate,
		final String shippingPlanDate,
		final String comment,
		final String sellClass,
		final Map measurements,
		final String weight,
		final String material,
		final String countryOrigin,
		final String measureText,
		final Boolean holdAccept,
		final Integer cartLimit) {
		this.variationId = variationId;
		this.sizeCode = sizeCode;
		this.sizeName = sizeName;
		this.basePrice = basePrice;
		this.reserveStartDate = reserveStartDate;
		this.sellStartDate = sellStartDate;
		this.sellEndDate = sellEndDate;
		this.sellPrice = sellPrice;
		this.discountRate = discountRate;
		this.shippingPlanDate = shippingPlanDate;
		this.comment = comment;
		this.sellClass = sellClass;
		this.measurements = measurements;
		this.weight = weight;
		this.material = material;
		this.countryOrigin = countryOrigin;
		this.measureText = measureText;
		this.holdAccept = holdAccept;
		this.cartLimit = cartLimit;
	}

	// --- Private static factory helpers -----------------------------------

	/**
	 * Parses all measurement fields from a JSON object, keeping only non-empty values.
	 * Returns null if no measurements are present.
	 */
	private static Map parseMeasurements(final JSONObject json) {
		final Map result = new LinkedHashMap();
		// Only keys listed in MEASUREMENT_LABELS are read; other JSON fields are ignored, and
		// empty strings are dropped just like missing ones.
		for (final Object entryObj : MEASUREMENT_LABELS.entrySet()) {
			final Map.Entry entry = (Map.Entry) entryObj;
			final String key = (String) entry.getKey();
			final String value = JsonUtils.optStringOrNull(json, key);
			if (value != null && !value.isEmpty()) {
				result.put(key, value);
			}
		}

		// Return null if empty, otherwise return the map
		return result.isEmpty() ? null : result;
	}

	/**
	 * Creates a {@link ProductVariant} from a JSON object containing SKU/size data
	 * (e.g. item of {@code size_list}).
	 *
	 * @param json source JSON object
	 * @return constructed instance
	 */
	public static ProductVariant fromJson(final JSONObject json) {
		final String pvVariationId = JsonUtils.optStringOrNull(json, "variation_id");
		final String pvSizeCode = JsonUtils.optStringOrNull(json, "size_code");
		final String pvSizeName = JsonUtils.optStringOrNull(json, "size_name");
		// optInt returns the default 0 for a missing or non-numeric value, so for the prices and
		// the rate, 0 means either absent or an explicit zero.
		final int pvBasePrice = json.optInt("base_price", 0);
		final String pvReserveStartDate = JsonUtils.optStringOrNull(json, "reserve_start_date");
		final String pvSellStartDate = JsonUtils.optStringOrNull(json, "sell_start_date");
		final String pvSellEndDate = JsonUtils.optStringOrNull(json, "sell_end_date");
		final int pvSellPrice = json.optInt("sell_price", 0);
		final int pvDiscountRate = json.optInt("discount_rate", 0);
		final String pvShippingPlanDate = JsonUtils.optStringOrNull(json, "shipping_plan_date");
		final String pvComment = JsonUtils.optStringOrNull(json, "comment");
		final String pvSellClass = JsonUtils.optStringOrNull(json, "slp_sell_class");
		final Map pvMeasurements = ProductVariant.parseMeasurements(json);
		final String pvWeight = JsonUtils.optStringOrNull(json, "prv_weight");
		final String pvMaterial = JsonUtils.optStringOrNull(json, "prv_material");
		final String pvCountryOrigin = JsonUtils.optStringOrNull(json, "prv_country_origin");
		final String pvMeasureText = JsonUtils.optStringOrNull(json, "prv_measure_text");
		// optBoolean defaults to false, so holdAccept from fromJson is never null despite its
		// Boolean type. Likewise, optInt makes cartLimit 0 rather than null when the field is
		// missing.
		final Boolean pvHoldAccept = json.optBoolean("pvd_hold_accept_flg");
		final Integer pvCartLimit = (Integer) json.optInt("pvd_cart_limit");
		return new ProductVariant(
			pvVariationId,
			pvSizeCode,
			pvSizeName,
			pvBasePrice,
			pvReserveStartDate,
			pvSellStartDate,
			pvSellEndDate,
			pvSellPrice,
			pvDiscountRate,
			pvShippingPlanDate,
			pvComment,
			pvSellClass,
			pvMeasurements,
			pvWeight,
			pvMaterial,
			pvCountryOrigin,
			pvMeasureText,
			pvHoldAccept,
			pvCartLimit);
	}

	// --- Getters ----------------------------------------------------------

	/**
	 * Returns the sell end date of this variant.
	 */
	private Date getSellEndDate() {
		return DateUtils.parseDefault(sellEndDate);
	}

	/**
	 * Returns the display label for a given measurement key, or null if unknown.
	 */
	public static String labelFor(final String key) {
		// Returns null for a key not in the table, such as prv_weight, which fromJson reads
		// separately.
		return (String) MEASUREMENT_LABELS.get(key);
	}
}
