/*
 * Cell item carrying an area name for the heading row that buildCells places above that area's
 * shops while no location is set.
 */
package app.searchresult;

/**
 * 都道府県のセル
 */
public class ShopAreaItem extends CellItem {
    /** 都道府県名 */
    private final String area;

    /**
     * コンストラクタ
     *
     * @param area 都道府県名
     */
    ShopAreaItem(String area) {
        this.area = area;
    }

    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.SEARCH_RESULT_SHOP_AREA_CELL;
    }

    /**
     * 都道府県名を返す
     *
     * @return 都道府県名
     */
    public String getArea() {
        return this.area;
    }
}
