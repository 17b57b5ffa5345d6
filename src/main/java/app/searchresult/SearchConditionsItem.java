package app.searchresult;

import java.util.List;

/**
 * サイズ・カラーセレクターのセル
 */
public class SearchConditionsItem extends CellItem {
    /** ブランドID */
    private final String hint;
    /** 商品情報の検索条件 */
    private final List conditions;
    /** 選択中のサイズ・カラー */
    private String query;

    /**
     * コンストラクタ
     *
     * @param hint       ブランドID
     * @param conditions 検索条件
     * @param query      選択中のサイズ・カラー
     */
    SearchConditionsItem(String hint, List conditions, String query) {
        // The adapter passes the brand id here, or an empty string when it is null.
        this.hint = hint;
        // This is the adapter's own shops list, passed without copying.
        this.conditions = conditions;
        this.query = query;
    }

    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.SEARCH_CONDITIONS_CELL;
    }

    /**
     * 選択中のサイズ・カラーを返す
     *
     * @return 選択中のサイズ・カラー
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * 商品情報の検索条件を返す
     *
     * @return 商品情報の検索条件
     */
    public List getConditions() {
        return this.conditions;
    }

    /**
     * 選択中のサイズ・カラーを設定する
     *
     * @param query 選択中のサイズ・カラー
     */
    public void setQuery(String query) {
        // This lets the adapter change the selection without rebuilding cells.
        this.query = query;
    }
}
