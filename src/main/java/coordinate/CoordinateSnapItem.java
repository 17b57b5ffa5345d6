package coordinate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.product.Product2;
import app.snap.ProductItem;
import app.snap.Snap;

/**
 * One cell of the staff coordinate grid on a product page: the snap, and the item of the shown
 * product that the staff member wears in it.
 */
public class CoordinateSnapItem {

    @NonNull
    private final Snap snap;
    @Nullable
    private final ProductItem wornItem;

    private CoordinateSnapItem(@NonNull Snap snap, @Nullable ProductItem wornItem) {
        this.snap = snap;
        this.wornItem = wornItem;
    }

    /**
     * The first coordinate item with the product's id is kept. A snap without one keeps null.
     */
    public static CoordinateSnapItem create(@NonNull Snap snap, @NonNull Product2 product) {
        ProductItem wornItem = null;
        for (Object element : snap.getCoordinateItems()) {
            ProductItem coordinateItem = (ProductItem) element;
            if (product.getProductId().equals(coordinateItem.getProductId())) {
                wornItem = coordinateItem;
                break;
            }
        }
        return new CoordinateSnapItem(snap, wornItem);
    }

    public @NonNull Snap getSnap() {
        return snap;
    }

    public @Nullable ProductItem getWornItem() {
        return wornItem;
    }
}
