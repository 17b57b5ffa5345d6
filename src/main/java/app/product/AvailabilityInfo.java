/*
 * Parses an availability status from JSON into an immutable object and returns null when the JSON
 * or its "value" is missing or empty. The status then answers fixed checks for coming-soon and
 * ended-sale codes.
 */
package app.product;

import app.common.JsonUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class AvailabilityInfo implements Serializable {

    private AvailabilityInfo(String value, String text) {
	Objects.requireNonNull(value);
	this.value = value;
	this.text = text;
    }

    public static AvailabilityInfo fromJson(JSONObject json) {
	if (json == null) {
	    return null;
	}
	String value = JsonUtils.optStringOrNull(json, "value");
	if (value == null || value.isEmpty()) {
	    return null;
	}
	// text is optional and may stay null.
	String text = JsonUtils.optStringOrNull(json, "text");
	return new AvailabilityInfo(value, text);
    }

    public String getText() {
	return text;
    }

    public boolean isComingSoon() {
	return value.equals("coming_soon");
    }

    public boolean isSaleEnded() {
	return value.equals("timesalelom") || value.equals("cartoff");
    }

    private final String value;
    private final String text;
}
