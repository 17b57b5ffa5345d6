/*
 * SNS row that returns a fixed profile URL for each of four social services; SnsViewHolder reads
 * these URLs when an icon is tapped.
 */
package app.menu;

class SnsItem extends MenuItem {
    @Override
    MenuViewType getViewType() { return MenuViewType.SNS; }

    String getFacebookUrl() { return "https://www.facebook.com/ExampleStore"; }
    String getInstagramUrl() { return "https://www.instagram.com/example_store/"; }
    String getLineUrl() { return "https://line.me/R/ti/p/@examplestore"; }
    String getTwitterUrl() { return "https://twitter.com/Example_Store"; }
}
