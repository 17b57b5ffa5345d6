/*
 * Binds a TitleItem's title and subtitle into two text views looked up once in the constructor;
 * items of any other type are ignored.
 */
package banner;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

/**
 * ニュースチャンネルのタイトルを表示する
 */
class TitleViewHolder extends BannerViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;

    /**
     * インスタンス生成
     *
     * @param itemView 自身のビュー
     */
    TitleViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ResourceIds.titleText);
        subtitleView = itemView.findViewById(ResourceIds.subtitleText);
    }

    @Override
    void bind(BannerItem item) {
        // A non-title item leaves the previous texts in place instead of failing on the cast.
        if (!(item instanceof TitleItem)) {
            return;
        }

        final TitleItem titleItem = (TitleItem) item;

        // 英語版と日本語版の名前を表示する
        String title = titleItem.getTitle();
        String subtitle = titleItem.getSubtitle();

        // Both texts are set on every bind, so a reused holder never keeps the previous channel's
        // names.
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
