/*
 * Shows the detail page for one notice. loadNotice looks the notice up by id, starts loading its
 * link images, marks it opened and reads any start popup. onCreateView then fills the date, type
 * label, message, images, contents and a single action button from that stored JSON, so loadNotice
 * must run first. Image callbacks record completion in imageLoadState, and checkImagesLoaded runs
 * the caller's success callback once no entry is pending. Taps build parameters with
 * buildLinkParams and hand a LoadEvent or Banner to the main activity, unless checkLoginRequired
 * shows a coupon start popup first, whose confirmation continues in useCoupon.
 */
package app.mypage;

import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.Logger;
import app.api.ClickLoginApi;
import app.image.ImageCacheManager;
import app.cart.dialog.StartDialog;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.NoticeStore;
import app.fragment2.BaseFragment;
import app.product.Banner;
import app.product.StartPopup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;

import app.event.UrlEvent;

import app.destination.LoadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for confirm and cancel of the start popup dialogs through
 * StartDialog.StartPopupListener.
 */
public class NoticeDetailFragment extends PurchaseVerifyFragment implements StartDialog.StartPopupListener {


  /**
   * Maps each link-image key to null while its load is pending and to true once it has finished,
   * whether the load succeeded or failed.
   */
  private HashMap imageLoadState = null;
  /**
   * Notice found by loadNotice. onCreateView, updateLinkButton, openProductList and
   * buildLinkParams all read it, and loadNotice writes its opened flag into it.
   */
  private JSONObject noticeJson = null;
  /**
   * Set by the image callbacks; onCreateView shows each image button only when its bitmap is
   * non-null.
   */
  private Bitmap noticeBitmap1 = null;
  private Bitmap noticeBitmap2 = null;
  /**
   * Set from notice_type in onCreateView just before updateLinkButton, which needs it whenever the
   * notice has a brand_id.
   */
  private String noticeType = null;
  /**
   * Assigned in onCreateView; onCouponClick and useCoupon use it, so they expect the view to
   * exist.
   */
  private Button actionButton;
  /**
   * First popup parsed from start_popups by loadNotice. While it holds a non-empty coupon code
   * that is not permanent, checkLoginRequired shows it instead of letting navigation go on.
   */
  private StartPopup startPopup;


  /**
   * Sets both image keys back to pending and drops the previous notice and bitmaps, so the next
   * load starts with nothing finished.
   */
  private void resetImages() {
    imageLoadState = new HashMap() {
      {
        this.put("notice_link_image1", null);
        this.put("notice_link_image2", null);
      }
    };
    noticeJson = null;
    noticeBitmap1 = null;
    noticeBitmap2 = null;
  }

  /**
   * Returns early while any entry is still null. If every entry is true, it runs runnable2. On the
   * first false entry, it resets the spinner, resets the state and runs runnable1.
   */
  private void checkImagesLoaded(final Runnable runnable1, final Runnable runnable2) {

    Set keys = imageLoadState.keySet();

    Iterator i = keys.iterator();
    Boolean ok;
    // With image1 true and image2 null, the loop returns at the null entry and waits for the next
    // callback. With both true, the iterator runs out and runnable2 runs.
    do {
      if (!i.hasNext()) {
        runnable2.run();
        return;
      }

      String key = (String) i.next();
      ok = (Boolean) imageLoadState.get(key);
      if (ok == null) {
        return;
      }
    } while (ok);

    resetSpinner();

    noticeJson = null;
    noticeBitmap1 = null;
    noticeBitmap2 = null;
    imageLoadState = new HashMap() {
      {
        this.put("notice_link_image1", null);
        this.put("notice_link_image2", null);
      }
    };
    runnable1.run();
  }

  /**
   * No-op callbacks handed to loadNotices by loadNotice; the outcome of that call is not acted on.
   */
  private static void onNoticesMarked() {
  }

  private static void onNoticesMarkFailed() {
  }


  /**
   * Tap handler for image 1 when it has no banner target: opens the product list with its link
   * parameters under the fixed notice label.
   */
  private static void showNoticeListFromBanner(MainActivity mainActivity, HashMap map,
      View view) {
    LoadEvent event = LoadEvent.fromMap(map, "お知らせ");
    mainActivity.showProductList(event);
  }

  /**
   * Tap handler for image 1 when it links to a parsed banner that has a bnri_id.
   */
  private void openBanner(Banner banner, View view) {
    this.openNavigationItem(banner, false);
  }

  /**
   * Tap handler for image 2 when it has no banner target, built the same way as the image 1 list.
   */
  private static void showNoticeListFromMap(MainActivity mainActivity, final HashMap p1,
      View view) {
    LoadEvent loadEvent = LoadEvent.fromMap(p1, "お知らせ");
    mainActivity.showProductList(loadEvent);
  }


  /**
   * Tap handler for image 2 when it links to a parsed banner that has a bnri_id.
   */
  private void openBannerSecond(Banner banner, View view) {
    this.openNavigationItem(banner, false);
  }

  /**
   * Shows the brand product list keyed by the notice id and the catalog entry's value. It stops if
   * a start popup was shown or the activity is gone.
   */
  private void openBrandProducts(final String s1, CategoryCatalog.MapEntry mapEntry, View view) {

    if (this.checkLoginRequired()) {
      return;
    }
    MainActivity act = this.getMainActivity();
    if (act == null) {
      return;
    }
    LoadEvent loadEvent =
        LoadEvent.ofNoticeBrand(s1, mapEntry.value);
    act.showProductList(loadEvent);
  }

  private void openUrlInBrowser(String p1, DialogInterface dialog, int which) {
    Intent event = new Intent(Intent.ACTION_VIEW, Uri.parse(p1));
    try {
      this.startActivity(event);
    } catch (ActivityNotFoundException e) {
      // Nothing happens when no installed app can open the link.
    }
  }

  /**
   * Handles the notice_link_button tap. The parameter named activity is the link button JSON, not
   * an Android activity.
   */
  private void onLinkButtonClick(JSONObject activity, View linkParamsJson) {

    if (this.checkLoginRequired()) {
      return;
    }

    MainActivity act = this.getMainActivity();
    if (act == null) {
      return;
    }

    HashMap linkData = null;
    try {
      // A JSONException, for example from a missing target_kbn, leaves linkData null, and the tap
      // does nothing.
      linkData = this.buildLinkParams(activity, "button");
    } catch (JSONException e) {
    }

    if (linkData == null) {
      return;
    }

    // Anything other than target_kbn "url" with a non-null url stays in the app. A parsed banner
    // with bnri_id opens its item; otherwise the notice product list opens.
    if (activity.isNull("target_kbn") || activity.isNull("url")
        || !activity.optString("target_kbn").equals("url") || activity.isNull("url")) {

      JSONObject bannerJson = activity.optJSONObject("banner");
      Banner loadEvent = Banner.parse(bannerJson, linkData);

      if (loadEvent != null && linkData.containsKey("bnri_id")) {
        this.openNavigationItem(loadEvent, false);
      } else {
        LoadEvent loadEvent2 = LoadEvent.fromMap(linkData, "お知らせ");
        act.showProductList(loadEvent2);
      }
      return;
    } else {
      String url = activity.optString("url");

      // URLs containing the shop domain string go through a UrlEvent. Every other URL asks for
      // confirmation before openUrlInBrowser hands it to another app.
      if (url.contains("shop.example")) {
        dispatchEvent(new UrlEvent(url));
        return;
      }
      String title = "ブラウザ起動";
      String message = "Webサイトをブラウザで開きます。よろしいですか？";

      createChoiceDialog(title, message, (dialog, which) -> {openUrlInBrowser(url, dialog, which);},
          null);
    }
  }

  /**
   * If the coupon is already permanent, dims and disables the action button and says so. Otherwise
   * checkLoginRequired may show the start popup, whose confirmation goes on in useCoupon.
   */
  private void onCouponClick(String couponCode, String _couponCode2, View v) {

    boolean isLoaded = AppPrefs.isCouponPermanent(couponCode, _couponCode2);

    if (isLoaded) {
      actionButton.setAlpha(0.7f);
      actionButton.setEnabled(false);
      createAlertDialog(null, "クーポンは取得済みです。");
      return;
    }

    boolean isRequired = checkLoginRequired();
  }

  private void openProductList(View v) {

    if (this.checkLoginRequired()) {
      return;
    }

    MainActivity act = this.getMainActivity();
    if (act == null) {
      return;
    }

    // Without a product_id_list array the tap does nothing.
    final JSONArray jsonArray = noticeJson.optJSONArray("product_id_list");
    if (jsonArray == null) {
      return;
    }

    final List productIds = new ArrayList();
    int len = jsonArray.length();

    for (int i = 0; i < len; ++i) {
      // Every index is added as optStringOrNull returns it, so the list has the array's length and
      // order.
      productIds.add(JsonUtils.optStringOrNull(jsonArray, i));
    }

    // The list title is the registry's label for this notice's notice_type.
    String label = (String) BrandRegistry.getInstance().notificationLabels
        .get(JsonUtils.optStringOrNull(noticeJson, "notice_type"));

    ProductIdMap loadParams = new ProductIdMap(this, productIds);
    LoadEvent loadEvent = LoadEvent.fromMap(loadParams, label);
    act.showProductList(loadEvent);
  }

  /**
   * Like the other tap handlers, returns before navigating when a start popup was shown or the
   * activity is gone.
   */
  private void openProductDetail(String productId, View v) {

    if (this.checkLoginRequired()) {
      return;
    }
    MainActivity act = this.getMainActivity();
    if (act == null) {
      return;
    }
    act.showProductDetailById(productId);
  }

  private void openStaffDetail(String staffId, View v) {

    if (this.checkLoginRequired()) {
      return;
    }
    MainActivity act = this.getMainActivity();
    if (act == null) {
      return;
    }
    act.showStaffDetail(staffId);
  }


  /**
   * Turns a link JSON into string parameters and returns null only for a null input. It throws
   * JSONException when a required key is missing: target_kbn, then banner and bnri_id for banner
   * links, or the notice's notice_id for the rest.
   */
  private HashMap buildLinkParams(JSONObject locationJson, String noticeLinkType)
      throws JSONException {

    if (locationJson == null) {
      return null;
    }

    HashMap ret = new HashMap();
    String targetKbn = locationJson.getString("target_kbn");

    String sortType = null;
    if (!locationJson.isNull("sort_type")) {
      sortType = locationJson.getString("sort_type");
    }

    // Banner links carry bnri_id and a brand_id taken from the banner, falling back to
    // event_manual. category_id comes only from event_manual.
    if (targetKbn.equals("banner")) {
      JSONObject banner = locationJson.getJSONObject("banner");
      ret.put("bnri_id", banner.getString("bnri_id"));
      String brandId = null;
      String categoryId = null;

      if (banner.has("brand_id") && !banner.isNull("brand_id")) {
        brandId = banner.getString("brand_id");
      }

      if (banner.has("event_manual") && !banner.isNull("event_manual")) {
        JSONObject manual = banner.getJSONObject("event_manual");
        if (brandId == null && manual.has("brand_id") && !manual.isNull("brand_id")) {
          brandId = manual.getString("brand_id");
        }

        if (manual.has("category_id") && !manual.isNull("category_id")) {
          categoryId = manual.getString("category_id");
        }
      }

      if (brandId != null) {
        ret.put("brand_id", brandId);
      }

      if (categoryId != null) {
        ret.put("category_id", categoryId);
      }

    } else {
      // notice_id comes from the current notice, not from the link, so noticeJson must already be
      // set.
      ret.put("notice_id", this.noticeJson.getString("notice_id"));
      ret.put("notice_link_type", noticeLinkType);
      if (locationJson.has("free_words") && !locationJson.isNull("free_words")) {
        ret.put("free_words", locationJson.getString("free_words"));
      }

      if (locationJson.has("brand_id") && !locationJson.isNull("brand_id")) {
        ret.put("brand_id", locationJson.getString("brand_id"));
      }

      if (locationJson.has("category_id") && !locationJson.isNull("category_id")) {
        ret.put("category_id", locationJson.getString("category_id"));
      }

      if (locationJson.has("price_from") && !locationJson.isNull("price_from")) {
        ret.put("price_from", locationJson.getString("price_from"));
      }

      if (locationJson.has("price_to") && !locationJson.isNull("price_to")) {
        ret.put("price_to", locationJson.getString("price_to"));
      }

      if (locationJson.has("not_outlet") && !locationJson.isNull("not_outlet")) {
        ret.put("not_outlet", locationJson.getString("not_outlet"));
      }

      if (locationJson.has("usual") && !locationJson.isNull("usual")) {
        ret.put("usual", locationJson.getString("usual"));
      }

      if (locationJson.has("sale") && !locationJson.isNull("sale")) {
        ret.put("sale", locationJson.getString("sale"));
      }

      if (locationJson.has("outlet") && !locationJson.isNull("outlet")) {
        ret.put("outlet", locationJson.getString("outlet"));
      }

      // The boolean becomes a string flag: true gives "1", false gives "0".
      if (locationJson.has("stock_exist") && !locationJson.isNull("stock_exist")) {
        boolean value = locationJson.getBoolean("stock_exist");
        ret.put("stock_exist", value ? "1" : "0");
      }

      // Colors become indexed keys: ["12","34"] gives color_id[0]=12 and color_id[1]=34. Locale.US
      // keeps the index digits ASCII.
      if (locationJson.has("color_id_list") && !locationJson.isNull("color_id_list")) {
        JSONArray colorIds = locationJson.getJSONArray("color_id_list");
        int count = colorIds.length();

        for (int i = 0; i < count; ++i) {
          ret.put(String.format(Locale.US, "color_id[%d]", i), colorIds.getString(i));
        }
      }
    }

    // sort_type is added for both banner and non-banner links.
    if (sortType != null) {
      ret.put("sort_type", sortType);
    }

    return ret;
  }

  public static NoticeDetailFragment newInstance() {
    return new NoticeDetailFragment();
  }

  /**
   * Picks one action for the button, and the first match wins: notice_link_button, a coupon start
   * popup, product_id_list, product_id, staff_id, then brand_id. When nothing matches, the button
   * is hidden.
   */
  private void updateLinkButton() {

    String noticeId = JsonUtils.optStringOrNull(this.noticeJson, "notice_id");
    String linkText;


    if (!noticeJson.isNull("notice_link_button")) {
      JSONObject linkButton = noticeJson.optJSONObject("notice_link_button");
      // Default label, replaced by the link button's display_contents when it has one.
      linkText = "今すぐチェック";
      if (linkButton != null && !linkButton.isNull("display_contents")) {
        linkText = JsonUtils.optStringOrNull(linkButton, "display_contents");
      }

      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setText(linkText);

      this.actionButton
          .setOnClickListener((view) -> NoticeDetailFragment.this.onLinkButtonClick(linkButton, view));
      return;
    }

    if (this.startPopup != null) {

      String couponCode = this.startPopup.getCouponCode();
      // A popup without a coupon code ends the search here and leaves the button unchanged, so the
      // keys after it are not checked.
      if (couponCode == null || couponCode.isEmpty()) {
        return;
      }
      String couponCode2 = this.startPopup.getCouponCode2();
      boolean isCouponPermanent = AppPrefs.isCouponPermanent(couponCode, couponCode2);

      // The button is hidden when the coupon is already permanent or isCouponNextEmpty returns
      // true.
      if (isCouponPermanent || this.startPopup.isCouponNextEmpty()) {
        this.actionButton.setVisibility(View.GONE);
        return;
      }

      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setText("今すぐチェック");

      this.actionButton
          .setOnClickListener((view) -> NoticeDetailFragment.this.onCouponClick(couponCode, couponCode2, view));
      return;
    }

    if (!noticeJson.isNull("product_id_list")) {
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setText("商品一覧へ");

      this.actionButton
          .setOnClickListener((view) -> NoticeDetailFragment.this.openProductList(view));
      return;
    }

    if (!this.noticeJson.isNull("product_id")) {

      String productId = this.noticeJson.optString("product_id");
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setText("商品詳細へ");

      this.actionButton
          .setOnClickListener((view) -> NoticeDetailFragment.this.openProductDetail(productId, view));
      return;
    }

    if (!this.noticeJson.isNull("staff_id")) {
      String staffId = this.noticeJson.optString("staff_id");
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setText("スタッフ詳細へ");

      this.actionButton
          .setOnClickListener((view) -> NoticeDetailFragment.this.openStaffDetail(staffId, view));
      return;
    }

    // member_stage_up notices never get a brand button. A brand with no catalog entry, or one with
    // an empty value, hides the button.
    if (!this.noticeJson.isNull("brand_id") && !noticeType.equals("member_stage_up")) {

      String brandKey = this.noticeJson.optString("brand_id");
      CategoryCatalog.MapEntry mapEntry = CategoryCatalog.getInstance().findMapEntryByKey(brandKey);
      if (mapEntry != null && !mapEntry.value.isEmpty()) {

        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setText("ブランド商品一覧へ");

        this.actionButton
            .setOnClickListener((view) -> NoticeDetailFragment.this.openBrandProducts(noticeId, mapEntry, view));
        return;
      }

      this.actionButton.setVisibility(View.GONE);
    } else {
      this.actionButton.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true only after showing the start popup dialog, so callers stop navigating. It returns
   * false when the registry is not ready, there is no popup or coupon code, the coupon is already
   * permanent, or the fragment is not added.
   */
  private boolean checkLoginRequired() {

    if (!BrandRegistry.getInstance().getReady()) {
      return false;
    }

    if (startPopup == null) {
      return false;
    }

    String couponCode = startPopup.getCouponCode();

    if (couponCode == null || couponCode.isEmpty()) {
      return false;
    }

    String couponCode2 = startPopup.getCouponCode2();

    boolean isLoaded = AppPrefs.isCouponPermanent(couponCode, couponCode2);
    if (isLoaded) {
      return false;
    }

    StartDialog dialog = StartDialog.newInstance(startPopup);

    boolean isResumed = isAdded();
    if (!isResumed) {
      return false;
    }

    dialog.show(getChildFragmentManager(), startPopup.getPopupName());

    return true;
  }

  private void useCoupon(StartPopup startPopup) {

    // Without a coupon code, or with a coupon already permanent, checkLoginRequired returns false.
    // Clicking the button then reruns its handler through to navigation instead of reopening the
    // popup.
    String couponCode = startPopup.getCouponCode();
    if (couponCode == null || couponCode.isEmpty()) {
      actionButton.callOnClick();
      return;
    }

    String couponCode2 = startPopup.getCouponCode2();
    boolean isCouponPermanent = AppPrefs.isCouponPermanent(couponCode, couponCode2);

    if (isCouponPermanent) {
      actionButton.callOnClick();
      return;
    }

    StartPopup popup2 = startPopup.getNextPopup();

    // With no follow-up popup, the user lands on the coupon tab of My Page.
    if (popup2 == null) {
      MainActivity act = getMainActivity();
      if (act == null) {
        return;
      }

      act.showMyPage(new PointTabHolder(MyPagePointTabLayout.PointTabType.COUPON));
      return;
    }

    // hideSpinner runs on both outcomes of the request that follows.
    showSpinner();

    // On success, the follow-up popup is shown only if the fragment is still added. On error, the
    // API's message is shown.
    ClickLoginApi.ClickLoginCallback apiCallback = new ClickLoginApi.ClickLoginCallback() {

      @Override
      public void onSuccess(String arg1) {

        hideSpinner();

        StartDialog dialog = StartDialog.newInstance(popup2);
        boolean resumed = isAdded();
        if (resumed) {
          dialog.show(getChildFragmentManager(), popup2.getPopupName());
        }
      }

      @Override
      public void onError(String couponCode, String message) {

        hideSpinner();
        createAlertDialog(null, message);
      }
    };
    ClickLoginApi.clickLoginWithCoupon(startPopup, apiCallback);
  }

  /**
   * Loads a notice by id for display: runnable1 runs once the images have finished, and runnable2
   * runs on a missing notice or any exception.
   */
  public void loadNotice(String typeId, final Runnable runnable1, final Runnable runnable2) {

    // checkImagesLoaded takes the failure callback first, so the arguments are swapped: its
    // runnable2 is this method's runnable1.
    final Runnable runnable3 = () -> NoticeDetailFragment.this.checkImagesLoaded(runnable2, runnable1);

    this.resetImages();

    try {

      JSONArray idListArray;
      JSONObject locationJson = NoticeStore.getInstance().findNotice(typeId);
      this.noticeJson = locationJson;
      if (noticeJson == null) {
        createAlertDialog("エラー", "お知らせ情報が見つかりませんでした。");
        runnable2.run();
        return;
      }

      // An image with no link object, or with no display_contents, counts as finished at once.
      if (!this.noticeJson.has("notice_link_image1") || this.noticeJson.isNull("notice_link_image1")) {
        imageLoadState.put("notice_link_image1", true);
      } else {
        locationJson = this.noticeJson.getJSONObject("notice_link_image1");
        if (!locationJson.has("display_contents") || locationJson.isNull("display_contents")) {
          imageLoadState.put("notice_link_image1", true);
        } else {
          // Both outcomes mark the image finished, but only onLoaded stores a bitmap, so a failed
          // image is hidden later in onCreateView.
          this.trackNoticeImage(locationJson.getString("display_contents"),
              new ImageCacheManager.ImageCallback() {

                @Override
                public void onLoaded(Bitmap loadedBitmap) {
                  noticeBitmap1 = loadedBitmap;
                  imageLoadState.put("notice_link_image1", true);
                  runnable3.run();
                }

                @Override
                public void onError(Exception e) {
                  imageLoadState.put("notice_link_image1", true);
                  runnable3.run();
                }
              });
        }
      }

      if (this.noticeJson.has("notice_link_image2") && !this.noticeJson.isNull("notice_link_image2")) {
        locationJson = this.noticeJson.getJSONObject("notice_link_image2");
        if (!locationJson.has("display_contents") || locationJson.isNull("display_contents")) {
          imageLoadState.put("notice_link_image2", true);
        } else {
          this.trackNoticeImage(locationJson.getString("display_contents"),
              new ImageCacheManager.ImageCallback() {
                @Override
                public void onError(Exception e) {
                  imageLoadState.put("notice_link_image2", true);
                  runnable3.run();
                }

                @Override
                public void onLoaded(Bitmap loadedBitmap) {
                  noticeBitmap2 = loadedBitmap;
                  imageLoadState.put("notice_link_image2", true);
                  runnable3.run();
                }
              });
        }
      } else {
        imageLoadState.put("notice_link_image2", true);
      }

      // getString throws when opened is missing, which ends in the catch and runnable2.
      if (!this.noticeJson.getString("opened").equals("1")) {

        this.noticeJson.put("opened", "1");
        if (this.noticeJson.has("notice_id_list") && !this.noticeJson.isNull("notice_id_list")) {

          idListArray = this.noticeJson.getJSONArray("notice_id_list");

          int idCount = idListArray.length();
          ArrayList idArrayList = new ArrayList();
          // Null or empty ids are left out of the list.
          for (int i = 0; i < idCount; ++i) {

            String idString = JsonUtils.optStringOrNull(idListArray, i);
            if (idString != null && !idString.isEmpty()) {
              idArrayList.add(idListArray.getString(i));
            }
          }
          this.loadNotices(idArrayList, () -> NoticeDetailFragment.onNoticesMarked(),
              () -> NoticeDetailFragment.onNoticesMarkFailed());
        } else {
          // Without an id list, only typeId goes to verifyItem.
          verifyItem(typeId);
        }
      }

      if (noticeJson.has("start_popups") && !noticeJson.isNull("start_popups")) {

        JSONObject jsonObject = noticeJson.getJSONObject("start_popups");
        // Both popups must be present. They are parsed together, and only the first parsed entry
        // is kept.
        if (jsonObject.has("start_popup") && jsonObject.has("coupon_next_start_popup")) {

          JSONArray jsonArray = new JSONArray();
          JSONObject popup1Json = jsonObject.getJSONObject("start_popup");
          jsonArray.put(popup1Json);
          JSONObject popup2JsonObject = jsonObject.getJSONObject("coupon_next_start_popup");
          jsonArray.put(popup2JsonObject);

          List list = StartPopup.parseList(jsonArray);

          if (!list.isEmpty()) {
            StartPopup popup1 = (StartPopup) list.get(0);
            this.startPopup = popup1;
          }
        }
      }

      // Covers notices whose images need no loading, where no callback would run it. If loads are
      // still pending, it returns at the first null entry.
      runnable3.run();

    } catch (Exception e1) {
      // Exceptions are logged here, and runnable2 reports the failure.
      Logger.error(e1);
      runnable2.run();
    }

  }

  @Override
  protected BaseFragment.ImageLayout getPageType() {
    return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
  }

  @Override
  public void onStartPopupCancelled(StartPopup popup) {
  }


  /**
   * Fills the page from noticeJson, so loadNotice must have run first. An exception at any step is
   * logged, and the view is returned with the remaining fields unset, actionButton included.
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    String str1 = "お知らせ詳細";
    int headerRes = StringRes.noticeDetailHeader;

    this.openUrl(str1);
    this.listener.setPageTitle(this.getPageType(), this.getStringResource(headerRes));

    View view = inflater.inflate(LayoutRes.fragmentNoticeDetail, container, false);
    View view2 = this.findActivityView(ResourceIds.backButton);
    view2.setVisibility(View.VISIBLE);

    int id = ResourceIds.noticeDate;
    MainActivity mainActivity = this.getMainActivity();

    String value = null;
    try {
      value = this.noticeJson.getString("display_from");
      TextView textView = (TextView) view.findViewById(id);
      textView.setText(DateUtils.formatDate(DateUtils.parseDefault(value), "yyyy/MM/dd HH:mm"));
      id = ResourceIds.noticeType;
      textView = (TextView) view.findViewById(id);
      this.noticeType = this.noticeJson.getString("notice_type");
      textView.setText((CharSequence) BrandRegistry.getInstance().notificationLabels.get(this.noticeType));


      View.OnClickListener clickHandler;
      Banner banner1;
      TextView messageView = (TextView) view.findViewById(ResourceIds.noticeMessage);
      messageView.setText(this.noticeJson.getString("message"));
      ImageButton btn1 = (ImageButton) view.findViewById(ResourceIds.noticeImage1);
      JSONObject linkImage1;
      if (this.noticeBitmap1 != null) {
        btn1.setImageBitmap(this.noticeBitmap1);
        btn1.setVisibility(View.VISIBLE);
        clickHandler = null;
        linkImage1 = this.noticeJson.getJSONObject("notice_link_image1");
        // Image 1 is tappable only when display_flg is 2. Otherwise clickHandler stays null, and
        // setOnClickListener clears any listener.
        if (linkImage1.optInt("display_flg", 0) == 2) {
          value = "image1";
          HashMap params1 = this.buildLinkParams(linkImage1, value);
          clickHandler = null;
          if (params1 != null) {
            JSONObject bannerJson1 = linkImage1.optJSONObject("banner");
            banner1 = Banner.parse(bannerJson1, params1);
            if (banner1 != null && params1.containsKey("bnri_id")) {
              clickHandler = (v) -> NoticeDetailFragment.this.openBanner(banner1, v);
            } else {
              clickHandler = (v) -> NoticeDetailFragment.showNoticeListFromBanner(mainActivity, params1, v);
            }
          }
        }
        btn1.setOnClickListener(clickHandler);
      } else {
        btn1.setVisibility(View.GONE);
        clickHandler = null;
      }

      TextView contentsView = (TextView) view.findViewById(ResourceIds.noticeContents);
      // The isNull check comes first because getString on a JSON null yields the text "null"
      // rather than an empty string.
      if (!this.noticeJson.isNull("contents") && this.noticeJson.getString("contents").length() > 0) {
        contentsView.setText(this.noticeJson.getString("contents"));
        contentsView.setVisibility(View.VISIBLE);
      } else {
        contentsView.setVisibility(View.GONE);
      }

      ImageButton btn2 = (ImageButton) view.findViewById(ResourceIds.noticeImage2);
      if (this.noticeBitmap2 != null) {
        btn2.setImageBitmap(this.noticeBitmap2);
        btn2.setVisibility(View.VISIBLE);
        JSONObject linkImage2 = this.noticeJson.getJSONObject("notice_link_image2");
        // Image 2 follows the same rules as image 1, with "image2" as its link type.
        if (linkImage2.optInt("display_flg", 0) == 2) {
          HashMap params2 = this.buildLinkParams(linkImage2, "image2");
          clickHandler = null;
          if (params2 != null) {
            JSONObject bannerJson2 = linkImage2.optJSONObject("banner");
            Banner banner2 = Banner.parse(bannerJson2, params2);
            if (banner2 != null && params2.containsKey("bnri_id")) {
              clickHandler = (v) -> NoticeDetailFragment.this.openBannerSecond(banner2, v);
            } else {
              clickHandler = (v) -> NoticeDetailFragment.showNoticeListFromMap(mainActivity, params2, v);
            }
          }
        } else {
          clickHandler = null;
        }
        btn2.setOnClickListener(clickHandler);

      } else {
        btn2.setVisibility(View.GONE);
      }

      // Looked up before updateLinkButton, which sets its text, visibility and listener.
      this.actionButton = (Button) view.findViewById(ResourceIds.noticeActionButton);
      this.updateLinkButton();
    } catch (Exception e1) {
      Logger.error(e1);
    }

    return view;
  }

  /**
   * Confirming the start popup continues through useCoupon.
   */
  @Override
  public void onStartPopupConfirmed(StartPopup startPopup) {
    useCoupon(startPopup);
  }

}
