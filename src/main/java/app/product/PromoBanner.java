/*
 * Parses a promotional banner from JSON only when every field is usable: a non-empty title, image
 * URL and link text, positive image sizes, a text that is present, and a known link type. Any
 * failed check makes fromJson return null instead of a partial banner. LinkType maps the link_type
 * string to one of two destinations.
 */
package app.product;

import app.common.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PromoBanner implements Serializable {
    public static enum LinkType {
        GAME_POPUP("game_popup"), MYPAGE("mypage");
        private final String _value;
        LinkType(String value) { _value = value; }
        public String getValue() { return _value; }
        /**
         * Unknown, null or empty strings give null, which fromJson treats as a rejection.
         */
        public static LinkType fromValue(String value) {
            if (value == null || value.isEmpty()) return null;
            for (LinkType type : LinkType.values()) if (type.getValue().equals(value)) return type;
            return null;
        }
    }

    private PromoBanner(String title, String imageUrl, Integer imageWidth, Integer imageHeight, String text, String linkText, LinkType linkType) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.text = text;
        this.linkText = linkText;
        this.linkType = linkType;
    }

    public static PromoBanner fromJson(JSONObject json) {
        if (json == null) return null;
        String title = JsonUtils.optStringOrNull(json, "title");
        // Each check returns early, so later fields are not read once one check fails.
        if (title == null || title.isEmpty()) return null;
        String imageUrl = JsonUtils.optStringOrNull(json, "image_url");
        if (imageUrl == null || imageUrl.isEmpty()) return null;
        int imageWidth = json.optInt("image_width", 0);
        // optInt yields 0 for a missing or non-numeric size, so this check also rejects an absent
        // width; the same holds for the height.
        if (imageWidth <= 0) return null;
        int imageHeight = json.optInt("image_height", 0);
        if (imageHeight <= 0) return null;
        // NOTE: text は empty 文字列でも OK
        String text = JsonUtils.optStringOrNull(json, "text");
        if (text == null) return null;
        String linkText = JsonUtils.optStringOrNull(json, "link_text");
        if (linkText == null || linkText.isEmpty()) return null;
        // A link type other than game_popup or mypage rejects the banner.
        LinkType linkType = LinkType.fromValue(JsonUtils.optStringOrNull(json, "link_type"));
        if (linkType == null) return null;
        return new PromoBanner(title, imageUrl, imageWidth, imageHeight, text, linkText, linkType);
    }

    public String getImageUrl() { return imageUrl; }
    public String getLinkText() { return linkText; }
    public LinkType getLinkType() { return linkType; }
    public String getText() { return text; }
    public String getTitle() { return title; }

    private final String title;
    private final String imageUrl;
    private final Integer imageWidth;
    private final Integer imageHeight;
    private final String text;
    private final String linkText;
    private final LinkType linkType;
}
