/*
 * Copies generated styleable arrays and attribute indexes into static fields so other code reads
 * them through this class. Each int[] field is an attribute set for obtainStyledAttributes, and
 * the int fields after it are indexes into the TypedArray that call returns for that set.
 */
package app.config;

import com.dranolix.app.msrc.R;

/**
 * カスタムビュー属性(styleable)定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class AttrIds2 {

    /**
     * An index only makes sense with its own array: ASPECT_IMAGE_VIEW_RATIO is read from the
     * TypedArray obtained with ASPECT_IMAGE_VIEW.
     */
    public static int[] ASPECT_IMAGE_VIEW = R.styleable.ASPECT_IMAGE_VIEW;
    public static int ASPECT_IMAGE_VIEW_RATIO = R.styleable.ASPECT_IMAGE_VIEW_RATIO;
    public static int[] AspectToggleButton = R.styleable.AspectToggleButton;
    public static int AspectToggleButton_aspectRatio = R.styleable.AspectToggleButton_aspectRatio;
    public static int[] CoordinateTopHeaderTab = R.styleable.CoordinateTopHeaderTab;
    public static int CoordinateTopHeaderTab_title = R.styleable.CoordinateTopHeaderTab_title;
    public static int[] CustomWebView = R.styleable.CustomWebView;
    public static int CustomWebView_heightAttr = R.styleable.CustomWebView_heightAttr;
    public static int CustomWebView_widthAttr = R.styleable.CustomWebView_widthAttr;
    /**
     * Five indexes into the IMAGE_TEXT_BUTTON set follow.
     */
    public static int[] IMAGE_TEXT_BUTTON = R.styleable.IMAGE_TEXT_BUTTON;
    public static int IMAGE_TEXT_BUTTON_CHECKED_ICON = R.styleable.IMAGE_TEXT_BUTTON_CHECKED_ICON;
    public static int IMAGE_TEXT_BUTTON_CHECKED_TEXT_COLOR = R.styleable.IMAGE_TEXT_BUTTON_CHECKED_TEXT_COLOR;
    public static int IMAGE_TEXT_BUTTON_ICON = R.styleable.IMAGE_TEXT_BUTTON_ICON;
    public static int IMAGE_TEXT_BUTTON_TEXT = R.styleable.IMAGE_TEXT_BUTTON_TEXT;
    public static int IMAGE_TEXT_BUTTON_TEXT_COLOR = R.styleable.IMAGE_TEXT_BUTTON_TEXT_COLOR;
    public static int[] NOTICE_TAB = R.styleable.NOTICE_TAB;
    public static int NOTICE_TAB_TITLE = R.styleable.NOTICE_TAB_TITLE;
    public static int[] myPagePointTab = R.styleable.myPagePointTab;
    /**
     * The field names drop the underscore of the generated names, e.g. myPagePointTab_subtitle.
     */
    public static int myPagePointTabSubtitle = R.styleable.myPagePointTab_subtitle;
    public static int myPagePointTabTitle = R.styleable.myPagePointTab_title;
    public static int[] myPageRecommendTab = R.styleable.myPageRecommendTab;
    public static int myPageRecommendTabLabel = R.styleable.myPageRecommendTab_label;
    public static int[] purchaseHistoryTab = R.styleable.purchaseHistoryTab;
    public static int purchaseHistoryTabIcon = R.styleable.purchaseHistoryTab_icon;
    public static int purchaseHistoryTabLabel = R.styleable.purchaseHistoryTab_label;
    public static int[] stylableFavoriteHeaderTab = R.styleable.stylableFavoriteHeaderTab;
    public static int stylableFavoriteHeaderTabSubtitle = R.styleable.stylableFavoriteHeaderTab_subtitle;
    public static int stylableFavoriteHeaderTabTitle = R.styleable.stylableFavoriteHeaderTab_title;
}
