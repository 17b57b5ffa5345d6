/*
 * Pairs a Product2 with a caller-supplied item list and derives size-measurement data from the
 * product's variations. The first-item helpers read only the first size of the first color, while
 * getGroupedAttributes builds an ordered map from Product2.getUniqueItems keyed by size name.
 */
package app.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品とアイテムリストを保持するクラス
 */
public class ProductSelection implements Serializable {

    /** 商品 */
    private final Product2 product;

    /** アイテムリスト */
    private final List items;

    /**
     * コンストラクタ
     *
     * @param product 商品
     * @param items アイテムリスト
     */
    private ProductSelection(Product2 product, List items) {
        // 商品
        this.product = product;

        // アイテムリスト
        this.items = items;
    }

    /**
     * 最初のアイテムを取得する。
     *
     * @return 最初のアイテム
     */
    private ProductVariant getFirstItem() {
        // バリエーションリストを取得
        List variations = product.getVariations();

        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty()) {
            // A product without variations has no first item.
            return null;
        }

        // 色IDごとのサイズリストを取得
        List sizes = ((ColorVariant) variations.get(0)).getSizes();

        // サイズリストが存在しない場合
        if (sizes == null || sizes.isEmpty()) {
            // Only the first color is examined; later colors are not searched for sizes.
            return null;
        }

        // The first size of the first color, the same size isFirstItemFlagged looks at.
        return (ProductVariant) sizes.get(0);
    }

    /**
     * ProductSelectionインスタンスを生成して返す。
     *
     * @param product 商品
     * @param items アイテムリスト
     * @return ProductSelectionインスタンス
     */
    public static ProductSelection create(Product2 product, List items) {
        // アイテムリストがnullの場合
        if (items == null) {
            // アイテムリストとして空のArrayListを格納する
            items = new ArrayList();
        }

        // A null item list is replaced with an empty one, so getItems never returns null.
        return new ProductSelection(product, items);
    }

    /**
     * 最初に見つかったアイテムの測定テキストを返す。
     *
     * @return 最初に見つかったアイテムの測定テキスト
     */
    public String getFirstItemName() {
        // 最初のアイテムを取得
        ProductVariant item = getFirstItem();
        // 最初のアイテムが存在しない場合
        if (item == null) {
            // nullを返す
            return null;
        }

        // Null when there is no first item.
        return item.getMeasureText();
    }

    /**
     * アイテムリストを取得する。
     *
     * @return アイテムリスト
     */
    public List getItems() {
        // Never null, because create replaces a null list.
        return items;
    }

    /**
     * 最初のアイテムの測定項目の一覧を取得する。
     *
     * @return 最初のアイテムの測定項目の一覧
     */
    public Set getFirstItemAttributeNames() {

        // 最初のアイテムを取得
        ProductVariant item = getFirstItem();
        // 最初のアイテムが存在しない場合
        if (item == null) {
            // nullを返す
            return null;
        }

        Map attrs = item.getMeasurements();
        if (attrs == null || attrs.isEmpty()) {
            // Missing or empty measurements give null instead of an empty set.
            return null;
        }

        // The measurement names of the first size only.
        return attrs.keySet();
    }

    /**
     * アイテムリストのAttributesを主体としたグループ化マップを作成する。<br>
     * Key：sizeName, Value：各サイズ測定値マップ
     *
     * @return アイテムリストからサイズごとにグループ化したマップ
     */
    public Map getGroupedAttributes() {
        // サイズコードごとのバリエーションのリストを取得する
        List variations = product.getUniqueItems();
        // getUniqueItems never returns null, so isEmpty is safe here; no sized variations means no
        // map.
        if (variations.isEmpty()) {
            return null;
        }

        // 商品項目をサイズ名称ごとにグループ化したマップ（Key:サイズ名, Value:サイズごとの測定情報マップ）
        Map ret = new LinkedHashMap();

        // Items arrive sorted by size code, and the LinkedHashMap keeps that order for its keys.
        for (ProductVariant item : (List<ProductVariant>) variations) {
            String sizeName = item.getSizeName();
            if (sizeName == null || sizeName.isEmpty()) {
                // Sizes without a name cannot be keyed and are left out.
                continue;
            }

            Map measurements = item.getMeasurements();
            if (measurements == null || measurements.isEmpty()) {
                // Sizes without measurements are left out.
                continue;
            }

            // If two size codes share a name, the later measurements replace the earlier ones but
            // the key keeps its first position.
            ret.put(sizeName, measurements);
        }

        // 戻り値判定
        if (ret.isEmpty()) {
            // Null instead of an empty map when every item was skipped.
            return null;
        }

        return ret;
    }
}
