/*
 * Describes one special-search section: its display texts, sort key, optional category filters and
 * display position, plus a result list attached after parsing. parse validates the JSON and builds
 * the fixed part. BrandHomeData then calls setResults with the parsed products, so results stays
 * null until that call.
 */
package app.product;

import android.text.TextUtils;

import java.util.List;

import app.common.JsonUtils;
import org.json.JSONObject;

public class BrandSearchSection {

    private final String title;
    private final String subTitle;
    private final String sort;
    private final String categoryId;
    private final String subCategoryId;
    private final String displayPosition;
    /**
     * Not set by parse; it stays null until setResults, which BrandHomeData calls only with a
     * non-empty product list.
     */
    private List results;

    /**
     * コンストラクタ
     * 特別検索設定を初期化する。
     *
     * @param title           設定名
     * @param subTitle        サブタイトル
     * @param sort            並び順
     * @param categoryId      カテゴリID
     * @param subCategoryId   サブカテゴリID
     * @param displayPosition 表示する場所
     */
    private BrandSearchSection(String title, String subTitle, String sort, String categoryId,
                               String subCategoryId, String displayPosition) {
        this.title = title;
        this.subTitle = subTitle;
        this.sort = sort;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.displayPosition = displayPosition;
        this.results = null;
    }

    /**
     * JSONオブジェクトをデータモデルのインスタンスに変換する。
     *
     * @param jsonObject 特別検索設定JSONデータ
     * @return 特別検索設定インスタンス
     */
    public static BrandSearchSection parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        final String title = JsonUtils.optStringOrNull(jsonObject, "title");
        final String subTitle = JsonUtils.optStringOrNull(jsonObject, "sub_title");
        final String sort = JsonUtils.optStringOrNull(jsonObject, "sort");
        // title, sub_title and sort are all required; if any of them is null or empty, the whole
        // section is rejected.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(subTitle) || TextUtils.isEmpty(sort)) {
            return null;
        }

        // The two category ids are optional and are stored even when null or empty.
        final String categoryId = JsonUtils.optStringOrNull(jsonObject, "search_condition_category_id");
        final String subCategoryId = JsonUtils.optStringOrNull(jsonObject, "search_condition_sub_category_id");
        final String displayPosition = JsonUtils.optStringOrNull(jsonObject, "display_position");
        // display_position is also required. It is checked after the optional ids are read, so a
        // missing position still returns null.
        if (TextUtils.isEmpty(displayPosition)) {
            return null;
        }

        return new BrandSearchSection(title, subTitle, sort, categoryId, subCategoryId, displayPosition);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDisplayPosition() {
        return displayPosition;
    }

    public List getResults() {
        return results;
    }

    public String getSort() {
        return sort;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setResults(List results) {
        this.results = results;
    }
}
