/*
 * Wraps a customer profile, a points record, a list of detail entries and a payment id, and
 * exposes them through getters that tolerate a missing profile or points object. The profile backs
 * the title and subtitle, and the points record backs the stat entries, count, total and date.
 */
package app.product;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.customer.CustomerProfileParser.CustomerProfile;
import app.customer.PointCouponParser.CustomerPoints;

public class ItemDetail {
    private CustomerProfile info;
    private CustomerPoints stats;
    private List entries;
    private String key;

    public ItemDetail(CustomerProfile info, CustomerPoints points, List details, String paymentId) {
        this.info = info;
        this.stats = points;
        this.entries = details;
        this.key = paymentId;
    }

    /**
     * When points is null, each call returns a new empty list. Otherwise it returns whatever the
     * points object's getPointGroups gives.
     */
    public List getStatEntries() {
        CustomerPoints points = this.stats;
        if (points == null) {
            return new ArrayList();
        }
        return points.getPointGroups();
    }

    public String getTitle() {
        CustomerProfile profile = this.info;
        if (profile == null) {
            return "";
        }
        return profile.getFamilyName();
    }

    public String getSubtitle() {
        CustomerProfile profile = this.info;
        if (profile == null) {
            return "";
        }
        return profile.getGivenName();
    }

    /**
     * getCount reports getTotalAmount, while getTotal reports getPoints. Both fall back to 0 when
     * points is null.
     */
    public int getCount() {
        CustomerPoints points = this.stats;
        if (points == null) {
            return 0;
        }
        return points.getTotalAmount();
    }

    public int getTotal() {
        CustomerPoints points = this.stats;
        if (points == null) {
            return 0;
        }
        return points.getPoints();
    }

    public Date getDate() {
        CustomerPoints points = this.stats;
        if (points == null) {
            return null;
        }
        return points.getExpireDate();
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this
     * object. A null list gives a fresh empty list.
     */
    public List getEntries() {
        List list = this.entries;
        if (list == null) {
            return new ArrayList();
        }
        return list;
    }

    public String getKey() {
        return this.key;
    }
}
