/*
 * Renders a snap's comment HTML inside a transparent WebView in the product list and keeps every
 * link in it from loading there. The constructor sets up the WebView once per holder. Its client
 * turns each navigation request into a confirmation dialog and, if the user agrees, hands the URL
 * to another app through an ACTION_VIEW intent. bind wraps the comment in a fixed page with white
 * 12px text and loads it.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.dranolix.app.msrc.MainActivity;

import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.snap.Snap;
import app.web.WebViewUtils;

import java.util.Locale;

/**
 * 商品一覧に表示されるコメントを表示するViewHolder
 */
class CommentViewHolder extends ItemViewHolder {
    private final WebView webView;

    /**
     * コンストラクタ
     *
     * @param view View表示ビュー
     */
    CommentViewHolder(View view) {
        super(view);
        webView = (WebView) view.findViewById(ResourceIds.comment_web_view);
        // A transparent view background lets the popup behind show through; the page's body CSS is
        // also forced transparent.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            // The activity is looked up once, when the client is built, and reused for every later
            // dialog and intent.
            private final MainActivity activity = BrandRegistry.getInstance().getActivity();
            // Only the URL is used; the dialog and the button index are ignored.
            private void openInBrowser(String url, DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Nothing happens when no installed app can open the link.
                }
            }

            // setCancelable(false) means only the two buttons close the dialog. "いいえ" closes it
            // without opening anything.
            private void confirmOpenInBrowser(final String url) {
                new AlertDialog.Builder(activity)
                        .setTitle("ブラウザ起動")
                        .setMessage("Webサイトをブラウザで開きます。よろしいですか？")
                        .setPositiveButton("はい", (dialog, i) -> openInBrowser(url, dialog, i))
                        .setNegativeButton("いいえ", null)
                        .setCancelable(false)
                        .show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from navigating, so the comment stays on screen
                // whichever answer the user gives.
                confirmOpenInBrowser(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // WebViewUtils.handlePageStarted runs on every page start, after the default handling.
                WebViewUtils.handlePageStarted(view);
            }
        });
    }

    /**
     * 表示する商品情報を画面に反映する
     *
     * @param viewType 商品一覧アイテム
     */
    @Override
    void bind(ListItem viewType) {
        if (false == (viewType instanceof CommentItem))
            return;

        CommentItem commentItem = (CommentItem) viewType;
        Snap item = commentItem.getItem();
        // The comment goes in as a format argument, not as part of the format string, so a %
        // inside it is printed as written. The viewport fixes the scale at 1.0 with user zoom off.
        // The !important rules override the comment's own inline styles, so text, links and table
        // cells (60px wide, left-aligned) always look the same.
        String html = String.format(Locale.US,
                "<!DOCTYPE html><html><head><title>comment</title>" +
                        "<meta charset=\"utf-8\">" +
                        "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                        "<style>" +
                        "body { margin: 0; padding: 0; background-color: transparent !important; color: white !important; font-size: 12px !important; font-family: sans-serif !important; } " +
                        "a, a:hover, a:visited, a:link, a:active { color: white !important; font-style: bold !important; } " +
                        "table { border: none !important; } " +
                        "table th { border: none !important; width: 60px !important; text-align: left !important; } " +
                        "table td { border: none !important; width: 60px !important; text-align: left !important; } " +
                        "</style>" +
                        "</head><body>%s</body></html>", item.getContent());

        // The HTML is loaded as local data with no base URL, and the UTF-8 encoding given here
        // matches the page's meta charset.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
