/*
 * Serializable holder for a group id, name, URL and item list, all set once in the constructor.
 */
package app.product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品グループを管理するデータモデルクラス。
 */
public class ItemGroup implements Serializable {

    private final String id;
    private final String name;
    private final String url;
    /**
     * The list passed in is stored as the same reference and returned by getItems, so changes made
     * through it are seen by every holder of that list.
     */
    private final ArrayList items;

    /**
     * コンストラクタ
     * 商品グループ情報を初期化する。
     *
     * @param id    グループID
     * @param name  グループ名
     * @param url   URL
     * @param items 商品リスト
     */
    public ItemGroup(String id, String name, String url, ArrayList items) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.items = items;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public ArrayList getItems() {
        return this.items;
    }
}
