/*
 * Drives the store-stock flow of the running app under Robolectric, against stub servers that are
 * reset before each test. Robolectric only records the activities the app starts, so the test
 * builds each one by hand from the recorded intent. In the member case, the stock screen's result
 * is passed back to MainActivity with receiveResult, which carries the flow on to the hold form
 * and the request screen. The test then checks the server's stored hold list. In the paused case,
 * the same detail row leads to the pause alert activity instead.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** Store stock from the product detail: nearby shops, the hold request, the pause alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ShopStockActivityTest {

    @Before
    public void resetServers() {
        // Server data such as the member's hold requests is reset here, so a hold stored by one
        // test does not show up in the next.
        StubServers.reset();
    }

    /** Taps the store-stock row of the product's detail; returns the intent the app starts. */
    private static Intent openStoreStock(MainActivity main, String productId, String price, String rowText) {
        View root = main.getWindow().getDecorView();
        // Settling first lets the home finish its pending work before the product detail is asked
        // for.
        RunningApp.settle(root);
        main.showProductDetailById(productId);
        // Waiting for the price text makes sure the detail has loaded before the row is clicked;
        // otherwise the row text would not be found yet.
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, price) != null);
        RunningApp.click(root, rowText);
        // The idle gives the click time to start its activity. getNextStartedActivity then returns
        // that intent, or null if the tap started nothing.
        RunningApp.idle(500);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * With a location fix the shops holding the chosen size come nearest first; the member picks a
     * shop that takes holds, sends the hold form and sees the request; the shop holds one less.
     */
    @Test
    public void memberHoldsSizeInNearestShop() {
        MainActivity main = RunningApp.startAtHome();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // The permission is granted, and GPS enabled, before the stock activity is built, so both
        // are in place when it starts listening for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent toStock = openStoreStock(main, "M0100000001", "3,900円(税込)", "店舗在庫を確認・お取り置きする");
        // setup() runs create, start and resume, with the intent the detail row produced.
        Activity stock = Robolectric.buildActivity(ShopStockActivity.class, toStock).setup().get();
        Location shibuya = new Location(LocationManager.GPS_PROVIDER);
        shibuya.setLatitude(35.6595);
        shibuya.setLongitude(139.7005);
        // The fix is delivered only after setup, so the screen receives it as a location update.
        // The distances asserted below, 0.3km and 22.7km, are measured from this point.
        shadowOf(locations).simulateLocation(shibuya);
        RunningApp.idle(200);

        View stockRoot = stock.getWindow().getDecorView();
        ((Spinner) stockRoot.findViewById(R.id.conditionsSpinner)).setSelection(1);
        // The wait is for the farther shop, so the list has loaded before the texts are read.
        RunningApp.waitFor("the shops", () -> RunningApp.find(stockRoot, "MERCURYDUO 横浜店") != null);
        List<String> texts = RunningApp.visibleTexts(stockRoot);
        // Comparing the positions of the two shop names in the visible texts checks the
        // nearest-first order. The list must also show the low-stock mark and a shop that takes no
        // holds.
        assertTrue(texts.toString(), texts.indexOf("MERCURYDUO 渋谷店") < texts.indexOf("MERCURYDUO 横浜店")
                && texts.containsAll(List.of("S / ホワイト", "0.3km", "22.7km", "△ 在庫残り僅か", "取り置き不可")));
        RunningApp.find(stockRoot, "取り置きを申し込む").performClick();
        // receiveResult hands the finished stock screen's result code and intent back to
        // MainActivity, as a returning activity would, and that opens the hold form there.
        shadowOf(main).receiveResult(toStock, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());

        View root = main.getWindow().getDecorView();
        RunningApp.waitFor("the member on the form", () -> RunningApp.find(root, "ヤマダ ハナコ") != null);
        RunningApp.click(root, "お取り置きを依頼する");
        // The request header is needed in the wait because the name is already visible on the
        // form. Waiting for the name alone would pass before the request screen appears.
        RunningApp.waitFor("the hold request", () -> RunningApp.find(root, "お取り置き依頼内容") != null
                && RunningApp.find(root, "ヤマダ ハナコ") != null);
        texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("MERCURYDUO 渋谷店", "サイズ：S", "ヤマダ ハナコ", "0312345678")));
        // The server keeps one entry per hold, as a JSON array of the shop code and the sized
        // product code joined by a space.
        assertEquals("[\"SH001 M0100000001010S\"]", StubServers.data().memberValue("hanako@example.com", "hold_requests"));
    }

    /** While the brand's store stock is paused, the row shows the pause texts instead. */
    @Test
    public void pausedStoreStockShowsPauseAlert() {
        MainActivity main = RunningApp.startAtHome();
        Intent toAlert = openStoreStock(main, "M0200000002", "8,900円 → 6,230円(税込)", "店舗在庫を確認・お取り置きする");
        assertEquals(ShopStockPauseAlertActivity.class.getName(), toAlert.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(ShopStockPauseAlertActivity.class, toAlert).setup().get();
        assertTrue(RunningApp.visibleTexts(alert.getWindow().getDecorView()).containsAll(
                List.of("店舗在庫の表示を一時停止しています。", "再開は公式サイトでお知らせします。")));
    }
}
