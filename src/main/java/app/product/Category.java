/*
 * Immutable id/name pair for a category, built from JSON in one of two layouts. parseCategory
 * reads category_id and category_name directly. parseDcyCategory reads dcy_id and dcy_name; when
 * either lacks text, it takes the name from the CategoryCatalog singleton, looking up dcy_id first
 * and then dcy_parent_id. The constructor rejects a null id or name.
 */
package app.product;

import java.io.Serializable;
import java.util.Objects;

import app.common.JsonUtils;
import app.common.Validators;
import app.text.TextCheck;
import com.dranolix.app.msrc.CategoryCatalog;
import org.json.JSONObject;

/**
 * カテゴリ情報を管理するデータモデルクラス。
 * 商品に紐づくカテゴリのID・名前を保持し、JSONパース・カタログ検索をサポートする。
 */
public class Category implements Serializable {

    private final String id;
    private final String name;

    /**
     * コンストラクタ
     * カテゴリ情報を初期化する（nullチェックあり）。
     *
     * @param id   カテゴリID
     * @param name カテゴリ名
     */
    private Category(String id, String name) {
        // A null id or name throws NullPointerException here, so callers check their values first
        // to return null instead.
        Objects.requireNonNull(id);
        Objects.requireNonNull(name);

        this.id = id;
        this.name = name;
    }

    /**
     * JSONオブジェクトを標準カテゴリモデルに変換する。
     * category_id と category_name の両方が必須。
     *
     * @param json カテゴリデータを含むJSON
     * @return カテゴリインスタンス。無効なJSONの場合はnull
     */
    public static Category parseCategory(JSONObject json) {
        if (json == null) {
            return null;
        }

        final String categoryId = JsonUtils.optStringOrNull(json, "category_id");
        final String categoryName = JsonUtils.optStringOrNull(json, "category_name");
        // When Validators.hasNull reports a null among the two values, null is returned instead of
        // letting the constructor throw.
        return Validators.hasNull(categoryId, categoryName) ? null : new Category(categoryId, categoryName);
    }

    /**
     * DCYカテゴリのパース
     * dcy_id と dcy_name が両方存在すればそのまま使用。
     * いずれかが欠落している場合はカテゴリカタログで補完を試みる。
     *
     * @param json カテゴリデータを含むJSON
     * @return カテゴリインスタンス。無効なJSONの場合はnull
     */
    public static Category parseDcyCategory(JSONObject json) {
        if (json == null) {
            return null;
        }

        String dcyId = JsonUtils.optStringOrNull(json, "dcy_id");
        final String dcyName = JsonUtils.optStringOrNull(json, "dcy_name");
        // Fast path: when both values have text they are used as given, with no catalog lookup.
        if (TextCheck.hasText(dcyId) && TextCheck.hasText(dcyName)) {
            return new Category(dcyId, dcyName);
        }

        // Fallback: only the name comes from the catalog, and the id stored is whichever id
        // matched. For example, a dcy_id unknown to the catalog plus a dcy_parent_id it finds
        // yields Category(parentId, name of the parent's catalog entry).
        CategoryCatalog.Category catalogCategory =
                CategoryCatalog.getInstance().findCategoryOrChildById(dcyId);
        if (catalogCategory == null) {
            dcyId = JsonUtils.optStringOrNull(json, "dcy_parent_id");
            if (dcyId == null || dcyId.isEmpty()) {
                return null;
            }

            catalogCategory = CategoryCatalog.getInstance().findCategoryOrChildById(dcyId);
            if (catalogCategory == null) {
                return null;
            }
        }

        final String categoryName = catalogCategory.name;
        return dcyId == null ? null : new Category(dcyId, categoryName);
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
