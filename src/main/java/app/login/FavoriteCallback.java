/*
 * Handles the reply to one batch of favorite lookups. It parses the reply into a map, and for each
 * batch entry whose key is absent from that map it asks LoginFragment to add it to the wishlist.
 * The first 11 characters of the key are passed as the code and the full key as the second
 * argument. Results, and a failure to parse the reply, are only written to the debug log under the
 * tag add_fav.
 */
package app.login;

import app.api.MemberApi;
import app.common.Logger;
import app.product.FavoriteResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FavoriteCallback implements MemberApi.ApiCallback {
    final app.login.LoginFragment loginFragment;
    final List favorites;

    FavoriteCallback(LoginFragment loginFragment, List favorites) {
        this.loginFragment = loginFragment;
        this.favorites = favorites;
    }

    @Override
    public void onSuccess(String response) {
        try {
            FavoriteResponse apiResponse = FavoriteResponse.parse(response);
            Map favoriteMap = apiResponse.toProductMap();

            Iterator it = favorites.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys that already appear in the parsed reply are not submitted again.
                if (!favoriteMap.containsKey(entry.getKey())) {
                    // Keys need at least 11 characters. A shorter key throws and is reported as a
                    // failure; the rest of this batch is still processed.
                    try {
                        String code = ((String) entry.getKey()).substring(0, 11);
                        loginFragment.addToWishlist(code, (String) entry.getKey(),
                                () -> showAddSuccess(),
                                () -> showAddFailure());
                    } catch (RuntimeException e) {
                        showAddFailure();
                    }
                }
            }
        } catch (Exception e) {
            // A failure to parse the reply or build its map logs one failure and adds nothing for
            // the whole batch.
            showAddFailure();
        }
    }

    /**
     * An error reply is ignored: nothing is logged and no entry is added.
     */
    @Override
    public void onError(String error, String code) {}

    private static void showAddSuccess() {
        Logger.debug("add_fav", "成功しました");
    }

    private static void showAddFailure() {
        Logger.debug("add_fav", "失敗しました");
    }
}
