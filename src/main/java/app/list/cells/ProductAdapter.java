package app.list.cells;

import app.api.MemberApi;

import app.config.StringRes;

import app.product.ColorVariant;
import app.product.InfoCard;
import app.product.Product2;
import app.product.ProductVariant;
import app.product.ShopStock;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 取り置き申し込み画面のアダプター.
 * Rows: header, the product at the shop, the customer, the about text and the footer button.
 * Without a hold request the customer's phone can be edited and the footer sends the request;
 * with one (the confirmation after sending) everything is read-only and the footer leads on to
 * my page.
 */
public class ProductAdapter extends RecyclerView.Adapter implements CustomerCellHolder.TextChangeListener {

    /**
     * The StockListener part receives the error messages.
     */
    public interface ProductListener extends StockListener {
        void onHoldConfirmed(InfoCard holdRequest);

        void onCheckoutRequested();
    }

    public interface StockListener {
        void onMessage(String message);
    }

    private final LayoutInflater inflater;
    private final ShopStock shopStock;
    private final ProductListener listener;
    private final Boolean readOnly;
    private final CustomerCell customerCell;
    private final List cells;
    private String tel;

    public ProductAdapter(Context context, Product2 product, ShopStock shopStock, ProductListener listener) {
        this(context, product, shopStock, null, listener);
    }

    /**
     * A non-null holdRequest makes every row read-only and fills the customer from it.
     */
    public ProductAdapter(Context context, Product2 product, ShopStock shopStock, InfoCard holdRequest, ProductListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.shopStock = shopStock;
        this.listener = listener;
        this.readOnly = holdRequest != null;
        this.customerCell = new CustomerCell(holdRequest);
        this.cells = new ArrayList();
        cells.add(new HeaderCell());
        cells.add(createItemCell(product, shopStock));
        cells.add(customerCell);
        cells.add(new AboutCell());
        cells.add(new FooterCell());
    }

    /**
     * The product row shows the colour and size of the variation held at the shop; colour and
     * size stay null when the product has no such variation.
     */
    private static ItemCell createItemCell(Product2 product, ShopStock shopStock) {
        String variationId = shopStock.getVariationId();
        String imageUrl = product.getMainImage() != null ? product.getMainImage().getImageUrl() : null;
        String color = null;
        String size = null;
        Integer price = null;
        List variations = product.getVariations();
        if (variations != null) {
            for (Object v : variations) {
                ColorVariant colorVariant = (ColorVariant) v;
                if (colorVariant == null || colorVariant.getSizes() == null) {
                    continue;
                }
                for (Object s : colorVariant.getSizes()) {
                    ProductVariant variant = (ProductVariant) s;
                    if (variant != null && variant.getVariationId() != null && variant.getVariationId().equals(variationId)) {
                        color = colorVariant.getColorName();
                        size = variant.getSizeName();
                        price = variant.getSellPrice();
                        if (colorVariant.getImageUrl() != null) {
                            imageUrl = colorVariant.getImageUrl();
                        }
                    }
                }
            }
        }
        return new ItemCell(variationId, imageUrl, product.getBrandName(), product.getProductName(), color, size, price, shopStock);
    }

    private ListCell getCell(int position) {
        return (ListCell) cells.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListCell.CellType type = ListCell.CellType.fromViewType(viewType);
        View view = inflater.inflate(type.getLayoutRes(), parent, false);
        switch (type) {
            case HEADER_CELL:
                return new HeaderCellHolder(view, readOnly);
            case ITEM_CELL:
                return new ItemCellHolder(view);
            case CUSTOMER_CELL:
                return new CustomerCellHolder(view, readOnly, this);
            case FOOTER_CELL:
                return new FooterHolder(view, readOnly, this::onFooterClick);
            default:
                return new BlankCellHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CellHolder) holder).bind(getCell(position));
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getCell(position).getViewType();
    }

    /**
     * Keeps the phone number as edited; bind's setText also passes through here.
     */
    @Override
    public void onAfterTextChanged(Editable e) {
        tel = e.toString();
    }

    private void onFooterClick() {
        if (readOnly) {
            listener.onCheckoutRequested();
            return;
        }
        // The number typed in wins over the one from the profile.
        String phone = tel != null ? tel : customerCell.getCode();
        MemberApi.registHold(shopStock.getShopId(), shopStock.getVariationId(), customerCell.getLine1(), customerCell.getLine2(), phone, new MemberApi.RegisterCallback() {
            @Override
            public void onSuccess(InfoCard holdRequest) {
                listener.onHoldConfirmed(holdRequest);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                listener.onMessage(errorMessage != null ? errorMessage : RunwayChannelApp.getStringResource(StringRes.requestError));
            }
        });
    }
}
