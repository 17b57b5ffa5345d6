/*
 * Guest row of the menu: it selects the GUEST_USER view type and builds the mail-page link from
 * ApiEndpoints.urlWebStore plus a fixed path and query.
 */
package app.menu;

import java.util.Locale;

import app.config.ApiEndpoints;

class GuestItem extends MenuItem {

    @Override MenuViewType getViewType() { return MenuViewType.GUEST_USER; }

    String getMailUrl() {
        return String.format(Locale.US, "%s/ap/mag/?aid3=rcmenu_mail", ApiEndpoints.urlWebStore);
    }
}
