/*
 * Holds one product's stock and sales state and turns it into display texts and a status layout
 * resource. The sale status decides most outputs: near-sale statuses get a pre-sale label, while
 * SALE and RESERVE depend on the stock count. Dates are formatted through DateUtils. The
 * constructor checks only productId for null, and each date text getter returns null when its date
 * is missing.
 */
package app.product;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.common.DateUtils;
import app.common.StockStatus;
import app.config.LayoutRes;

public class ProductStock implements Serializable {

    private final String productId;
    /** "N" の場合、販売間近のステータス表示を切り替える */
    private final String newFlag;
    /** ラベルの先頭に表示する名前（空の場合ラベルなし） */
    private final String brandName;
    private final StockStatus saleStatus;
    private final Date reserveStartDate;
    private final Date saleStartDate;
    private final Date shippingDate;
    /** 購入数制限 */
    private final Integer purchaseLimit;
    /** 在庫数 */
    private final Integer stockCount;
    private final String detailUrl;
    /**
     * Set from the constructor's isFlagged argument and read through isFlagged.
     */
    private boolean flagged;

    /**
     * コンストラクタ
     *
     * @param productId    商品ID
     * @param newFlag      新商品フラグ
     * @param brandName    ブランド名
     * @param saleStatus   販売ステータス
     * @param reserveStartDate 予約開始日
     * @param saleStartDate 販売開始日
     * @param shippingDate 出荷予定日
     * @param purchaseLimit 購入数制限
     * @param stockCount   在庫数
     * @param detailUrl    詳細URL
     * @param isFlagged    フラグ
     */
    public ProductStock(String productId, String newFlag, String brandName, StockStatus saleStatus,
                        Date reserveStartDate, Date saleStartDate, Date shippingDate,
                        Integer purchaseLimit, Integer stockCount, String detailUrl, boolean isFlagged) {
        Objects.requireNonNull(productId);
        this.productId = productId;
        this.newFlag = newFlag;
        this.brandName = brandName;
        this.saleStatus = saleStatus;
        this.reserveStartDate = reserveStartDate;
        this.saleStartDate = saleStartDate;
        this.shippingDate = shippingDate;
        this.purchaseLimit = purchaseLimit;
        this.stockCount = stockCount;
        this.detailUrl = detailUrl;
        this.flagged = isFlagged;
    }

    /**
     * NEAR_SALE and ARATANA_SELL_CLASS_UNMATCH always give 販売間近, and SOLD_OUT gives SOLD OUT
     * whatever the count. Other statuses go by stockCount: 0 gives SOLD OUT, 1 to 5 gives the
     * remaining count (3 gives 残り3点), and anything else, including counts above 5, gives 在庫あり.
     */
    private String buildStockLabel() {
        // 販売ステータスと在庫数からラベルを決める
        switch (this.saleStatus) {
            case ARATANA_SELL_CLASS_UNMATCH:
            case NEAR_SALE:
                return "販売間近";
            case SOLD_OUT:
                return "SOLD OUT";
            default: {
                if (this.stockCount == 0) {
                    return "SOLD OUT";
                }
                else if (this.stockCount > 0 && this.stockCount <= 5) {
                    return String.format(Locale.US, "残り%d点", this.stockCount);
                }
                else {
                    return "在庫あり";
                }
            }
        }
    }

    public boolean hasStock() {
        return this.stockCount > 0;
    }


    /**
     * SALE and RESERVE fall back to the sold-out layout when stock is 0 or below. Near-sale
     * statuses use the new-item variant only when newFlag is exactly "N". Every other status,
     * SOLD_OUT included, gets the default layout.
     */
    public int getStatusResId() {
        switch (this.saleStatus) {
            default:
                return LayoutRes.statusDefault;

            case SALE:
                return hasStock() ? LayoutRes.statusSale : LayoutRes.statusSoldOut;

            case RESERVE:
                return hasStock() ? LayoutRes.statusReserve : LayoutRes.statusSoldOut;

            case NEAR_SALE:
            case ARATANA_SELL_CLASS_UNMATCH:
                return "N".equals(this.newFlag) ? LayoutRes.statusNearSaleNew : LayoutRes.statusNearSale;
        }
    }

    /**
     * The per-person limit is shown only when the status is SALE or RESERVE, stock is positive and
     * the limit is exactly 1, giving (お一人様1点). Every other case yields an empty string, not null.
     */
    public String getPurchaseLimitText() {
        if ((this.saleStatus == StockStatus.SALE || this.saleStatus == StockStatus.RESERVE)
                && hasStock() && this.purchaseLimit == 1) {
            return String.format(Locale.US, "(お一人様%d点)", this.purchaseLimit);
        }
        return "";
    }

    public String getReserveStartText() {
        if (this.reserveStartDate == null) {
            return null;
        }
        return DateUtils.formatDate(this.reserveStartDate, "yyyy年MM月dd日 HH:mm予約開始");
    }

    public String getSaleStartText() {
        if (this.saleStartDate == null) {
            return null;
        }
        return DateUtils.formatDate(this.saleStartDate, "yyyy年MM月dd日 HH:mm販売開始");
    }

    public String getShippingText() {
        if (this.shippingDate == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone to find the day of month, which
        // DateUtils.getDekadLabel turns into the part of the month; a date on the 15th passes 15.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(this.shippingDate);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%s%s出荷予定", DateUtils.formatDate(this.shippingDate, "yyyy年MM月"), DateUtils.getDekadLabel(day));
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public int getStockCount() {
        return this.stockCount;
    }

    /**
     * Returns null without a brand name; otherwise it joins the brand and the stock label. Brand
     * "X" on SALE with stock 2 gives "X / 残り2点".
     */
    public String getBrandLabel() {
        if (this.brandName == null || this.brandName.isEmpty()) {
            return null;
        }
        return String.format(Locale.US, "%s / %s", this.brandName, buildStockLabel());
    }

    public String getProductId() {
        return this.productId;
    }

    public StockStatus getSaleStatus() {
        return this.saleStatus;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * True when the status allows buying (RESERVE or SALE) but stock is 0 or below; the SOLD_OUT
     * status itself returns false here.
     */
    public boolean isSoldOutForSale() {
        return  (this.saleStatus == StockStatus.RESERVE || this.saleStatus == StockStatus.SALE)
                && !hasStock();
    }
}
