/*
 * Shows product images full screen in a swipeable pager, with a page counter and a model-size
 * caption. The image URLs come from the "image_urls" extra, the captions from
 * "model_height_and_sizes", and the first page from "index". Each scroll callback turns the
 * pager's looping position into a real image index, then updates both texts. The pager reports
 * zoom through ZoomListener, and the overlay is hidden or shown to match. The close button and the
 * back key both finish with RESULT_OK and the launching intent.
 */
package com.dranolix.app.msrc;

import app.common.LoopPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.dranolix.app.msrc.widget.ProductDetailFullScreenImageViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * 商品詳細画像全画面表示画面.
 */
public class ProductDetailFullIScreenImageActivity extends AppCompatActivity implements ProductDetailFullScreenImageViewPager.ZoomListener {
    /** 画像スクロールエリア. */
    private ProductDetailFullScreenImageViewPager imagePager;
    /** ページカウンター. */
    private TextView counterText;
    /** モデルのサイズ. */
    private TextView sizeText;
    /** ボタンやカウンターを重ねたオーバーレイ. */
    private ConstraintLayout overlayLayout;
    /** 閉じるボタン. */
    private ImageView closeButton;
    /** 画像の枚数. */
    private int imageCount;
    /** モデルの身長とサイズのリスト. */
    private List modelSizes;

    /**
     * カウンターを表示用文字列にして返す.
     * @param index インデックス.
     * @return カウンター.
     */
    private String formatCounter(int index) {
        // Shows the 1-based page over the total. Example: index 0 with 5 images gives "1 / 5".
        // Locale.US keeps the digits ASCII on every device locale.
        return String.format(Locale.US, "%d / %d", index + 1, imageCount);
    }

    /**
     * モデルのサイズを返す.
     * @param index インデックス.
     * @return モデルサイズ.
     */
    private String getModelSize(int index) {
        // The captions list is read by the same real index as the images, so it needs an entry for
        // each image index. The cast is needed because the field is a raw List.
        return (String) modelSizes.get(index);
    }

    /**
     * 終了.
     * @param intent インテント.
     * @param view ビュー.
     */
    private void finishWithResult(final Intent intent, View view) {
        // The launching intent goes back unchanged as the result, so the caller gets its own
        // extras back.
        setResult(RESULT_OK, intent);
        finish();
        // Runs after finish() so that this pair of animations replaces the default closing
        // transition.
        overridePendingTransition(AttrIds.closeEnter, AttrIds.imageCloseExit);
    }

    /**
     * カウンターをセットする.
     * @param index カウンター.
     */
    private void setCounterText(int index) {
        counterText.setText(formatCounter(index));
    }

    /**
     * モデルのサイズをセットする.
     * @param index サイズ.
     */
    private void setSizeText(int index) {
        sizeText.setText(getModelSize(index));
    }

    /**
     * ズーム中重ねてあるボタンやカウンターを非表示にする.
     * @param show true は表示、false で非表示.
     */
    private void setOverlayVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the overlay's layout space, so hiding it does not move
        // the views around it.
        overlayLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onZoomIn() {
        // Called by the pager while the user zooms, so the overlay does not cover the image.
        setOverlayVisible(false);
    }

    @Override
    public void onZoomStable() {
        // Brings the overlay back once the pager reports that zooming has settled.
        setOverlayVisible(true);
    }

    @Override
    public void onBackPressed() {
        // Sends back presses through the close button's listener, so back gives the same result
        // and animation as tapping close.
        closeButton.callOnClick();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.productDetailFullScreenImage);
        final Intent intent = getIntent();
        ImageView imageView = (ImageView) findViewById(ResourceIds.fullScreenImageCloseButton);
        closeButton = imageView;
        // Wired before the intent checks, so the screen can still be closed when the early returns
        // skip the pager setup.
        imageView.setOnClickListener(view -> finishWithResult(intent, view));
        if (intent == null) {
            return;
        }
        ArrayList<String> imageUrls = intent.getStringArrayListExtra("image_urls");
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        ArrayList<String> modelHeightAndSizes = intent.getStringArrayListExtra("model_height_and_sizes");
        // Stored before its null check. An empty or missing list stops the setup before the pager
        // is filled.
        this.modelSizes = modelHeightAndSizes;
        if (modelHeightAndSizes == null || modelHeightAndSizes.isEmpty()) {
            return;
        }
        // The counter's total comes from the URL list, not from the captions list.
        this.imageCount = imageUrls.size();
        int startIndex = intent.getIntExtra("index", 0);
        this.counterText = (TextView) findViewById(ResourceIds.fullScreenImageCounter);
        this.sizeText = (TextView) findViewById(ResourceIds.fullScreenImageModelSize);
        ProductDetailFullScreenImageViewPager pager = (ProductDetailFullScreenImageViewPager) findViewById(ResourceIds.fullScreenImagePager);
        this.imagePager = pager;
        // Passes this activity as the ZoomListener that receives onZoomIn and onZoomStable.
        pager.setImages(imageUrls, startIndex, this);
        this.imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Texts are updated on every scroll callback, not only in onPageSelected.
                // getRealPosition maps the looping pager position back to an image index. Nothing
                // is updated while the adapter is null.
                LoopPagerAdapter loopingAdapter = (ProductDetailFullScreenImageViewPager.LoopingImageAdapter) imagePager.getLoopingAdapter();
                if (loopingAdapter == null) {
                    return;
                }
                setCounterText(loopingAdapter.getRealPosition(position));
                setSizeText(loopingAdapter.getRealPosition(position));
            }
        });
        this.overlayLayout = (ConstraintLayout) findViewById(ResourceIds.fullScreenImageOverlay);
    }
}
