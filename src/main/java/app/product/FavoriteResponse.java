/*
 * Parses the favorite-items XML response in one XmlPullParser pass into a status, an error code
 * and a list of FavoriteItem objects, and can reduce that list to a product-to-variation map.
 * productId and variationId text is collected per item and handed to FavoriteItem.parse at each
 * favoriteItem end tag. status and errorCode are collected separately and read after the loop.
 */
package app.product;

import android.util.ArrayMap;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavoriteResponse {

    private final String status;
    private final List items;
    private final String errorCode;

    /**
     * コンストラクタ
     * お気に入り商品一覧レスポンスを初期化する。
     *
     * @param status    レスポンスステータス
     * @param items     お気に入り商品リスト
     * @param errorCode エラーコード
     */
    private FavoriteResponse(String status, List items, String errorCode) {
        this.status = status;
        this.items = items;
        this.errorCode = errorCode;
    }

    /**
     * XMLレスポンスをデータモデルのインスタンスに変換する。
     *
     * @param xml 一覧取得APIレスポンス
     * @return お気に入り商品一覧レスポンスデータ
     */
    public static FavoriteResponse parse(String xml) throws IOException, XmlPullParserException {
        final Map statusData = new ArrayMap();
        final Map itemData = new ArrayMap();
        final List itemList = new ArrayList();

        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        int eventType = parser.getEventType();
        String textBuffer = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            final String tag;
            // textBuffer is set only on TEXT events and is not reset on start tags, so an end tag
            // records whatever text event came last before it.
            switch (eventType) {
                default:
                    break;

                case XmlPullParser.TEXT:
                    textBuffer = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    switch (tag) {
                        case "productId":
                        case "variationId":
                            // Repeated tags within one item overwrite each other, so only the last
                            // value reaches FavoriteItem.parse.
                            itemData.put(tag, textBuffer);
                            break;

                        case "status":
                        case "errorCode":
                            statusData.put(tag, textBuffer);
                            break;

                        case "favoriteItem":
                            // itemData is cleared after building an item, so a tag missing
                            // from one favoriteItem is not taken from the item before it.
                            FavoriteItem item = FavoriteItem.parse(itemData);
                            if (item != null) {
                                itemList.add(item);
                            }
                            itemData.clear();
                            break;
                    }
                    break;
            }

            eventType = parser.next();
        }

        // 集計した情報からレスポンスを生成する
        final String status = (String) statusData.get("status");
        final String errorCode = (String) statusData.get("errorCode");
        return new FavoriteResponse(status, itemList, errorCode);
    }

    /**
     * Returns a new HashMap, which is empty when there are no items. Keys are product ids, so a
     * later item with the same product id replaces the earlier variation: (P1, V1) then (P1, V2)
     * gives {P1=V2}.
     */
    public Map toProductMap() {
        final Map items = new HashMap();
        if (this.items == null || this.items.isEmpty()) {
            return items;
        }

        String variationId;
        for (FavoriteItem item : (List<FavoriteItem>) this.items) {
            variationId = item.getVariationId();
            items.put(item.getProductId(), variationId);
        }
        return items;
    }
}
