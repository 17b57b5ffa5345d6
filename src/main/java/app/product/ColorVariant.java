package app.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * Colour and size information for a single colour variation.
 */
public class ColorVariant implements Serializable
{

	/**
	 * All fields are set once from JSON. sizes is null rather than empty when there are no sizes.
	 */
	private final String colorCode;
	private final String colorName;
	private final String imageUrl;
	private final String modelHeight;
	private final String modelWearSize;
	private final List sizes;

	/**
	 * Private main constructor (called only by fromJson).
	 */
	private ColorVariant(
		final String color_code,
		final String color_name,
		final String image_url,
		final String model_height,
		final String model_wear_size,
		final List sizes) {
		this.colorCode = color_code;
		this.colorName = color_name;
		this.imageUrl = image_url;
		this.modelHeight = model_height;
		this.modelWearSize = model_wear_size;
		this.sizes = sizes;
	}

	// --- Private static factory helpers -----------------------------------

	/**
	 * Parses the {@code size_list} JSON array into a list of {@link ProductVariant}.
	 * Returns {@code null} if the array is absent or empty.
	 */
	private static List parseSizes(final JSONArray array) {
		// An absent size_list and one with zero elements both give null, which is why
		// ProductPricing checks sizes for null.
		if (array == null) return null;
		final List result = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			// Order follows size_list, and every element is passed to ProductVariant.fromJson.
			result.add(ProductVariant.fromJson(array.optJSONObject(i)));
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Creates a {@link ColorVariant} from a JSON object.
	 *
	 * @param json source JSON object
	 * @return constructed instance
	 */
	public static ColorVariant fromJson(final JSONObject json) {
		final String cvColorCode = JsonUtils.optStringOrNull(json, "color_code");
		final String cvColorName = JsonUtils.optStringOrNull(json, "color_name");
		final String cvImageUrl = JsonUtils.optStringOrNull(json, "image_url");
		final String cvModelHeight = JsonUtils.optStringOrNull(json, "model_height");
		final String cvModelWearSize = JsonUtils.optStringOrNull(json, "model_wear_size");
		// optJSONArray returns null when size_list is missing or not an array.
		final List cvSizes = parseSizes(json.optJSONArray("size_list"));
		return new ColorVariant(
			cvColorCode,
			cvColorName,
			cvImageUrl,
			cvModelHeight,
			cvModelWearSize,
			cvSizes);
	}

	// --- Getters ----------------------------------------------------------

	public String getColorCode() {
		return colorCode;
	}

	public String getColorName() { return colorName; }
	public String getImageUrl() { return imageUrl; }
	public String getModelHeight() { return modelHeight; }
	public String getModelWearSize() { return modelWearSize; }
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List getSizes() { return sizes; }
}
