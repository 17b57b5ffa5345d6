package app.product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * 商品一覧/検索結果項目
 */
public class ProductSummary
{
	/**
	 * All fields are set once from JSON, and absent strings are null.
	 */
	private final String id;
	private final String title;
	private final String priceString;
	private final List categories;
	private final String ctUrl;
	private final String brandTitle;
	private final String imageUrl;

	private static final Map STATUS_LABELS;

	static {
		//noinspection JavaDoubleBraceInitialization
		STATUS_LABELS = new LinkedHashMap() {
			{
				put("NNEW", "新入荷");
				put("YOYK", "予約販売");
				put("SNYK", "再入荷");
			}
		};
	}

	/**
	 * Private main constructor (called only by fromJson).
	 */
    private ProductSummary(
		final String id,
		final String title,
		final String priceString,
		final List categories,
		final String ctUrl,
		final String brandTitle,
		final String imageUrl) {
        this.id = id;
        this.title = title;
        this.priceString = priceString;
        this.categories = categories;
        this.ctUrl = ctUrl;
        this.brandTitle = brandTitle;
        this.imageUrl = imageUrl;
    }

	// --- Private static factory helpers -----------------------------------

	/**
	 * Parses the {@code cats} JSON array into a list of non-empty strings.
	 * Returns {@code null} if the array is absent or empty.
	 */
	private static List parseCategories(final JSONArray array) {
		// An absent array, an empty array and one with only blank entries all give null. Null or
		// empty entries are dropped.
		if (array == null) return null;
		final List result = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			final String cat = JsonUtils.optStringOrNull(array, i);
			if (cat != null && !cat.isEmpty()) result.add(cat);
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Creates a {@link ProductSummary} from a JSON object.
	 *
	 * <p>If the {@code ct_url} field ends in ten digits, they form the
	 * product code ({@link #getCodeFromUrl()}).
	 *
	 * @param json source JSON object
	 * @return constructed instance
	 */
	public static ProductSummary fromJson(final JSONObject json) {
		// A null object gives null. Absent fields become null rather than failing construction.
		if (json == null) return null;
		final String psId = JsonUtils.optStringOrNull(json, "_id");
		final String psTitle = JsonUtils.optStringOrNull(json, "title");
		final String psPriceString = JsonUtils.optStringOrNull(json, "price_string");
		final List psCategories = parseCategories(json.optJSONArray("cats"));
		final String psCtUrl = JsonUtils.optStringOrNull(json, "ct_url");
		final String psBrandTitle = JsonUtils.optStringOrNull(json, "brand_title");
		final String psImageUrl = JsonUtils.optStringOrNull(json, "img_url");
		return new ProductSummary(
			psId,
			psTitle,
			psPriceString,
			psCategories,
			psCtUrl,
			psBrandTitle,
			psImageUrl);
	}

	// --- Getters ----------------------------------------------------------

	/**
	 * Returns "M" followed by the last ten digits of ct_url, or null
	 **/
	public String getCodeFromUrl()
	{
		// matches() tests the whole string, so a slash must come directly before ten trailing
		// digits. ".../0123456789" gives "M0123456789". A trailing slash, or a letter before the
		// digits, gives null.
		if (this.ctUrl != null && !this.ctUrl.isEmpty() && this.ctUrl.matches(".*/\\d{10}$")) {
			final int len = this.ctUrl.length();
			return String.format(
				Locale.US,
				"M%s",
				new Object[]{this.ctUrl.substring(len - 10, len)});
		}
		return null;
	}
}
