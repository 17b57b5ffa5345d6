/*
 * A popup panel that lists a snap's products in a two-column grid and animates in and out. show
 * builds a fresh ItemListAdapter for the snap, attaches it, starts loading the items and plays the
 * show animation. The close button plays the hide animation and then calls the DismissListener
 * saved by show. The grid's span lookup asks the current adapter for each row's ViewType, so
 * full-width rows and two-per-row product cells both come from ListItem.ViewType.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.snap.Snap;

import java.util.List;

/**
 * 商品一覧ポップアップのレイアウト・表示・アニメーションを処理するView
 */
public class CoordinateDetailItemListPopupLayout extends ConstraintLayout {
    /**
     * 閉じるボタン - ユーザーの入力で閉じる時に使うボタンUI
     */
    private final ImageView closeButton;
    /**
     * 商品情報リスト表示に使うRecyclerViewのUI
     */
    private final RecyclerView recyclerView;
    /**
     * ポップアップが閉じられた時に呼び出されるリスナ
     */
    private DismissListener dismissListener;
    /**
     * 商品一覧のアダプタ
     */
    private ItemListAdapter adapter;

    public CoordinateDetailItemListPopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateDetailItemListPopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, LayoutRes.coordinate_detail_item_list_popup, this);

        recyclerView = (RecyclerView) view.findViewById(ResourceIds.item_list);
        // No adapter exists until show is called; refresh checks for this case.
        adapter = null;
        // Two columns: rows whose ViewType spans 2 fill a row, and cells spanning 1 sit two to a
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        // 1 is RecyclerView's vertical orientation constant, so rows stack from top to bottom.
        layoutManager.setOrientation(1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The adapter is read from the RecyclerView on every call, so the lookup follows
                // whichever adapter the latest show attached.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null == adapter)
                    return 0;
                return ListItem.ViewType.fromTypeId(adapter.getItemViewType(i)).getSpanSize();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        closeButton = (ImageView) view.findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * 閉じるボタンが押された時の処理
     *
     * @param sender  押下ボタン
     */
    private void onCloseClicked(View sender) {
        hideWithAnimation();
    }

    /**
     * 商品一覧の読み込みが完了した時に処理される
     *
     * @param isLoaded 商品情報の読み込みが完了したか
     * @param list    商品情報の集合
     */
    private static void onItemsLoaded(Boolean isLoaded, List list) {
    }

    /**
     * 商品情報を商品一覧ポップアップで表示のためにセットする
     *
     * @param item     表示するスナップ情報
     * @param listener 商品情報で発生するイベント処理のリスナ
     * @param callback ポップアップが閉じられる時に発生するイベント処理のリスナ
     */
    public void show(Snap item, ItemListAdapter.ActionListener listener, DismissListener callback) {
        // The listener is replaced before the context check, so even a show that returns early
        // drops the previous listener.
        this.dismissListener = callback;
        Context context = getContext();
        if (null == context)
            return;
        // Each show throws away the previous adapter, so no rows from the last snap remain.
        this.adapter = new ItemListAdapter(context, item, listener);
        this.recyclerView.setAdapter(adapter);
        // Loading is asynchronous: the adapter fills its own list and redraws, and the callback
        // passed here does nothing with the result.
        adapter.loadItems((isLoaded, list) -> onItemsLoaded(isLoaded, list));

        // 表示アニメーション
        Animation animation = AnimationUtils.loadAnimation(getContext(), AttrIds.popup_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The close button is off while the popup animates in, so a tap cannot start the
                // hide before the show has finished.
                closeButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Shown where the animation starts, so the popup is visible even when no frame runs the
        // animation.
        setVisibility(View.VISIBLE);
        startAnimation(animation);
    }

    /**
     * 商品情報の更新依頼をアダプタに通達
     */
    public void refresh() {
        if (null == adapter)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * ポップアップのクローズ処理
     */
    private void hideWithAnimation() {
        // The same enable/disable guard as in show stops a second tap from starting another hide
        // while one is running.
        Animation animation = AnimationUtils.loadAnimation(getContext(), AttrIds.popup_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                closeButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeButton.setEnabled(true);
                // The listener is told only after the hide animation has finished.
                if (null != dismissListener)
                    dismissListener.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
        // Hidden where the animation starts; a running animation is still drawn while the view is
        // GONE.
        setVisibility(View.GONE);
    }

    /**
     * Implemented by the caller of show; it is called once per completed hide animation.
     */
    public interface DismissListener {
        void dismiss();
    }
}
