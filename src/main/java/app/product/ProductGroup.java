/*
 * Serializable group with an id, a name and an item list, all fixed at construction.
 */
package app.product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品グループを管理するデータモデルクラス。
 * グループのID・名前と商品リストを保持する。
 */
public class ProductGroup implements Serializable {

    private final String id;
    private final String name;
    /**
     * Stored by reference; getItems returns the same list that was passed in.
     */
    private final ArrayList items;

    /**
     * コンストラクタ
     * 商品グループ情報を初期化する。
     *
     * @param id    グループID
     * @param name  グループ名
     * @param items 商品リスト
     */
    public ProductGroup(String id, String name, ArrayList items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList getItems() {
        return this.items;
    }
}
