/*
 * Holder whose bind does nothing, leaving its view as inflated.
 */
package app.coordinate;

import android.view.View;

public class EmptyHolder extends BaseHolder {
    EmptyHolder(View v) {
        super(v);
    }

    @Override
    public void bind(TopItem item) {
    }
}
