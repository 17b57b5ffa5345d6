/*
 * Models one coordinate post parsed from JSON: its text, the wearer's height, publish time, main
 * and sub images, shop and business code, a few member fields and the products worn. fromJson
 * rejects the post when any required part is missing, but skips individual sub images and
 * coordinate items that fail to parse. The getters turn stored values into display text, using
 * DateUtils for the date, the CategoryCatalog singleton for the brand and AppUtils for the
 * truncated nick name.
 */
package app.snap;

import app.common.AppUtils;
import app.common.DateUtils;
import app.common.JsonUtils;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Snap {
    private final String id; // 投稿的ID
    private final String content; // 投稿的文本内容
    private final Integer height; // 人物身高
    private final Date publishedAt; // 发布时间
    private final ImageSet image; // 主图
    /**
     * Raw list of ImageSet objects in array order, holding only entries that parsed; it may be
     * empty.
     */
    private final java.util.List subImages;
    private final String shopName; // 店铺名称
    private final String businessCode; // 店铺所属业务代码
    private final String memberId;
    private final String nickName;
    private final MemberImage memberImage;
    /**
     * Raw list of ProductItem objects kept in array order; entries that fail ProductItem.fromJson
     * are absent, so it may be empty.
     */
    private final java.util.List coordinateItems;

    private Snap(String id, String content, Integer height, Date publishedAt, ImageSet image, java.util.List subImages, String shopName,
                 String businessCode, String memberId, String nickName, MemberImage memberImage, java.util.List coordinateItems
                 ) {
        this.id = id;
        this.content = content;
        this.height = height;
        this.publishedAt = publishedAt;
        this.image = image;
        this.subImages = subImages;
        this.shopName = shopName;
        this.businessCode = businessCode;
        this.memberId = memberId;
        this.nickName = nickName;
        this.memberImage = memberImage;
        this.coordinateItems = coordinateItems;
    }

    // 按4:3的比例换算高度
    public static int scaleHeight(int height) {
        // Multiplies before dividing so integer division loses as little as possible: 300 gives
        // 400, and 100 gives 133 because 400 / 3 truncates.
        return height * 4 / 3;
    }

    /**
     * content and shop.name are read but never checked, so either may be null on a built Snap.
     * Every other field is required, including the sub_images and coordinate_items arrays
     * themselves.
     */
    static Snap fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String id = JsonUtils.optStringOrNull(json, "id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        String content = JsonUtils.optStringOrNull(json, "content");
        // optInt yields 0 for a missing or non-numeric height, which rejects the post; negative
        // values are kept.
        int height = json.optInt("height");
        if (height == 0) {
            return null;
        }
        String publishedAtString = JsonUtils.optStringOrNull(json, "published_at");
        if (publishedAtString == null || publishedAtString.isEmpty()) {
            return null;
        }
        // Parsing is delegated to DateUtils.parseDefault; a null result rejects the post.
        Date publishedAt = DateUtils.parseDefault(publishedAtString);
        if (publishedAt == null) {
            return null;
        }
        ImageSet image = ImageSet.fromJson(json.optJSONObject("image"));
        if (image == null) {
            return null;
        }
        JSONArray subImagesJsonArray = json.optJSONArray("sub_images");
        if (subImagesJsonArray == null) {
            return null;
        }
        java.util.List subImages = new java.util.ArrayList();
        // A bad sub image is skipped rather than failing the post, so an array of three entries
        // where one lacks url_70 gives two sub images.
        for (int i = 0; i < subImagesJsonArray.length(); i++) {
            ImageSet subImage = ImageSet.fromJson(subImagesJsonArray.optJSONObject(i));
            if (subImage == null) {
                continue;
            }
            subImages.add(subImage);
        }
        JSONObject shopJson = json.optJSONObject("shop");
        if (shopJson == null) {
            return null;
        }
        String shopName = JsonUtils.optStringOrNull(shopJson, "name");
        JSONObject businessJson = shopJson.optJSONObject("business");
        if (businessJson == null) {
            return null;
        }
        String businessCode = JsonUtils.optStringOrNull(businessJson, "code");
        if (businessCode == null || businessCode.isEmpty()) {
            return null;
        }
        JSONObject memberJson = json.optJSONObject("member");
        if (memberJson == null) {
            return null;
        }
        String memberId = JsonUtils.optStringOrNull(memberJson, "id");
        if (memberId == null || memberId.isEmpty()) {
            return null;
        }
        String nickName = JsonUtils.optStringOrNull(memberJson, "nick_name");
        if (nickName == null || nickName.isEmpty()) {
            return null;
        }
        // The member's image is nested under member, not at the top level, and an invalid one
        // rejects the post.
        MemberImage memberImage = MemberImage.fromJson(memberJson.optJSONObject("image"));
        if (memberImage == null) {
            return null;
        }
        JSONArray coordinateItemsJsonArray = json.optJSONArray("coordinate_items");
        if (coordinateItemsJsonArray == null) {
            return null;
        }
        java.util.List coordinateItems = new java.util.ArrayList();
        for (int i = 0; i < coordinateItemsJsonArray.length(); i++) {
            ProductItem coordinateItem = ProductItem.fromJson(coordinateItemsJsonArray.optJSONObject(i));
            if (coordinateItem == null) {
                continue;
            }
            coordinateItems.add(coordinateItem);
        }

        return new Snap(id, content, height, publishedAt, image, subImages, shopName, businessCode, memberId,
                nickName, memberImage, coordinateItems);
    }

    /**
     * Does a fresh lookup in the CategoryCatalog singleton on each call; getBrandName maps a null
     * entry to a null name.
     */
    public CategoryCatalog.MapEntry getBrand() {
        return CategoryCatalog.getInstance().findMapEntryByKey(businessCode);
    }

    // 返回店铺所属业务代码
    public String getBusinessCode() {
        return businessCode;
    }

    // 返回业务代码在目录中对应的名称
    public String getBrandName() {
        final CategoryCatalog.MapEntry mapEntry = getBrand();
        return mapEntry != null ? mapEntry.value : null;
    }

    // 返回投稿的文本内容
    public String getContent() {
        return content;
    }

    // 返回投稿的ID
    public String getId() {
        return id;
    }

    // 返回搭配商品列表
    public java.util.List getCoordinateItems() {
        return coordinateItems;
    }

    // 返回身高文本，身高不大于0时返回空字符串
    public String getHeightText() {
        if (height.intValue() > 0) {
            // A stored height of 165 formats as "165cm".
            return String.format(Locale.US, "%scm", height);
        } else {
            return "";
        }
    }

    // 返回主图
    public ImageSet getImage() {
        return image;
    }

    // 返回发布日期文本
    public String getDateText() {
        // The pattern yyyy.MM.dd gives a four-digit year and a two-digit month and day, separated
        // by dots.
        return DateUtils.formatDate(publishedAt, "yyyy.MM.dd");
    }

    // 返回店铺名称
    public String getShopName() {
        return shopName;
    }

    public String getMemberId() {
        return memberId;
    }

    public MemberImage getMemberImage() {
        return memberImage;
    }

    // 返回人物的昵称与其身高
    public String getSizeLabel() {
        // A non-positive height leaves the label ending in a bare slash.
        return String.format(Locale.US, "%s/%s", getTruncatedNickName(), getHeightText());
    }

    // 返回截断后的昵称
    public String getTruncatedNickName() {
        return AppUtils.truncateByWidth(nickName, 16);
    }

    // 返回子图列表
    public java.util.List getSubImages() {
        return subImages;
    }
}
