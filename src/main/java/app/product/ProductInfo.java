/*
 * Parses one product list entry from JSON into an immutable record of ids, names, image URL, sell
 * price, discount rate and icon entries, plus a mutable thumbnail slot. fromJson returns null for
 * entries lacking required fields or with a zero price, so an instance from fromJson has a
 * non-empty id, name, brand id, brand name and image URL and a nonzero price. The display getters
 * format price and discount for yen output, and setBitmap later fills the thumbnail that callers
 * read through getBitmap and isBitmapLoaded.
 */
package app.product;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product list item with brand, price, discount and icons.
 ***/
import app.common.JsonUtils;

public class ProductInfo
{
	private final String productId;
	private final String amsProductId;
	private final String productName;
	private final String brandId;
	private final String brandName;
	private final String brandSubId;
	private final String brandSubName;
	private final String imageUrl;
	private final Integer sellPrice;
	private final Integer discountRate;
	private final List icons;
	/**
	 * Null until setBitmap runs; bitmapLoaded becomes true in that same call, and nothing here
	 * resets either field.
	 */
	private Bitmap bitmap;
	private boolean bitmapLoaded;

	/**
	 * Main constructor.
	 */
	public ProductInfo(
			final String productId,
			final String amsProductId,
			final String productName,
			final String brandId,
			final String brandName,
			final String brandSubId,
			final String brandSubName,
			final String imageUrl,
			final Integer sellPrice,
			final Integer discountRate,
			final List icons) {
		this.productId = productId;
		this.amsProductId = amsProductId;
		this.productName = productName;
		this.brandId = brandId;
		this.brandName = brandName;
		this.brandSubId = brandSubId;
		this.brandSubName = brandSubName;
		this.imageUrl = imageUrl;
		this.sellPrice = sellPrice;
		this.discountRate = discountRate;
		this.icons = icons;
	}

	/**
	 * Creates a {@link ProductInfo} from a JSON object.
	 * Returns null if a required field is missing or the sell price is 0.
	 *
	 * @param json source JSON object
	 * @return constructed instance
	 */
	public static ProductInfo fromJson(final JSONObject json) {
		if (json == null) {
			return null;
		}
		final String productId = JsonUtils.optStringOrNull(json, "product_id");
		if (productId == null || productId.isEmpty()) return null;
		final String amsProductId = JsonUtils.optStringOrNull(json, "ams_product_id");
		final String productName = JsonUtils.optStringOrNull(json, "pvw_view_product_name");
		if (productName == null || productName.isEmpty()) return null;
		final String brandId = JsonUtils.optStringOrNull(json, "brd_id");
		if (brandId == null || brandId.isEmpty()) return null;
		final String brandName = JsonUtils.optStringOrNull(json, "brd_name");
		if (brandName == null || brandName.isEmpty()) return null;
		final String brandSubId = JsonUtils.optStringOrNull(json, "brd_sub_id");
		final String brandSubName = JsonUtils.optStringOrNull(json, "brd_sub_name");
		final String imageUrl = JsonUtils.optStringOrNull(json, "image_url");
		if (imageUrl == null || imageUrl.isEmpty()) return null;
		// optInt yields 0 for a missing or non-numeric field, so a missing price and an explicit 0
		// both cause the entry to be rejected.
		final int sellPrice = json.optInt("slp_sell_price");
		if (sellPrice == 0) {
			return null;
		}
		// A missing rate becomes 0, which getDiscountLabel treats as no discount.
		final Integer discountRate = (Integer) json.optInt("slp_discount_rate");
		final List icons = new ArrayList();
		final JSONArray iconsJson = json.optJSONArray("icons");
		if (iconsJson != null) {
			// Array items that are not objects, and icons for which AvailabilityInfo.fromJson
			// returns null, are skipped. The list then holds only parsed icons and may be empty,
			// but fromJson never leaves it null.
			for (int i = 0; i < iconsJson.length(); ++i) {
				final JSONObject iconJson = iconsJson.optJSONObject(i);
				if (iconJson != null) {
					final AvailabilityInfo icon = AvailabilityInfo.fromJson(iconJson);
					if (icon != null) {
						icons.add(icon);
					}
				}
			}
		}
		return new ProductInfo(
			productId,
			amsProductId,
			productName,
			brandId,
			brandName,
			brandSubId,
			brandSubName,
			imageUrl,
			sellPrice,
			discountRate,
			icons);
	}

	public String getAmsProductId() {
		return amsProductId;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public String getBrandName()
	{
		return brandName;
	}

	/**
	 * Returns the text of each icon.
	 */
	public List getIconUrls() {
		final List list = new ArrayList();
		// Each stored icon is cast to AvailabilityInfo. fromJson fills the list with that type,
		// and a list passed to the public constructor must hold the same type.
		for (final Object iconObj : this.icons) {
			AvailabilityInfo info = (AvailabilityInfo) iconObj;
			list.add(info.getText());
		}

		return list;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	/** 例: "30%OFF"。割引率が 0 以下なら null */
	public String getDiscountLabel() {
		// Unboxes discountRate, so this needs a non-null rate. A rate of 30 gives "30%OFF"; a rate
		// of 0 or below gives null.
		return this.discountRate > 0 ? String.format(Locale.US, "%d%%OFF", (int) this.discountRate)
			: null;
	}

	public String getSellPriceText() {
		// The comma flag groups thousands, and 3 is only a minimum width: 12345 gives "12,345円"
		// and 5 gives "  5円".
		return String.format(Locale.US, "%,3d円", this.sellPrice);
	}

	public boolean isBitmapLoaded() {
		return bitmapLoaded;
	}

	/**
	 * Stores the decoded product thumbnail bitmap.
	 *
	 * @param bitmap bitmap to store
	 * @throws NullPointerException if {@code bitmap} is null
	 */
	public void setBitmap(final Bitmap bitmap) {
		// Rejecting null ensures bitmapLoaded is true only while a bitmap is actually stored.
		Objects.requireNonNull(bitmap);
		this.bitmap = bitmap;
		this.bitmapLoaded = true;
	}
}
