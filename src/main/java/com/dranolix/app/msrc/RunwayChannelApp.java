/*
 * Application subclass that starts the analytics and tracking SDKs and routes screen views, custom
 * events and user identity to them. onCreate stores the singleton that the static helpers use for
 * context, resources, local IP address and user agent, and sets up Firebase, Bazaarvoice and
 * Adjust; AppsFlyer is started only on its first use through initAppsFlyer. trackScreenView and
 * trackScreen log a Firebase screen_view, then trackPageByScreen maps the screen name to a page ID
 * and optional site path, which sendPageEvent forwards to IconItem. setCustomerId sends one
 * identity to Firebase, AppsFlyer and IconItem. The static helpers need onCreate to have run
 * first: getAppContext, getStringResource and getAppUserAgent return null or empty before then,
 * while getLocalIpAddress and getAppResources use the instance directly.
 */
package com.dranolix.app.msrc;

import app.common.Logger;

import app.config.AppPrefs;
import app.config.BrandRegistry;

import app.res.ResourceSetup;

import androidx.multidex.MultiDexApplication;
import androidx.multidex.MultiDex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.bazaarvoice.bvandroidsdk.BVSDK;
import com.bazaarvoice.bvandroidsdk.BazaarEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.tracking.IconItem;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RunwayChannelApp extends MultiDexApplication {
    /**
     * Set in onCreate and never cleared, so it is null only before onCreate runs; every static
     * helper here reads it to reach the application.
     */
    private static RunwayChannelApp _instance;
    /**
     * Filled eagerly in onCreate and also lazily by getFirebaseAnalytics, so callers get an
     * instance either way.
     */
    private FirebaseAnalytics _firebaseAnalytics;
    /**
     * Stays null until the first initAppsFlyer call, which is what starts the AppsFlyer SDK.
     */
    private AppsFlyerLib _appsFlyer;

    /**
     * Registers this object with BrandRegistry as soon as it is constructed, which is before
     * attachBaseContext and onCreate have run.
     */
    public RunwayChannelApp(){
        BrandRegistry.getInstance().setContext(this);
    }

    /**
     * Uses the Wi-Fi address when Wi-Fi is on and otherwise scans the network interfaces, so it
     * needs _instance to be set.
     */
    public static String getLocalIpAddress() {
        String ip;

        WifiManager wifiManager = (WifiManager) _instance.getSystemService(WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // WifiManager packs the IPv4 address into an int with the first octet in the lowest
            // byte, so the bytes are read from low to high.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            ip = (ipAddress & 0xFF) + "." +
                    (ipAddress >> 8 & 0xFF) + "." +
                    (ipAddress >> 16 & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } else {
            // Reached when there is no WifiManager or Wi-Fi is off; the helper can return null.
            ip = findNonLoopbackIpv4Address();
        }

        // Covers a null result from the interface scan as well as an empty string; a fixed
        // non-empty value is returned then, so callers never get null or empty.
        if (TextUtils.isEmpty(ip)) {
            return "com.dranolix.app.msrc";
        }

        return ip;
    }

    /**
     * Returns null instead of throwing when called before onCreate has stored the instance.
     */
    public static Context getAppContext() {
        if (_instance == null) {
            return null;
        }

        return _instance.getApplicationContext();
    }

    /**
     * Both the instance and its Resources are checked for null, so this is usable early in
     * startup; getString still throws if resId does not exist.
     */
    public static String getStringResource(int resId) {
        if (_instance == null)
            return null;
        Resources res = _instance.getResources();
        if (res == null)
            return null;

        return res.getString(resId);
    }

    /**
     * Unlike getStringResource this has no null check, so it may only be called after onCreate.
     */
    public static Resources getAppResources() {
        return _instance.getResources();
    }

    /**
     * Lazily creates, configures and starts AppsFlyer once. It is synchronized so that concurrent
     * first calls from logAppsFlyerEvent and setCustomerId cannot start the SDK twice.
     */
    private synchronized AppsFlyerLib initAppsFlyer() {
        if (_appsFlyer == null) {
            _appsFlyer = AppsFlyerLib.getInstance();
            _appsFlyer.init("YOUR_APPSFLYER_DEV_KEY", null, this);
            // Currency and device identifiers are set before start, so the first session the SDK
            // reports already carries them.
            _appsFlyer.setCurrencyCode("JPY");

            _appsFlyer.setImeiData("IMEI_DATA_HERE");
            _appsFlyer.setAndroidIdData("ANDROID_ID_DATA_HERE");

            _appsFlyer.start(this);
        }

        return _appsFlyer;

    }

    /**
     * Synchronized lazy getter. It usually returns the instance created in onCreate, but it also
     * works if a caller gets here first.
     */
    private synchronized FirebaseAnalytics getFirebaseAnalytics() {
        if (_firebaseAnalytics == null) {
            _firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        return _firebaseAnalytics;
    }

    /**
     * Walks all interfaces and their addresses in enumeration order and returns the first IPv4
     * address that is not loopback. The result is null when there is none or when enumeration
     * throws.
     */
    private static String findNonLoopbackIpv4Address() {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration inet = ((NetworkInterface)en.nextElement()).getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress addr = (InetAddress)inet.nextElement();
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the platform's http.agent system property, which is null if that property is unset.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Adds an app marker with the installed versionName to the system user agent, so the result
     * looks like "<http.agent> (msrc App Android <versionName>)".
     */
    public static String getAppUserAgent() {
        if (_instance == null) return "";

        String userAgent = "";
        try {
            // Flag 0 requests only the basic PackageInfo; versionName is part of it.
            PackageInfo pInfo = _instance.getPackageManager().getPackageInfo(_instance.getPackageName(), 0);
            // If the package lookup throws, the catch below leaves userAgent as the empty string
            // set above, so this never returns null.
            userAgent = String.format("%s (msrc App Android %s)", getUserAgent(), pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return userAgent;
    }

    // 画面名からページIDとURLを判定して送信する
    private void trackPageByScreen(String screenName, boolean isOutlet) {
        // Only trackScreen calls this, and it has already rejected null and empty names; the check
        // here repeats the empty case.
        if (screenName.isEmpty()) {
            return;
        }

        String pageId = null;
        String subUrl = null;

        // Branch order matters. Exact matches for special values such as "ブランドニュース:ALL" come
        // before the startsWith branch for the same prefix, so they never fall into the catalog
        // lookup. Names that match no branch leave pageId null, and nothing is sent.
        if (screenName.equals("スタート")) {
            pageId = "app_start";
        } else if (screenName.equals("イントロダクション")) {
            pageId = "app_introduction";
        } else if (screenName.equals("お気に入りブランド登録")) {
            pageId = "app_favorite_brand_select";
        } else if (screenName.equals("お気に入りブランド通知設定")) {
            pageId = "app_favorite_brand_push";
        } else if (screenName.equals("ログイン")) {
            pageId = "app_login_gate";
        } else if (screenName.equals("ALLトップ")) {
            // In outlet mode the title gets the "(OUTLET)" suffix and the page ID and path change,
            // while the non-outlet case keeps the original title.
            if (isOutlet) {
                pageId = "outlet_all_top";
                screenName = String.format(Locale.US, "%s(OUTLET)", screenName);
                subUrl = "/outlet/";
            } else {
                pageId = "all_top";
                subUrl = "/";
            }
        } else if (screenName.equals("FAVORITEトップ")) {
            pageId = "favorite_top";
        } else if (screenName.equals("MERCURYDUOトップ")) {
            pageId = "mercuryduo_top";
            subUrl = "/mercuryduo/";
        } else if (screenName.equals("MURUAトップ")) {
            pageId = "murua_top";
            subUrl = "/murua/";
        } else if (screenName.equals("dazzlinトップ")) {
            pageId = "dazzlin_top";
            subUrl = "/dazzlin/";
        } else if (screenName.equals("EMODAトップ")) {
            pageId = "emoda_top";
            subUrl = "/emoda/";
        } else if (screenName.equals("Ungridトップ")) {
            pageId = "ungrid_top";
            subUrl = "/ungrid/";
        } else if (screenName.equals("LAGUNAMOONトップ")) {
            pageId = "lagunamoon_top";
            subUrl = "/lagunamoon/";
        } else if (screenName.equals("GYDAトップ")) {
            pageId = "gyda_top";
            subUrl = "/gyda/";
        } else if (screenName.equals("jouetieトップ")) {
            pageId = "jouetie_top";
            subUrl = "/jouetie/";
        } else if (screenName.equals("RESEXXYトップ")) {
            pageId = "resexxy_top";
            subUrl = "/resexxy/";
        } else if (screenName.equals("merry jennyトップ")) {
            pageId = "merryjenny_top";
            subUrl = "/merryjenny/";
        } else if (screenName.equals("EVRISトップ")) {
            pageId = "evris_top";
            subUrl = "/evris/";
        } else if (screenName.equals("EATMEトップ")) {
            pageId = "eatme_top";
            subUrl = "/eatme/";
        } else if (screenName.equals("ELENDEEKトップ")) {
            pageId = "elendeek_top";
            subUrl = "/elendeek/";
        } else if (screenName.equals("UN3D.トップ")) {
            pageId = "un3d_top";
            subUrl = "/un3d/";
        } else if (screenName.equals("RUNWAY channel SELECTIONトップ")) {
            pageId = "rcselection_top";
            subUrl = "/runwaychannelselection/";
        } else if (screenName.equals("RUNWAY channel BEAUTYトップ")) {
            pageId = "rcbeauty_top";
            subUrl = "/runwaychannelbeauty/";
        } else if (screenName.equals("CALNAMURトップ")) {
            pageId = "calnamur_top";
            subUrl = "/calnamur/";
        } else if (screenName.startsWith("起動ポップアップ:")) {
            //起動ポップアップ
            String targetTag = screenName.replace("起動ポップアップ:", "");

            // The popup tag becomes part of the page ID. For example, "起動ポップアップ:abc" becomes
            // "start_popup_abc", and no URL is sent.
            if (targetTag != null && !targetTag.isEmpty()) {
                pageId = String.format(Locale.US, "start_popup_%s", targetTag);
            }
        } else if (screenName.equals("ドロワーメニュー")) {
            pageId = "burgermenu";
        } else if (screenName.equals("最新トピックス")) {
            pageId = "newtopics";
            subUrl = "/features/";
        } else if (screenName.equals("ブランドニュース:ALL")) {
            pageId = "brand_news_all";
            subUrl = "/brandfeatures/";
        } else if (screenName.equals("ブランドニュース:お気に入りブランド")) {
            pageId = "brand_news_favorite";
        } else if (screenName.startsWith("ブランドニュース:")) {
            String targetTag = screenName.replace("ブランドニュース:", "");

            // The page ID comes from the catalog entry's slug, not from the tag itself. If there
            // is no entry or slug is empty, no event is sent, and this case never carries a URL.
            CategoryCatalog.MapEntry entry = CategoryCatalog.getInstance().findMapEntryByValue(targetTag);
            if (entry != null && entry.slug != null && !entry.slug.isEmpty()) {
                pageId = String.format(Locale.US, "brand_news_%s", entry.slug);
            }
        } else if (screenName.startsWith("商品リスト(キャンペーン):")) {
            //キャンペーンは除外する
            return;
        } else if (screenName.startsWith("商品リスト(画像検索)")) {
            // A prefix match, so any image-search list title maps to the same page ID whatever
            // follows.
            pageId = "itemlist_image_search";
        } else if (screenName.startsWith("商品リスト(2カラム):")) {
            // Outlet lists are tried against the outlet table first. Any outlet name that is not
            // in that table falls through to the normal table below with pageId still null.
            if (isOutlet) {
                if (screenName.equals("商品リスト(2カラム):お気に入りブランド"))
                {
                    pageId="outlet_itemlist_favorite";
                }
                else if (screenName.equals("商品リスト(2カラム):MERCURYDUO"))
                {
                    pageId="outlet_itemlist_mercuryduo";
                    subUrl="/outlet/mercuryduo/";
                }
                else if (screenName.equals("商品リスト(2カラム):MURUA"))
                {
                    pageId="outlet_itemlist_murua";
                    subUrl="/outlet/murua/";
                }
                else if (screenName.equals("商品リスト(2カラム):dazzlin"))
                {
                    pageId="outlet_itemlist_dazzlin";
                    subUrl="/outlet/dazzlin/";
                }
                else if (screenName.equals("商品リスト(2カラム):EMODA"))
                {
                    pageId="outlet_itemlist_emoda";
                    subUrl="/outlet/emoda/";
                }
                else if (screenName.equals("商品リスト(2カラム):Ungrid"))
                {
                    pageId="outlet_itemlist_ungrid";
                    subUrl="/outlet/ungrid/";
                }
                else if (screenName.equals("商品リスト(2カラム):LAGUNAMOON"))
                {
                    pageId="outlet_itemlist_lagunamoon";
                    subUrl="/outlet/lagunamoon/";
                }
                else if (screenName.equals("商品リスト(2カラム):GYDA"))
                {
                    pageId="outlet_itemlist_gyda";
                    subUrl="/outlet/gyda/";
                }
                else if (screenName.equals("商品リスト(2カラム):jouetie"))
                {
                    pageId="outlet_itemlist_jouetie";
                    subUrl="/outlet/jouetie/";
                }
                else if (screenName.equals("商品リスト(2カラム):RESEXXY"))
                {
                    pageId="outlet_itemlist_resexxy";
                    subUrl="/outlet/resexxy/";
                }
                else if (screenName.equals("商品リスト(2カラム):merry jenny"))
                {
                    pageId="outlet_itemlist_merryjenny";
                    subUrl="/outlet/merryjenny/";
                }
                else if (screenName.equals("商品リスト(2カラム):EVRIS"))
                {
                    pageId="outlet_itemlist_evris";
                    subUrl="/outlet/evris/";
                }
                else if (screenName.equals("商品リスト(2カラム):EATME"))
                {
                    pageId="outlet_itemlist_eatme";
                    subUrl="/outlet/eatme/";
                }
                else if (screenName.equals("商品リスト(2カラム):ELENDEEK"))
                {
                    pageId="outlet_itemlist_elendeek";
                    subUrl="/outlet/elendeek/";
                }
                else if (screenName.equals("商品リスト(2カラム):UN3D."))
                {
                    pageId="outlet_itemlist_un3d";
                    subUrl="/outlet/un3d/";
                }
                else if (screenName.equals("商品リスト(2カラム):RUNWAY channel SELECTION"))
                {
                    pageId="outlet_itemlist_rcselection";
                    subUrl="/outlet/runwaychannelselection/";
                }
                else if (screenName.equals("商品リスト(2カラム):RUNWAY channel BEAUTY"))
                {
                    pageId="outlet_itemlist_rcbeauty";
                    subUrl="/outlet/runwaychannelbeauty/";
                }
                else if (screenName.equals("商品リスト(2カラム):OUTLET LIMITED ITEM"))
                {
                    pageId="outlet_itemlist_outletlimiteditem";
                    subUrl="/outlet/outletlimiteditem/";
                }
                else if (screenName.equals("商品リスト(2カラム):CALNAMUR"))
                {
                    pageId="outlet_itemlist_calnamur";
                    subUrl="/outlet/calnamur/";
                }
                else if (screenName.equals("商品リスト(2カラム):ランキング"))
                {
                    pageId="outlet_itemlist_ranking";
                }
                else if (screenName.equals("商品リスト(2カラム):新着アイテム"))
                {
                    pageId="outlet_itemlist_newitem";
                }

                // The "(OUTLET)" suffix is added only when the outlet table matched. Outlet names
                // that fall through get it later only if the catalog lookup succeeds.
                if (pageId != null && !pageId.isEmpty()) {
                    screenName = String.format(Locale.US, "%s(OUTLET)", screenName);
                }
            }

            // Still null here means either this is not outlet mode or the outlet table had no
            // match.
            if (pageId == null) {
                if (screenName.equals("商品リスト(2カラム):NEW ARRIVAL"))
                {
                    pageId="itemlist_new_arrival";
                }
                else if (screenName.equals("商品リスト(2カラム):RE ARRIVAL"))
                {
                    pageId="itemlist_re_arrival";
                }
                else if (screenName.equals("商品リスト(2カラム):PRE ORDER"))
                {
                    pageId="itemlist_pre_order";
                }
                else if (screenName.equals("商品リスト(2カラム):SALE ITEM"))
                {
                    pageId="itemlist_sale_item";
                }
                else if (screenName.equals("商品リスト(2カラム):RANKING"))
                {
                    pageId="itemlist_ranking";
                    subUrl="/ranking/";
                }
                else if (screenName.equals("商品リスト(2カラム):SALE RANKING"))
                {
                    pageId="itemlist_sale_ranking";
                }
                else if (screenName.equals("商品リスト(2カラム):REVIEW"))
                {
                    pageId="itemlist_review";
                    subUrl="/ap/s/s?sort=irvdCT+desc,sdt+desc,rk+desc";
                }
                else if (screenName.equals("商品リスト(2カラム):HOT ITEM"))
                {
                    pageId="itemlist_hotitem";
                }
                else if (screenName.equals("商品リスト(2カラム):検索結果"))
                {
                    pageId="itemlist_search";
                }
                else if (screenName.equals("商品リスト(2カラム):お知らせ"))
                {
                    pageId="mypage_itemlist_push";
                }
                else {
                    // Generic category list. The page ID is "itemlist_" plus the text after the
                    // prefix, even if that text is not in the catalog.
                    String suffix = screenName.replace("商品リスト(2カラム):", "");
                    if (suffix != null && !suffix.isEmpty()) {
                        pageId = String.format(Locale.US, "itemlist_%s", suffix);
                    }

                    // A catalog hit adds the category URL. Example: suffix "skirt" with categoryId
                    // "123" and isOutlet true gives pageId "outlet_itemlist_skirt" and subUrl
                    // "/ap/s/s/category/123?scls=n_out&-stnum=0&aid3=rcomenu_123". With isOutlet
                    // false the path is just "/ap/s/s/category/123".
                    String categoryId = CategoryCatalog.getInstance().findCategoryIdByName(suffix);
                    if (categoryId != null && !categoryId.isEmpty()) {
                        if (isOutlet) {
                            screenName = String.format(Locale.US, "%s(OUTLET)", screenName);
                            // Prefixes the pageId that was built above, so it relies on the suffix
                            // being non-empty; otherwise the result would contain the literal
                            // "null".
                            pageId = String.format(Locale.US, "outlet_%s", pageId);
                            subUrl = String.format(Locale.US, "/ap/s/s/category/%s?scls=n_out&-stnum=0&aid3=rcomenu_%s", categoryId, categoryId);
                        } else {
                            subUrl = String.format(Locale.US, "/ap/s/s/category/%s", categoryId);
                        }

                    }
                }
            }
        } else if (screenName.startsWith("商品:")) {
            //商品は除外する
            return;
        } else if (screenName.startsWith("コーディネート:")) {
            // The tag is used for both the page ID and the coordinate path. For example,
            // "コーディネート:42" gives "coordinate_42" and "/ap/staffcoordinate/i/42".
            String targetTag = screenName.replace("コーディネート:", "");

            if (targetTag != null && !targetTag.isEmpty()) {
                pageId = String.format(Locale.US, "coordinate_%s", targetTag);
                subUrl = String.format(Locale.US, "/ap/staffcoordinate/i/%s", targetTag);
            }
        } else if (screenName.startsWith("コーディネートリスト")) {
            // This is a startsWith test, so any title that begins with this prefix maps to the
            // same list page.
            pageId = "coordinate_list";
            subUrl = "/coordinate";
        } else if (screenName.startsWith("スタッフランキング")) {
            pageId = "coordinate_staff_ranking";
            subUrl = "/coordinate/ranking";
        } else if (screenName.startsWith("スタッフリスト")) {
            pageId = "coordinate_staff_list";
            subUrl = "/coordinate/stafflist";
        } else if (screenName.contains("| スタッフ詳細 |")) {
            //スタッフ詳細は除外する
            return;
        } else if (screenName.equals("RUNWAY channel LIVE!")) {
            // The exact live top title must be matched before the prefix branch below, which needs
            // a catalog slug.
            pageId = "live_top";
        } else if (screenName.startsWith("RUNWAY channel LIVE! | ")) {
            String targetTag = screenName.replace("RUNWAY channel LIVE! | ", "");

            // As with brand news, the page ID uses the catalog slug, no URL is attached, and
            // without a usable slug nothing is sent.
            CategoryCatalog.MapEntry entry = CategoryCatalog.getInstance().findMapEntryByValue(targetTag);
            if (entry != null && entry.slug != null && !entry.slug.isEmpty()) {
                pageId = String.format(Locale.US, "live_%s", entry.slug);
            }
        } else if (screenName.equals("お気に入り")) {
            pageId = "favolite";
            subUrl = "/ap/member/favorite/list/";
        } else if (screenName.equals("検索")) {
            pageId = "search";
            subUrl = "/ap/s/q";
        } else if (screenName.equals("バーコード検索")) {
            pageId = "barcode";
        } else if (screenName.equals("レビュー")) {
            pageId = "review";
        } else if (screenName.equals("マイページ")) {
            pageId = "mypage";
            subUrl = "/ap/member/mypage";
        } else if (screenName.equals("会員証")) {
            pageId = "mypage_members_card";
        } else if (screenName.equals("会員証カード変更")) {
            pageId = "mypage_members_card_change";
        } else if (screenName.equals("公式通販のみ期間限定ポイント")) {
            pageId = "mypage_ec_limited_point";
        } else if (screenName.equals("公式通販のみ期間限定ポイント詳細")) {
            pageId = "mypage_ec_limited_point_detail";
        } else if (screenName.equals("ポイント")) {
            pageId = "mypage_point";
        } else if (screenName.equals("クーポン一覧")) {
            pageId = "mypage_coupon";
        } else if (screenName.equals("店舗バースデークーポン詳細")) {
            pageId = "mypage_store_coupon_birthday";
        } else if (screenName.equals("店舗バースデークーポンバーコード表示")) {
            pageId = "mypage_store_coupon_birthday_barcode";
        } else if (screenName.equals("店舗クーポン詳細")) {
            pageId = "mypage_store_coupon";
        } else if (screenName.equals("店舗クーポンバーコード表示")) {
            pageId = "mypage_store_coupon_barcode";
        } else if (screenName.equals("お知らせ詳細")) {
            pageId = "mypage_push_detail";
        } else if (screenName.equals("お知らせリスト")) {
            pageId = "mypage_push_list";
        } else if (screenName.equals("履歴_オンライン購入")) {
            pageId = "mypage_history_purchase_online";
        } else if (screenName.equals("履歴_店舗購入")) {
            pageId = "mypage_history_purchase_store";
        } else if (screenName.equals("履歴_アイテム閲覧")) {
            pageId = "mypage_history_browsing";
        } else if (screenName.equals("店舗取り置き履歴")) {
            pageId = "mypage_hold_request_history";
        } else if (screenName.equals("会員ステージ")) {
            pageId = "mypage_member_stage";
        } else if (screenName.equals("コード読み取り")) {
            pageId = "mypage_scan_barcode";
        } else if (screenName.equals("会員情報")) {
            pageId = "mypage_member_top";
        } else if (screenName.equals("会員情報(登録内容の確認・変更)")) {
            pageId = "mypage_member_information";
            subUrl = "/ap/member/account/updater/entry";
        } else if (screenName.equals("会員情報(送付先リスト)")) {
            pageId = "mypage_member_addressbook";
            subUrl = "/ap/member/addressbook/list";
        } else if (screenName.equals("会員情報(お支払い方法設定)")) {
            pageId = "mypage_member_paymentsetting";
            subUrl = "/ap/member/paymentSetting";
        } else if (screenName.equals("会員情報(メールマガジンの登録・解除)")) {
            pageId = "mypage_member_mag_entry";
            subUrl = "/ap/member/mag/entry";
        } else if (screenName.equals("PUSH通知設定")) {
            pageId = "mypage_favorite_push";
        } else if (screenName.equals("お知らせ通知設定(再入荷)")) {
            pageId = "mypage_re_arrival_push";
        } else if (screenName.equals("お知らせ通知設定(販売開始)")) {
            pageId = "mypage_new_arrival_push";
        } else if (screenName.equals("ヘルプ")) {
            pageId = "mypage_help";
        } else if (screenName.equals("その他")) {
            pageId = "mypage_other";
        } else if (screenName.equals("パスコード")) {
            pageId = "mypage_pass";
        } else if (screenName.equals("新規会員登録(利用規約)")) {
            pageId = "newform_kiyaku";
        } else if (screenName.equals("新規会員登録(メールアドレス)")) {
            pageId = "newform_email";
        } else if (screenName.equals("新規会員登録(名前)")) {
            pageId = "newform_name";
        } else if (screenName.equals("新規会員登録(電話番号)")) {
            pageId = "newform_tel";
        } else if (screenName.equals("新規会員登録(住所)")) {
            pageId = "newform_address";
        } else if (screenName.equals("新規会員登録(パスワード)")) {
            pageId = "newform_pass";
        } else if (screenName.equals("新規会員登録(入力情報確認)")) {
            pageId = "newform_confirm";
        } else if (screenName.equals("新規会員登録(会員登録完了)")) {
            pageId = "newform_complete";
        }

        // A single send point for every branch; the early returns and unmatched names never reach
        // it.
        if (pageId != null && !pageId.isEmpty()) {
            sendPageEvent(pageId, screenName, subUrl);
        }

    }

    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the attached base
     * context to load the secondary dex files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Each call goes through initAppsFlyer, so the first event is also what starts the SDK.
     */
    public void logAppsFlyerEvent(String eventId, Map eventValues) {
        initAppsFlyer().logEvent(this, eventId, eventValues);
    }

    public void logFirebaseEvent(String eventId, Bundle eventValues) {
        getFirebaseAnalytics().logEvent(eventId, eventValues);
    }

    /**
     * The map becomes the JSON payload as it is, and IconItem receives it under the given event
     * ID.
     */
    public void logJsonEvent(String eventId, Map eventValues) {
        JSONObject jObject = new JSONObject(eventValues);
        IconItem.sendEvent(eventId, jObject);
    }

    /**
     * Convenience wrapper that always does page tracking as well as the Firebase screen view.
     */
    public void trackScreenView(String screenName, boolean isOutlet, Activity activity) {
        trackScreen(screenName, isOutlet, true, activity);
    }

    /**
     * Logs a Firebase screen_view first and then, if pageTrack is set, the IconItem page view.
     * activity must be non-null because its class name is read.
     */
    public void trackScreen(String screenName, boolean isOutlet, boolean pageTrack, Activity activity) {
        if (screenName == null || screenName.isEmpty()) {
            return;
        }

        // Only the Firebase title gets the suffix here. trackPageByScreen receives the unsuffixed
        // name, so its own outlet matching still works and the suffix is never added twice.
        String screenTitle = isOutlet ? String.format(Locale.US, "%s(OUTLET)", screenName) : screenName;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenTitle);
        // getLocalClassName gives the activity's class name relative to the package, and this
        // becomes the Firebase screen class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
        logFirebaseEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        if (pageTrack) {
            // Page tracking may send nothing; excluded screens and unmapped names still get the
            // Firebase screen_view above.
            trackPageByScreen(screenName, isOutlet);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that the static helpers work for anything called later in onCreate.
        _instance = this;
        AppPrefs.cleanupOldPreferences();
        ResourceSetup.init(this);

        // Created eagerly here so that getFirebaseAnalytics usually skips its lazy path.
        _firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Setup BazaarVoice SDK
        BVSDK.builder(this, BazaarEnvironment.PRODUCTION)
                .build();

        // Setup Adjust SDK
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);

        // Adjust is configured for the production environment here. Session tracking depends on
        // the lifecycle callbacks registered next.
        Adjust.onCreate(config);
        // Registered in onCreate, so resume and pause events of every activity started from now on
        // are forwarded to Adjust.
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
    }

    /**
     * Sends an IconItem page view. The extra JSON, holding only the site path, is attached only
     * when subUrl is non-empty; otherwise null is passed.
     */
    public void sendPageEvent(String pageId, String title, String subUrl)
    {
        try {
            JSONObject pageJo = null;
            if (subUrl != null && !subUrl.isEmpty()) {
                // The anonymous subclass fills itself in an instance initializer. A JSONException
                // from put comes out of the constructor and is caught below, so no page view is
                // sent then.
                pageJo = new JSONObject() {
                    {
                        put("web_app_common_url", subUrl);
                    }
                };
            }

            IconItem.sendPageView(pageId, title, pageJo);
        } catch (JSONException se) {
            Logger.error("App", "Failed to construct JSONObject", se);
        }
    }

    /**
     * emailAddress must not be null because isEmpty is called on it. An empty value clears the
     * Firebase user ID and property by passing null.
     */
    public void setCustomerId(String emailAddress) {
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();

        String userId;
        if (emailAddress.isEmpty()) {
            userId = null;
        } else {
            userId = emailAddress;
        }

        // The same userId, or null, is used as both the Firebase user ID and the customer_id user
        // property, so the two stay in sync.
        firebaseAnalytics.setUserId(userId);
        firebaseAnalytics.setUserProperty("customer_id", userId);

        // AppsFlyer and IconItem receive the raw emailAddress, including an empty string, not the
        // null used for Firebase.
        initAppsFlyer().setCustomerUserId(emailAddress);

        try {
            JSONObject userJo = new JSONObject();
            // The JSON sent with the IconItem user holds only a name field set to the same address
            // that serves as the user key.
            userJo.put("name", emailAddress);

            IconItem.setUser(emailAddress, userJo);
        } catch (JSONException se) {
            Logger.error("App", "Failed to construct JSONObject", se);
        }
    }

    // Adjust にアクティビティの再開・一時停止を通知する
    private static final class AdjustActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override
        public void onActivityStarted(Activity activity) { }
        /**
         * Only resume and pause matter for Adjust session tracking, so every other callback is
         * left empty.
         */
        @Override
        public void onActivityResumed(Activity activity) { Adjust.onResume(); }
        @Override
        public void onActivityPaused(Activity activity) { Adjust.onPause(); }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
