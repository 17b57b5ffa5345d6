package card;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member-card brands of get_user_card_brand_list, in reply order. The card screen receives the
 * brand names and the card colours as two comma-separated strings, position by position.
 */
public class CardBrandList {
    private final List<String> brandNames;
    private final List<String> cardColors;

    private CardBrandList(List<String> brandNames, List<String> cardColors) {
        this.brandNames = brandNames;
        this.cardColors = cardColors;
    }

    /**
     * Reads "card_brand_list" (objects with "brand_name" and "card_color"). Returns null when the
     * list is missing or empty, so the screen shows its load error.
     */
    public static CardBrandList fromJson(JSONObject json) {
        JSONArray list = json != null ? json.optJSONArray("card_brand_list") : null;
        if (list == null || list.length() == 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject brand = list.optJSONObject(i);
            if (brand == null) {
                continue;
            }
            String name = JsonUtils.optStringOrNull(brand, "brand_name");
            String color = JsonUtils.optStringOrNull(brand, "card_color");
            names.add(name != null ? name : "");
            colors.add(color != null ? color : "");
        }
        return new CardBrandList(names, colors);
    }

    public String getBrandName() {
        return String.join(",", brandNames);
    }

    public String getCardColor() {
        return String.join(",", cardColors);
    }
}
