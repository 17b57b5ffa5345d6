/*
 * Feeds a mixed list of banner rows into a RecyclerView. getItemViewType asks each item for its
 * type id. onCreateViewHolder maps that id back to a ViewType to inflate the matching layout and
 * build the holder, and onBindViewHolder hands the item at a position to that holder's bind.
 * Holders for tappable banners receive the adapter itself as their click listener, and it forwards
 * each tapped Banner to the single listener given at construction.
 */
package banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.product.Banner;

import java.util.List;

/**
 * バナーリストのアダプター
 */
public class BannerListAdapter extends RecyclerView.Adapter
        implements RectangleBannerViewHolder.RectangleClickListener
        , SquareBannerViewHolder.SquareClickListener
        , BrandBannerViewHolder.BrandClickListener {

    private final LayoutInflater inflater;
    /**
     * Raw list stored by reference from the caller; every element must be a BannerItem, or getItem
     * fails with ClassCastException.
     */
    private final List items;
    private final BannerClickListener listener;

    /**
     * このアダプターからのイベントを処理するリスナー
     */
    public interface BannerClickListener {

        /**
         * バナータップ時イベント
         *
         * @param banner タップされたバナー
         */
        void onClick(Banner banner);
    }

    /**
     * コンストラクタ
     *
     * @param context 　インフレーターを作るためのコンテクスト
     * @param items 表示対象のバナーリスト
     * @param listener リスナー
     */
    public BannerListAdapter(Context context, List items, BannerClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    /**
     * Unchecked cast, reached both when RecyclerView asks for a view type and when it binds a row.
     */
    private BannerItem getItem(int position) {
        return (BannerItem)items.get(position);
    }

    public void bindItem(BannerViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the id returned by getItemViewType, so it always comes from some item's enum
        // constant.
        BannerItem.ViewType type = BannerItem.ViewType.fromId(viewType);
        int layoutId = type.getLayoutId();
        // attachToRoot is false so RecyclerView attaches the view itself while the parent still
        // supplies its layout params.
        View view = inflater.inflate(layoutId, parent, false);

        switch (type) {
            case TITLE:
                // 横長バナーのタイトル
                return new TitleViewHolder(view);

            case BANNER_ITEM_RECTANGLE:
                // 画像をクリック可能な横長のバナー
                return new RectangleBannerViewHolder(view, this);

            case BANNER_ITEM_SQUARE:
                // 正方形のバナー
                return new SquareBannerViewHolder(view, this);

            case BRAND_BANNER:
                // ブランドバナーのエリア
                return new BrandBannerViewHolder(view, this);

            case BANNER_LIST_FOOTER:
                // リストの一番下に表示されるフッター
                return new BannerListFooterHolder(view);

            case BANNER_BRAND_LIST_FOOTER:
                // ブランドバナーエリアのフッター
                return new BrandListFooterHolder(view);

            // Reached only by a ViewType constant that has no case above.
            default:
                throw new RuntimeException("BannerListViewTypeにViewTypeが設定されていません");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(Banner banner) {
        // バナーがクリックされた
        listener.onClick(banner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        // An empty list shows no rows; nothing here adds a footer automatically, so footers must
        // be items in the list.
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        // Returning the enum id makes RecyclerView reuse holders only between rows of the same
        // kind.
        return getItem(position).getTypeId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only BannerViewHolder subclasses.
        bindItem((BannerViewHolder) holder, position);
    }
}
