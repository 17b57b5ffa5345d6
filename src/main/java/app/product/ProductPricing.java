/*
 * Derives display values for one product from two sources. A Product2 supplies the brand,
 * category, main image and colour variants, and a SkuStatusResult's SKU list supplies prices and
 * stock. Price methods read only the first SKU in that list. Stock and lookup methods walk from
 * colour to size to SKU, matching sizes to SKUs by variation id. getCartItems and getColors
 * substitute empty lists for null, so the loops here need no null checks.
 */
package app.product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductPricing
{
	protected final Product2 product;
	protected final SkuStatusResult cart;

	public ProductPricing(Product2 product, SkuStatusResult cart) {
		this.product = product;
		this.cart = cart;
	}

	/**
	 * The retail price before any discounts
	 **/
	private Integer getListPrice()
	{
		// With no SKUs this returns 0 rather than null.
		SkuItem cartItem = getFirstItem();
		if (cartItem == null) return 0;
		return cartItem.getBasicPrice();
	}

	private SkuItem getFirstItem()
	{
		List cartItems = getCartItems();
		if (cartItems.isEmpty()) return null;
		return (SkuItem) cartItems.get(0);
	}
	
	public String getProductTitle()
	{
		String brandName = product.getBrandName();
		return brandName != null ? brandName : "";
	}
	
	/** Name of the child category, else of the category; "" if neither exists */
	public String getImageUrl()
	{
		Category category = product.getCategoryChild();
		if (category == null)
		{
			category = product.getCategory();
			if (category == null) return "";
		}
		return category.getName();
	}
	
	public Integer getStockCount()
	{
		return product.getBadgeResId((this.getCartItems()));
	}
	
	/**
	 * First available color image URL; falls back to getStoreName()
	 */
	public String getFirstColorImage()
	{
		// The first colour with a non-empty image URL wins. If there is none, the main image URL
		// from getStoreName is returned, which is null when the product has no main image.
		final List colors = this.getColors();
		for (final Object colorObj : colors)
		{
			final ColorVariant cv = (ColorVariant) colorObj;
			final String url = cv.getImageUrl();
			if (url != null && !url.isEmpty()) return url;
		}
		return this.getStoreName();
	}

	/**
	 * 色コードから合計在庫を算出
	 */
	public Integer getColorStock(final String colorCode)
	{
		// colorCode must not be null. Stock is summed over every size of the colour through
		// getItemStock. For example, sizes A and B with a cart stock of 3 for A and no SKU for B
		// give 3 + 0 = 3. Sizes without a variation id add nothing.
		if (colorCode.isEmpty()) return 0;
		final ColorVariant colorVariant = findColor(colorCode);
		if (colorVariant == null) return 0;
		final List sizes = colorVariant.getSizes();
		if (sizes == null) return 0;

		int total = 0;
		for (final Object sizeObj : sizes)
		{
			final ProductVariant pv = (ProductVariant) sizeObj;
			final String variationId = pv.getVariationId();
			if (variationId == null) continue;
			total += (Integer) getItemStock(variationId);
		}
		return total;
	}

	public ColorVariant findColor(final String colorCode)
	{
		if (colorCode.isEmpty()) return null;
		final List colors = getColors();
		for (final Object obj : colors) {
			final ColorVariant cv = (ColorVariant) obj;
			final String cvColorCode = cv.getColorCode();
			// Only the first colour with an exactly equal code is returned; a colour without a
			// code never matches.
			if (cvColorCode != null && !cvColorCode.isEmpty()
				&& cvColorCode.equals(colorCode)) return cv;
		}
		return null;
	}

	/** Finds the colour that contains the size with the given variation id */
	public ColorVariant findColorBySize(String variationId) {
		// Unlike findSize, this does not reject an empty or null id up front. Such an id still
		// yields null, because only non-empty ids can match.
		final List colors = this.getColors();
		for (final Object colorObj : colors) {
			final ColorVariant colorVariant = (ColorVariant) colorObj;
			final List sizes = colorVariant.getSizes();
			if (sizes == null) continue;
			for (final Object sizeObj : sizes) {
				final ProductVariant size = (ProductVariant) sizeObj;
				final String sizeVariationId = size.getVariationId();
				if (sizeVariationId != null && !sizeVariationId.isEmpty() && sizeVariationId.equals(variationId)) {
					return colorVariant;
				}
			}
		}
		return null;
	}



	/**
	 * 割引率（定価と実売価格の差分）。0 以下なら null
	 * 先頭商品の定価と実売価格から算出
	 */
	public Integer getDiscountPercent()
	{
		// Worked example: a list price of 10000 and an effective price of 7000 give 100 - 70 = 30,
		// and an effective price of 6667 gives 33.33, truncated to 33. An effective price above
		// the list price goes negative and returns null. With no SKUs both prices are 0; 0.0/0 is
		// NaN, which casts to 0, so the result is null.
		int percent = (int) (100.0 - 100.0 * getEffectivePrice() / getListPrice());
		if (percent <= 0) return null;
		return percent;
	}

	/**
	 * 例: " 30%OFF"
	 */
	public String getDiscountLabel()
	{
		final Integer percent = getDiscountPercent();
		if (percent == null) return null;
		return String.format(Locale.US, " %d%%OFF", percent);
	}

	public String getPriceText() {
		return String.format(Locale.US, "%,3d円", this.getEffectivePrice());
	}

	/** 先頭商品の価格（会員ランク価格、セール価格、特別価格、定価の優先順） */
	public Integer getEffectivePrice()
	{
		// The first positive price in the order member rank, sale, special wins, otherwise basic.
		// For example, a member rank price of 0 and a sale price of 8000 give 8000 even if the
		// special price is 7000.
		SkuItem cartItem = getFirstItem();
		if (cartItem == null) return 0;
		int memberRankPrice = cartItem.getMemberRankPrice();
		if (memberRankPrice > 0) return memberRankPrice;
		int salePrice = cartItem.getSalePrice();
		if (salePrice > 0) return salePrice;
		int specialPrice = cartItem.getSpecialPrice();
		if (specialPrice > 0) return specialPrice;
		return cartItem.getBasicPrice();
	}

	public String getStoreName() {
		ProductImage mainImage = product.getMainImage();
		return mainImage == null ? null : mainImage.getImageUrl();
	}

	public String getStatusText() {
		return product.getProductId();
	}

	/** Finds the size with the given variation id */
	public ProductVariant findSize(String variationId) {
		// variationId must be non-null, and an empty id returns null at once. Colours are searched
		// in list order, and the first size with an equal id is returned.
		if (variationId.isEmpty()) {
			return null;
		}
		final List colors = this.getColors();
		for (final Object colorObj : colors) {
			final ColorVariant colorVariant = (ColorVariant) colorObj;
			final List sizes = colorVariant.getSizes();
			if (sizes == null) continue;
			for (final Object sizeObj : sizes) {
				final ProductVariant size = (ProductVariant) sizeObj;
				final String sizeVariationId = size.getVariationId();
				if (sizeVariationId != null && !sizeVariationId.isEmpty() && sizeVariationId.equals(variationId)) {
					return size;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a cart item by variation id
	 */
	public SkuItem findCartItem(final String variationId)
	{
		// Returns the first SKU with an equal, non-empty variation id; variationId must not be
		// null.
		if (variationId.isEmpty()) return null;
		final List cartItems = this.getCartItems();
		for (final Object itemObj : cartItems)
		{
			final SkuItem item = (SkuItem) itemObj;
			final String itemVariationId = item.getVariationId();
			if (itemVariationId != null && !itemVariationId.isEmpty()
				&& itemVariationId.equals(variationId)) return item;
		}
		return null;
	}

	public List getCartItems() {
		// A missing SKU list yields a fresh empty list, so callers never get null. A non-null list
		// is returned as it is.
		List cartItems = this.cart.getSkus();
		return cartItems == null ? new ArrayList() : cartItems;
	}

	/**
	 * Stock count for a specific cart item
	 */
	public Integer getItemStock(final String variationId)
	{
		if (variationId.isEmpty()) return 0;
		final SkuItem cartItem = this.findCartItem(variationId);
		// A variation id with no matching SKU counts as stock 0, so getColorStock can add it
		// without checks.
		return cartItem == null ? 0
			: (Integer) cartItem.getStockCount();
	}

	public List getColors() {
		List colors = this.product.getVariations();
		return colors == null ? new ArrayList() : colors;
	}
}
