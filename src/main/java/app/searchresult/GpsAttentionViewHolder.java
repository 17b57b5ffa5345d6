/*
 * Holder for the GPS attention row. Its settings button forwards each click to the listener given
 * at construction, which the adapter supplies as itself. bind does nothing because the row shows
 * no item data.
 */
package app.searchresult;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

/**
 * GPS設定アテンションのホルダー
 */
class GpsAttentionViewHolder extends CellViewHolder {
    /**
     * コンストラクタ
     *
     * @param view セルのビュー
     * @param listener リスナー
     */
    GpsAttentionViewHolder(View view, GpsSettingsListener listener) {
        super(view);

        TextView gpsButton = (TextView) view.findViewById(ResourceIds.gpsSettingsButton);
        gpsButton.setOnClickListener(v -> {
            onGpsButtonClick(listener, v);
        });
    }

    @Override
    void bind(CellItem item) {

    }

    private static void onGpsButtonClick(GpsSettingsListener listener, View v) {
        listener.onSettingsRequested();
    }

    /**
     * GPS設定を促すリスナーのインターフェース
     */
    interface GpsSettingsListener {
        void onSettingsRequested();
    }
}
