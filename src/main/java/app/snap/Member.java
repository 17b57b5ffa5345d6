/*
 * Models a member profile parsed from JSON, together with text helpers used for display. fromJson
 * rejects the whole member when any required field is absent or empty, parses the avatar through
 * MemberImage and the profile options through ProfileOption, and keeps only the seven options
 * whose api_key it recognizes. The getters for those options turn a missing option into an empty
 * string and otherwise give the name of its first selection. Brand lookups go through the shared
 * CategoryCatalog instance using the shop's business code.
 */
package app.snap;

import app.common.AppUtils;
import app.common.JsonUtils;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Member {
    private final String id;
    private final String nickName;
    /**
     * Boxed from the parsed int; fromJson never stores zero, but negative values pass through.
     */
    private final Integer height;
    private final MemberImage image;
    private final String instagramUrl;
    private final String instagramAccount;
    private final String shopName;
    private final String businessCode;
    private final ProfileOption styleType;
    private final ProfileOption colorType;
    private final ProfileOption wearTops;
    private final ProfileOption wearBottoms;
    private final ProfileOption wearDenim;
    private final ProfileOption wearShoes;
    private final ProfileOption mystyling;

    private Member(String id, String nickName, Integer height, MemberImage image,
                   String instagramUrl, String instagramAccount, String shopName, String businessCode,
                   ProfileOption styleType, ProfileOption colorType, ProfileOption wearTops, ProfileOption wearBottoms,
                   ProfileOption wearDenim, ProfileOption wearShoes, ProfileOption mystyling) {
        this.id = id;
        this.nickName = nickName;
        this.height = height;
        this.image = image;
        this.instagramUrl = instagramUrl;
        this.instagramAccount = instagramAccount;
        this.shopName = shopName;
        this.businessCode = businessCode;
        this.styleType = styleType;
        this.colorType = colorType;
        this.wearTops = wearTops;
        this.wearBottoms = wearBottoms;
        this.wearDenim = wearDenim;
        this.wearShoes = wearShoes;
        this.mystyling = mystyling;
    }

    /**
     * Requires id, nick_name, a non-zero height, a valid image, sns_links with both Instagram
     * fields, and shop with business.code; shop.name alone falls back to an empty string.
     * profile_options is optional, and a missing array leaves all seven options null.
     */
    static Member fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String id = JsonUtils.optStringOrNull(json, "id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        String nickName = JsonUtils.optStringOrNull(json, "nick_name");
        if (nickName == null || nickName.isEmpty()) {
            return null;
        }
        // optInt yields 0 when height is absent or not numeric, so both cases end in null here.
        int height = json.optInt("height");
        if (height == 0) {
            return null;
        }
        // A null or invalid image object makes MemberImage.fromJson return null, which rejects the
        // member.
        MemberImage image = MemberImage.fromJson(json.optJSONObject("image"));
        if (image == null) {
            return null;
        }
        JSONObject snsLinksJson = json.optJSONObject("sns_links");
        if (snsLinksJson == null) {
            return null;
        }
        String instagramUrl = JsonUtils.optStringOrNull(snsLinksJson, "instagram_url");
        if (instagramUrl == null || instagramUrl.isEmpty()) {
            return null;
        }
        String instagramAccount = JsonUtils.optStringOrNull(snsLinksJson, "instagram_account");
        if (instagramAccount == null || instagramAccount.isEmpty()) {
            return null;
        }
        JSONObject shopJson = json.optJSONObject("shop");
        if (shopJson == null) {
            return null;
        }
        String shopName = JsonUtils.optStringOrNull(shopJson, "name");
        if (shopName == null || shopName.isEmpty()) {
            shopName = "";  //店铺名称缺失时使用空字符串
        }
        JSONObject businessJson = shopJson.optJSONObject("business");
        if (businessJson == null) {
            return null;
        }
        String businessCode = JsonUtils.optStringOrNull(businessJson, "code");
        if (businessCode == null || businessCode.isEmpty()) {
            return null;
        }

        ProfileOption styleType = null;
        ProfileOption colorType = null;
        ProfileOption wearTops = null;
        ProfileOption wearBottoms = null;
        ProfileOption wearDenim = null;
        ProfileOption wearShoes = null;
        ProfileOption mystyling = null;
        JSONArray profileOptionsJson = json.optJSONArray("profile_options");
        if (profileOptionsJson != null) {
            // Entries that are not objects, or that fail ProfileOption.fromJson, are skipped
            // without rejecting the member.
            for(int i = 0; i < profileOptionsJson.length(); ++i) {
                JSONObject profileOptionJson = profileOptionsJson.optJSONObject(i);
                if (profileOptionJson == null) {
                    continue;
                }
                ProfileOption profileOption = ProfileOption.fromJson(profileOptionJson);
                if (profileOption == null) {
                    continue;
                }
                // Unknown keys are ignored. If the array repeats a key, the later entry replaces
                // the earlier one, so the last occurrence wins.
                switch (profileOption.getApiKey()) {
                    case "color_type":
                        colorType = profileOption;
                        break;
                    case "style_type":
                        styleType = profileOption;
                        break;
                    case "wear_tops":
                        wearTops = profileOption;
                        break;
                    case "wear_bottoms":
                        wearBottoms = profileOption;
                        break;
                    case "wear_denim":
                        wearDenim = profileOption;
                        break;
                    case "wear_shoes":
                        wearShoes = profileOption;
                        break;
                    case "mystyling":
                        mystyling = profileOption;
                        break;
                    default:
                        break;
                }
            }
        }

        return new Member(id, nickName, height, image, instagramUrl, instagramAccount, shopName, businessCode,
                styleType, colorType, wearTops, wearBottoms, wearDenim, wearShoes, mystyling );
    }
    /**
     * Looks the business code up in the CategoryCatalog singleton on every call; nothing is cached
     * here, and getBrandName treats a null result as no brand.
     */
    public CategoryCatalog.MapEntry getBrand() {
        return CategoryCatalog.getInstance().findMapEntryByKey(businessCode);
    }

    public String getBusinessCode() {
        return businessCode;
    }

    /**
     * Returns null, not an empty string, when getBrand finds no entry, unlike the option getters
     * below.
     */
    public String getBrandName() {
        final CategoryCatalog.MapEntry mapEntry = getBrand();
        return mapEntry != null ? mapEntry.value : null;
    }
    //返回人物的颜色类型
    public String getColorType() {
        if (colorType == null) {
            return "";
        }
        return colorType.getFirstSelectionName();
    }

    //返回身高文本，身高不大于0时返回空字符串
    public String getHeightText() {
        // The format uses the boxed Integer directly, so a height of 165 gives "165cm"; negative
        // heights give an empty string.
        if (height.intValue() > 0) {
            return String.format(Locale.US, "%scm", height);
        } else {
            return "";
        }
    }

    //返回人物的头像图片
    public MemberImage getImage() {
        return image;
    }

    //返回人物的Instagram账号
    public String getInstagramAccount() {
        return instagramAccount;
    }
    //返回人物的Instagram链接
    public String getInstagramUrl() {
        return instagramUrl;
    }

    //返回mystyling选项的内容，去除换行
    public String getMystyling() {
        if (mystyling == null) {
            return "";
        }
        String text = mystyling.getFirstSelectionName();
        // Only line feeds are removed, so "a\nb" becomes "ab", while a carriage return would
        // remain in the text.
        text = text.replaceAll("\n", "");
        return text;
    }

    //返回店铺名称
    public String getShopName() {
        return shopName;
    }
    //返回人物的ID
    public String getId() {
        return id;
    }
    //返回人物的昵称
    public String getNickName() {
        return nickName;
    }

    //返回由昵称和身高组成的文本
    public String getSizeLabel() {
        // Joins the truncated nick name and the height text with a slash, so a non-positive height
        // leaves the label ending in "/".
        return String.format(Locale.US, "%s/%s", getTruncatedNickName(), getHeightText());
    }

    //返回截断后的昵称
    public String getTruncatedNickName() {
        // 16 is the width limit passed to AppUtils.truncateByWidth; the stored nick name itself
        // stays unchanged.
        return AppUtils.truncateByWidth(nickName, 16);
    }

    //返回人物的风格类型
    public String getStyleType() {
        if (styleType == null) {
            return "";
        }
        return styleType.getFirstSelectionName();
    }

//以下返回各穿着选项（Tops，Bottoms，Denim，Shoes）的第一个选择项名称

    public String getWearBottoms() {
        if (wearBottoms == null) {
            return "";
        }
        return wearBottoms.getFirstSelectionName();
    }
    public String getWearDenim() {
        if (wearDenim == null) {
            return "";
        }
        return wearDenim.getFirstSelectionName();
    }
    public String getWearShoes() {
        if (wearShoes == null) {
            return "";
        }
        return wearShoes.getFirstSelectionName();
    }
    public String getWearTops() {
        if (wearTops == null) {
            return "";
        }
        return wearTops.getFirstSelectionName();
    }
}
