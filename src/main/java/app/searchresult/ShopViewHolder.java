/*
 * Fills a shop stock row with the shop's name, optional distance, address, hours and stock status,
 * and sets up the reserve button. The button is hidden unless the item reports location enabled.
 * When shown, it is either active, sending the shop to the listener on click, or dimmed with no
 * click handler. The listener is given at construction; the adapter passes itself.
 */
package app.searchresult;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.ResourceIds;
import app.product.ShopStock;

import java.util.Locale;

/**
 * 店舗在庫情報のホルダー
 */
class ShopViewHolder extends CellViewHolder {
    /** 店舗情報 */
    private final TextView nameView;
    private final TextView distanceView;
    private final TextView addressView;
    private final TextView hoursView;
    private final TextView descriptionView;
    /** 取り置き申込ボタン */
    private final Button reserveButton;
    /** 取り置きリスナー */
    private final ShopReserveListener listener;

    /**
     * コンストラクタ
     *
     * @param view セルのビュー
     * @param listener 取り置きリスナー
     */
    ShopViewHolder(View view, ShopReserveListener listener) {
        super(view);

        this.nameView = view.findViewById(ResourceIds.shopNameText);
        this.distanceView = view.findViewById(ResourceIds.shopDistanceText);
        this.addressView = view.findViewById(ResourceIds.shopAddressText);
        this.hoursView = view.findViewById(ResourceIds.shopHoursText);
        this.descriptionView = view.findViewById(ResourceIds.stockStatusText);
        this.reserveButton = view.findViewById(ResourceIds.holdRequestButton);
        this.listener = listener;
    }

    @Override
    void bind(CellItem item) {
        if (!(item instanceof ShopItem)) {
            return;
        }
        ShopItem shopItem = (ShopItem) item;
        ShopStock shop = shopItem.getShop();
        this.nameView.setText(shop.getShopName());
        Double distance = shop.getDistance();
        if (distance != null) {
            // Formats with one decimal and a km suffix under the US locale, so 1.26 shows as 1.3km
            // with a dot as separator on every device.
            this.distanceView.setText(String.format(Locale.US, "%.1fkm", distance));
            this.distanceView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a missing distance takes no space in the row.
            this.distanceView.setVisibility(View.GONE);
        }
        this.addressView.setText(shop.getAddress());
        this.hoursView.setText(shop.getShopHours());
        this.descriptionView.setText(shop.getStockStatus());
        if (shopItem.getEnabled()) {
            // Each branch sets visibility explicitly, since a recycled holder may still carry the
            // other state.
            this.reserveButton.setVisibility(View.VISIBLE);
            if (shopItem.isReservable()) {
                this.reserveButton.setText("取り置きを申し込む");
                // The lambda captures the shop from this bind, so a click reserves the shop
                // currently shown.
                this.reserveButton.setOnClickListener(v -> {
                    this.onReserveClick(shop, v);
                });
                this.reserveButton.setAlpha(1.0f);
            } else {
                this.reserveButton.setText("取り置き不可");
                // Clearing the handler matters because holders are recycled; without it, a row
                // bound earlier as reservable would keep its old click action.
                this.reserveButton.setOnClickListener(null);
                this.reserveButton.setAlpha(0.5f);
            }
        } else {
            this.reserveButton.setVisibility(View.GONE);
        }
    }

    private void onReserveClick(ShopStock shop, View v) {
        this.listener.onReserve(shop);
    }

    /**
     * 取り置きリスナーのインターフェース
     */
    interface ShopReserveListener {
        /**
         * 取り置き申し込みを通知する
         *
         * @param shop 店舗在庫情報
         */
        void onReserve(ShopStock shop);
    }
}
