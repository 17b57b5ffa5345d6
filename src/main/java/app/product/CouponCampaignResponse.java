/*
 * Turns a coupon-campaign XML response into a status, an error code and a list of CouponEntry
 * objects in one XmlPullParser pass. Each element's text is buffered and acted on at its end tag.
 * Campaign fields collect in a map until the closing couponCampaign tag hands them to
 * CouponEntry.parse. status and errorCode go to a separate map that is read after the loop. The
 * tag name alone picks the map, whatever the nesting.
 */
package app.product;

import android.util.ArrayMap;
import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CouponCampaignResponse implements Serializable {

    private final String status;
    /**
     * The only constructor call, in parse, passes a non-null list, which getCampaignCount relies
     * on.
     */
    private final List campaigns;
    private final String errorCode;

    /**
     * コンストラクタ
     * クーポン一覧レスポンスを初期化する。
     *
     * @param status    レスポンスステータス
     * @param campaigns クーポンリスト
     * @param errorCode エラーコード
     */
    private CouponCampaignResponse(String status, List campaigns, String errorCode) {
        this.status = status;
        this.campaigns = campaigns;
        this.errorCode = errorCode;
    }

    /**
     * XMLレスポンスをデータモデルのインスタンスに変換する。
     *
     * @param xml クーポン一覧APIレスポンスのXML
     * @return クーポン一覧レスポンスインスタンス
     */
    public static CouponCampaignResponse parse(String xml) throws IOException, XmlPullParserException {
        final Map statusData = new ArrayMap();
        final Map couponData = new ArrayMap();
        final List couponList = new ArrayList();

        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        int eventType = parser.getEventType();
        String textBuffer = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            final String tag;
            switch (eventType) {
                default:
                        break;

                case XmlPullParser.START_TAG:
                    // The buffer is reset on every start tag, so an element with no text, such as
                    // an empty couponCode, records an empty string instead of the previous
                    // element's text.
                    textBuffer = "";
                    break;

                case XmlPullParser.TEXT:
                    // If an element's text arrives in several TEXT events, only the last one is
                    // kept.
                    textBuffer = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    switch (tag) {
                        case "campaignId":
                        case "campaignTitle":
                        case "campaignVewComment":
                        case "campaignPageUrl":
                        case "publishStartDate":
                        case "publishEndDate":
                        case "publishValidFlg":
                        case "publishErrorCode":
                        case "couponCode":
                        case "applyStartDate":
                        case "applyEndDate":
                            // Values are keyed by tag name, so a repeated tag inside one campaign
                            // overwrites the earlier value.
                            couponData.put(tag, textBuffer);
                            break;

                        case "status":
                        case "errorCode":
                            // Status tags are matched wherever they appear, and the last
                            // occurrence wins.
                            statusData.put(tag, textBuffer);
                            break;

                        case "couponCampaign":
                            // Campaigns for which CouponEntry.parse returns null are dropped. The
                            // map is cleared in either case so fields do not carry over into the
                            // next campaign.
                            CouponEntry coupon = CouponEntry. parse(couponData);
                            if (coupon != null) {
                                couponList.add(coupon);
                            }
                            couponData.clear();
                            break;

                    }
                    break;
            }

            eventType = parser.next();
        }

        // 集計した情報からレスポンスを生成する
        final String status = (String) statusData.get("status");
        final String errorCode = (String) statusData.get("errorCode");
        // status and errorCode are null when the XML had no such tags.
        return new CouponCampaignResponse(status, couponList, errorCode);
    }

    public List getCampaigns() {
        return this.campaigns;
    }

    public Integer getCampaignCount() {
        return Integer.valueOf(this.campaigns.size());
    }
}
