/*
 * Stock and sales states for an item; the constants carry no data.
 */
package app.common;

public enum StockStatus {
    NEAR_SALE,
    RESERVE,            // 予約販売
    SALE,
    SOLD_OUT,           // 売り切れ
    ARATANA_SELL_CLASS_UNMATCH,
}
