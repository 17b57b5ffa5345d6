/*
 * Fills the greeting row from a MemberItem. When BrandRegistry reports ready, it shows the
 * member's title and subtitle in the greeting and the key in the sub text. Otherwise it shows a
 * fixed greeting whose click asks the listener for a login.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.product.ItemDetail;

import java.util.Locale;

class GreetingViewHolder extends MyPageViewHolder {

    private final TextView greetingText;
    private final TextView subText;

    GreetingViewHolder(View view) {
        super(view);
        greetingText = view.findViewById(ResourceIds.greetingText);
        subText = view.findViewById(ResourceIds.subText);
    }

    private static void onSubTextClicked(MemberItem.MemberListener listener, View v) {
        listener.onMemberClicked();
    }

    private static void onLoginClicked(MemberItem.MemberListener listener, View v) {
        listener.onLoginRequired();
    }

    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof MemberItem)) return;
        MemberItem memberItem = (MemberItem) item;

        ItemDetail itemDetail = memberItem.getMemberData();
        MemberItem.MemberListener listener = memberItem.getListener();
        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        // Each branch sets both texts and both click handlers, because a recycled holder would
        // otherwise keep the other branch's text or handler. Example: title A and subtitle B give
        // "A Bさん、こんにちは".
        if(brandRegistry.getReady()) {
            subText.setText(itemDetail.getKey());
            subText.setOnClickListener(v -> onSubTextClicked(listener, v));

            greetingText.setText(String.format(Locale.US,"%s %sさん、こんにちは", itemDetail.getTitle(), itemDetail.getSubtitle()));
            greetingText.setOnClickListener(null);
        } else {
            greetingText.setText("ゲストさん、こんにちは（ログインはこちら）");
            greetingText.setOnClickListener(v -> onLoginClicked(listener, v));
            subText.setText("");
            subText.setOnClickListener(null);
        }
    }
}
