/*
 * Collects search criteria and converts them into request parameters: brands, height range,
 * category, frame, color, published-date range and staff id. Factory methods fill a condition from
 * a Banner, a PageLink or a list of brand ids, and a null source yields an empty condition. Brand
 * and category ids are resolved through the CategoryCatalog singleton, so brand ids the catalog
 * does not know are dropped. toQueryMap always considers only the first brand and the height
 * range, and it adds the other criteria only for the COORDINATE tab. Two nested option types
 * supply fixed id-to-label lists.
 */
package app.search;

import app.common.DateUtils;

import app.product.Banner;
import app.product.PageLink;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCondition implements Serializable {

    /**
     * Holds CategoryCatalog.MapEntry objects in insertion order, which addBrand keeps unique by
     * key.
     */
    private final List brands = new ArrayList();
    private Integer fromHeight = null;
    private Integer toHeight = null;
    private CategoryCatalog.Category category = null;
    private String frame = null;
    private String color = null;
    private Date fromDate = null;
    private Date toDate = null;
    private String staffId = null;

    /**
     * The banner's label is passed to addBrand as the brand id, and staffId is left unset.
     */
    public static SearchCondition fromRequest(Banner banner) {
        SearchCondition searchCondition = new SearchCondition();
        if (banner == null) {
            return searchCondition;
        }

        searchCondition.addBrand(banner.getLabel());
        searchCondition.setCategory(banner.getCategoryId());
        searchCondition.setFromHeight(banner.getHeightFrom());
        searchCondition.setToHeight(banner.getHeightTo());
        searchCondition.setFrame(banner.getFrame());
        searchCondition.setColor(banner.getColor());
        searchCondition.setFromDate(banner.getDateFrom());
        searchCondition.setToDate(banner.getDateTo());

        return searchCondition;
    }

    /**
     * Mirrors fromRequest field for field, except that the brand comes from getBrandId.
     */
    public static SearchCondition fromResponse(PageLink link) {
        SearchCondition searchCondition = new SearchCondition();
        if (link == null) {
            return searchCondition;
        }

        searchCondition.addBrand(link.getBrandId());
        searchCondition.setCategory(link.getCategoryId());
        searchCondition.setFromHeight(link.getHeightFrom());
        searchCondition.setToHeight(link.getHeightTo());
        searchCondition.setFrame(link.getFrame());
        searchCondition.setColor(link.getColor());
        searchCondition.setFromDate(link.getDateFrom());
        searchCondition.setToDate(link.getDateTo());

        return searchCondition;
    }

    public static SearchCondition ofBrands(List brandIds) {
        SearchCondition searchCondition = new SearchCondition();
        searchCondition.addBrands(brandIds);
        return searchCondition;
    }

    /**
     * Null and empty ids are ignored, and an id already present is not added twice. An id the
     * catalog cannot resolve is skipped silently, so brands added here are unique and non-null.
     */
    public void addBrand(String brandId) {
        if (brandId == null || brandId.isEmpty()) {
            return;
        }

        for (Object o : brands) {
            CategoryCatalog.MapEntry existing = (CategoryCatalog.MapEntry) o;
            if (existing.key.equals(brandId)) return;
        }

        CategoryCatalog.MapEntry brand = CategoryCatalog.getInstance().findMapEntryByKey(brandId);
        if (brand != null) {
            brands.add(brand);
        }
    }

    /**
     * A null or empty list leaves the brands unchanged. Each element must be a String, or the cast
     * fails.
     */
    public void addBrands(List brandIds) {
        if ((brandIds != null) && (brandIds.size() > 0)) {
            for (Object o : brandIds) {
                addBrand((String) o);
            }
        }
    }

    public void clearBrands() {
        brands.clear();
    }

    /**
     * Returns the internal list itself, so callers that modify it change this condition.
     */
    public List getBrands() {
        return brands;
    }

    public CategoryCatalog.Category getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public String getFrame() {
        return frame;
    }

    public Integer getFromHeight() {
        return fromHeight;
    }

    public Integer getToHeight() {
        return toHeight;
    }

    /**
     * Only brands.get(0) is sent, so with brands [A, B] the map gets brand_id=A. Heights are added
     * independently, so a lone lower bound still produces from_height. Any tab other than
     * COORDINATE, including null, limits the map to brand and heights.
     */
    public Map toQueryMap(CoordinateTopHeaderTabLayout.Tab selectedTab) {
        Map map = new HashMap();
        if (brands.size() > 0) {
            CategoryCatalog.MapEntry brand = (CategoryCatalog.MapEntry) brands.get(0);
            if (!brand.key.isEmpty()) {
                map.put("brand_id", brand.key);
            }
        }
        if (fromHeight != null) {
            map.put("from_height", String.valueOf(fromHeight));
        }
        if (toHeight != null) {
            map.put("to_height", String.valueOf(toHeight));
        }
        if (selectedTab == CoordinateTopHeaderTabLayout.Tab.COORDINATE) {
            if (category != null) {
                map.put("category_id", category.id);
            }
            if (frame != null) {
                map.put("frame", frame);
            }
            if (color != null) {
                map.put("color", color);
            }
            if (fromDate != null) {
                // Both published-date bounds are formatted through DateUtils with the same
                // pattern.
                map.put("from_published_date", DateUtils.formatDate(fromDate, "yyyy-MM-dd 00:00:00"));
            }
            if (toDate != null) {
                map.put("to_published_date", DateUtils.formatDate(toDate, "yyyy-MM-dd 00:00:00"));
            }
            if (staffId != null) {
                map.put("staff_id", staffId);
            }
        }
        return map;
    }

    /**
     * A null or empty id clears any earlier category. Otherwise the category becomes whatever the
     * catalog lookup returns, which may be null.
     */
    public void setCategory(String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) {
            category = null;
            return;
        }
        category = CategoryCatalog.getInstance().findCategoryOrChildById(categoryId);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFromDate(Date date) {
        fromDate = date;
    }

    public void setToDate(Date date) {
        toDate = date;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setFromHeight(Integer from) {
        fromHeight = from;
    }

    public void setToHeight(Integer to) {
        toHeight = to;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * Holds a fixed list of options whose first entry has a null id. The private constructor means
     * only options() creates instances.
     */
    public static class SeasonOption {

        private final String id;
        private final String label;

        private SeasonOption(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Looks up by id with null-safe equality, so labelOf(null) returns the first option's
         * label and an unknown id returns null. Each call builds a new options list.
         */
        public static String labelOf(String id) {
            for (SeasonOption option : (List<SeasonOption>) options()) {
                String optionId = option.getId();
                if (optionId == null ? id == null : optionId.equals(id)) {
                    return option.getLabel();
                }
            }
            return null;
        }

        /**
         * Returns a fresh, mutable list on every call, so changes made by one caller do not affect
         * another.
         */
        public static List options() {
            return new ArrayList() {
                {
                    add(new SeasonOption(null, "指定なし"));
                    add(new SeasonOption("spring", "イエベ スプリング"));
                    add(new SeasonOption("autumn", "イエベ オータム"));
                    add(new SeasonOption("summer", "ブルべ サマー"));
                    add(new SeasonOption("winter", "ブルべ ウィンター"));
                }
            };
        }

        public String getLabel() {
            return label;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Follows the same structure and lookup rules as SeasonOption with its own list, which is also
     * led by a null-id entry.
     */
    public static class TextureOption {

        private final String id;
        private final String label;

        private TextureOption(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public static String labelOf(String id) {
            for (TextureOption option : (List<TextureOption>) options()) {
                String optionId = option.getId();
                if (optionId == null ? id == null : optionId.equals(id)) {
                    return option.getLabel();
                }
            }
            return null;
        }

        public static List options() {
            return new ArrayList() {
                {
                    add(new TextureOption(null, "指定なし"));
                    add(new TextureOption("straight", "ストレート"));
                    add(new TextureOption("wave", "ウェーブ"));
                    add(new TextureOption("natural", "ナチュラル"));
                }
            };
        }

        public String getLabel() {
            return label;
        }

        public String getId() {
            return id;
        }
    }

}
