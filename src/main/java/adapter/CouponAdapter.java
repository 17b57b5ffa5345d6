/*
 * Shows each coupon campaign as a vertical row of title, comment, validity period and acquire
 * button, all built in code in onCreateViewHolder. onBindViewHolder fills a recycled row from the
 * CouponEntry at its position and sends link and acquire taps to the CouponItemListener. The
 * listener and the list are shared by every row.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.product.CouponEntry;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the coupon-campaign dialog, one per CouponEntry: title, comment and validity period,
 * with the title opening the campaign page and the button acquiring the coupon. The rows are built
 * in code.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    public interface CouponItemListener {
        void onCouponLinkClicked(String url);

        void onCouponAcquireClicked(String campaignId);
    }

    /**
     * Raw list whose elements must be CouponEntry objects, since onBindViewHolder casts them; its
     * size is the row count.
     */
    private final List campaigns;
    private final CouponItemListener listener;

    public CouponAdapter(List campaigns, CouponItemListener listener) {
        this.campaigns = campaigns;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Sixteen dp in pixels, e.g. 48px at density 3.0, giving 48px side padding and 24px top
        // and bottom padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        // RecyclerView.LayoutParams is needed because the row is added directly to the
        // RecyclerView: full width, height from its four children.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(14);
        row.addView(title);

        TextView comment = new TextView(context);
        comment.setTextColor(Color.DKGRAY);
        comment.setTextSize(12);
        row.addView(comment);

        TextView period = new TextView(context);
        period.setTextColor(Color.DKGRAY);
        period.setTextSize(12);
        row.addView(period);

        Button acquire = new Button(context);
        acquire.setText("クーポンを獲得する");
        row.addView(acquire);

        // The holder keeps the child views so binding never searches the row for them.
        return new CouponViewHolder(row, title, comment, period, acquire);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        // A non-CouponEntry element fails here with ClassCastException.
        CouponEntry entry = (CouponEntry) campaigns.get(position);
        holder.title.setText(entry.getCampaignTitle());
        holder.comment.setText(entry.getCampaignVewComment());
        // The two dates are shown as returned, joined by the wave dash after the label.
        holder.period.setText(String.format(Locale.JAPAN, "有効期間：%s〜%s", entry.getApplyStartDate(), entry.getApplyEndDate()));

        // A campaign without a page URL has no link.
        String url = entry.getCampaignPageUrl();
        // Rows are recycled, so a null listener is set explicitly to drop a link left by an
        // earlier entry.
        holder.title.setOnClickListener(url == null || url.isEmpty() ? null : v -> listener.onCouponLinkClicked(url));
        // The campaign id is read when the button is tapped, from the entry bound at that moment.
        holder.acquire.setOnClickListener(v -> listener.onCouponAcquireClicked(entry.getCampaignId()));
    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView comment;
        final TextView period;
        final Button acquire;

        CouponViewHolder(View itemView, TextView title, TextView comment, TextView period, Button acquire) {
            super(itemView);
            this.title = title;
            this.comment = comment;
            this.period = period;
            this.acquire = acquire;
        }
    }
}
