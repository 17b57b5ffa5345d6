/*
 * Parses one category_list entry into a root Category and a flat list of its child Categories, one
 * level deep. The root and each child are wrapped in a "category" object, and the children come
 * from child_list. Both go through Category.parseCategory. BrandHomeData.getCategories builds one
 * tree per list entry.
 */
package app.product;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTree {

    private final Category category;
    /**
     * Holds Category objects, not nested trees; it is null when child_list is missing or no child
     * parses.
     */
    private final List children;

    /**
     * コンストラクタ
     * カテゴリツリーのルートカテゴリと子カテゴリリストを初期化する。
     *
     * @param data     ルートカテゴリ
     * @param children 子カテゴリリスト
     */
    private CategoryTree(Category data, List children) {
        Objects.requireNonNull(data);
        this.category = data;
        this.children = children;
    }

    /**
     * 子カテゴリを解析する。
     *
     * @param jsonArray 子カテゴリのJSON配列
     * @return 親カテゴリ配下のリスト（子カテゴリなしの場合はnull）
     */
    private static List parseChildren(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        List treeList = new ArrayList();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            if (jsonObject == null) {
                continue;
            }

            // Each child element is itself a wrapper with the fields under its category key;
            // elements without that key are skipped.
            jsonObject = jsonObject.optJSONObject("category");
            if (jsonObject == null) {
                continue;
            }

            final Category category = Category.parseCategory(jsonObject);
            if (category != null) {
                treeList.add(category);
            }
        }

        return treeList.isEmpty() ? null : treeList;
    }

    /**
     * カテゴリツリーを解析する。
     * ラッパーJSONの "category" キーからカテゴリを取得し、
     * "child_list" キーから子カテゴリを解析する。
     *
     * @param jsonObject カテゴリツリーJSON
     * @return カテゴリツリーインスタンス。無効なJSONの場合はnull
     */
    public static CategoryTree parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // ラッパーJSONから "category" オブジェクトを取り出してパースする
        final Category category = Category.parseCategory(jsonObject.optJSONObject("category"));
        // A tree is built only when the root parses; if the root is bad, its children are
        // discarded too.
        if (category == null) {
            return null;
        }

        // 子カテゴリをパースする
        final List children = parseChildren(jsonObject.optJSONArray("child_list"));
        return new CategoryTree(category, children);
    }

    public List getChildren() {
        return this.children;
    }

    public Category getCategory() {
        return this.category;
    }
}
