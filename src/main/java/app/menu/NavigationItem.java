/*
 * One navigation row per NavigationType. The type decides both the label that NavigationViewHolder
 * shows and which host callback a tap triggers in MenuAdapter.onNavigationSelected.
 */
package app.menu;

public class NavigationItem extends MenuItem {
    private final NavigationType type;

    @Override MenuViewType getViewType() { return MenuViewType.NAVIGATION; }

    NavigationItem(NavigationType type) { this.type = type; }
    NavigationType getType() { return type; }

    /**
     * Declaration order is the on-screen order, because MenuAdapter adds one row per values()
     * entry in sequence.
     */
    enum NavigationType {
        CAMPAIGN("キャンペーン"),
        BRAND_NEWS("ブランドニュース"),
        NEW_ARRIVAL("新着アイテム"),
        RE_ARRIVAL("再入荷アイテム"),
        PRE_ORDER("予約アイテム"),
        SALE("セールアイテム"),
        RANKING("ランキング"),
        COORDINATE("スタッフコーディネート"),
        LIVE("ExampleStore LIVE!");

        private final String label;

        NavigationType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
