/*
 * Holds a sort choice, either by time or by view count, and defaults to time. It is filled from
 * the sort key string of a Banner or PageLink, or from the short value time or pv. keyFor turns it
 * back into a target-specific key, and getValue turns it into the short value.
 */
package app.search;

import app.product.Banner;
import app.product.PageLink;

import java.io.Serializable;

public class SortOrder implements Serializable {

    public enum SortType {
        TIME("time"),
        PV("pv");

        private final String value;

        SortType(String value) {
            this.value = value;
        }

        static String getValue(SortType type) {
            return type.value;
        }

        /**
         * For PV the key depends on the target: COORDINATE gives ec_mall_newest_daily_view_count,
         * and STAFF gives the coordinate view-count key.
         */
        public String keyFor(SortTarget target) {
            if (this == TIME) {
                return (target == SortTarget.COORDINATE) ? "coordinate_updated_at" : "coordinate_updated_at";
            } else {
                return (target == SortTarget.COORDINATE) ? "ec_mall_newest_daily_view_count" : "ec_mall_newest_daily_coordinate_view_count";
            }
        }
    }

    public enum SortTarget {
        COORDINATE,
        STAFF
    }

    private SortType sortType = SortType.TIME;

    public static SortOrder fromRequest(Banner banner) {
        SortOrder sortOrder = new SortOrder();
        if (banner == null) {
            return sortOrder;
        }
        String key = banner.getSort();
        sortOrder.setKey(key);
        return sortOrder;
    }

    public static SortOrder fromResponse(PageLink link) {
        SortOrder sortOrder = new SortOrder();
        if (link == null) {
            return sortOrder;
        }
        String key = link.getSort();
        sortOrder.setKey(key);
        return sortOrder;
    }

    public String keyFor(SortTarget target) {
        return sortType.keyFor(target);
    }
    public String getValue() {
        return SortType.getValue(sortType);
    }
    /**
     * Both PV keys produced by keyFor map back to PV, so keyFor followed by setKey keeps the type.
     * Null and any other key, including coordinate_updated_at, give TIME.
     */
    public void setKey(String key) {
        if ((key != null) && (key.equals("ec_mall_newest_daily_view_count") || key.equals("ec_mall_newest_daily_coordinate_view_count"))) {
            sortType = SortType.PV;
        } else {
            sortType = SortType.TIME;
        }
    }
    /**
     * The loop variable shadows the field, hence this.sortType. A null or unknown value, such as
     * rank, resets the order to TIME.
     */
    public void setValue(String value) {
        for (SortType sortType : SortType.values()) {
            if (SortType.getValue(sortType).equals(value)) {
                this.sortType = sortType;
                return;
            }
        }
        sortType = SortType.TIME;
    }
}
