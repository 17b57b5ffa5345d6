/*
 * Shows a customer cell in read-only or editable form, fetching the member profile over MemberApi
 * when the cell has not been loaded yet. bind records the bound cell first, so an answer that
 * arrives after the holder has been recycled for another cell still fills that cell's data but
 * leaves the views alone. In editable mode the phone number lives in an EditText whose changes go
 * to the caller's TextChangeListener; in read-only mode a plain TextView shows it and the labels
 * are hidden.
 */
package app.list.cells;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.MemberApi;
import app.config.ResourceIds;
import app.customer.CustomerProfileParser;

class CustomerCellHolder extends CellHolder {

    private final Boolean readOnly;
    private final TextView titleView;
    private final TextView nameView;
    private final TextView addressLabelView;
    private final TextView addressView;
    private final TextView codeLabelView;
    private final EditText phoneEdit;
    private final TextView phoneView;
    private final TextView emailView;
    private final TextView extraView;
    /**
     * Last cell handed to bind, compared in the profile callback to drop stale view updates.
     */
    private ListCell boundCell;

    CustomerCellHolder(View view, Boolean r, TextChangeListener l) {
        super(view);
        this.readOnly = r;

        titleView = view.findViewById(ResourceIds.customerTitle);
        nameView = view.findViewById(ResourceIds.customerName);
        addressLabelView = view.findViewById(ResourceIds.customerAddressLabel);
        addressView = view.findViewById(ResourceIds.customerAddress);
        codeLabelView = view.findViewById(ResourceIds.customerCodeLabel);
        phoneEdit = view.findViewById(ResourceIds.customerPhoneEdit);
        phoneView = view.findViewById(ResourceIds.customerPhone);
        emailView = view.findViewById(ResourceIds.customerEmail);
        extraView = view.findViewById(ResourceIds.customerExtra);

        // The watcher is attached only in editable mode and forwards every finished change to the
        // listener, including the text that bind sets.
        if (!readOnly) {
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    l.onAfterTextChanged(s);
                }
            });
        }
    }

    @Override
    void bind(ListCell l) {
        // Set before the type check, so even a non-customer bind stops a pending callback from
        // writing into these views.
        boundCell = l;
        if (!(l instanceof CustomerCell)) {
            return;
        }

        CustomerCell c = (CustomerCell) l;

        titleView.setVisibility(readOnly  ? View.GONE : View.VISIBLE);
        addressLabelView.setVisibility(readOnly  ? View.GONE : View.VISIBLE);
        codeLabelView.setVisibility(readOnly  ? View.GONE : View.VISIBLE);

        // Only the unused phone view is hidden; INVISIBLE keeps its space in the layout, unlike
        // GONE.
        if (readOnly) {
            phoneEdit.setVisibility(View.INVISIBLE);
        } else {
            phoneView.setVisibility(View.INVISIBLE);
        }

        emailView.setVisibility(readOnly  ? View.GONE : View.VISIBLE);

        if (c.getLoaded()) {
            nameView.setText(c.getLine1());
            addressView.setText(c.getLine2());
            if (readOnly) {
                phoneView.setText(c.getCode());
            } else {
                phoneEdit.setText(c.getCode());
            }
            extraView.setText(c.getExtra());
        } else {
            // Each bind of an unloaded cell starts its own request; load ignores any answer after
            // the first one that succeeds.
            MemberApi.getUser(new MemberApi.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    CustomerProfileParser.CustomerProfile p = CustomerProfileParser.parseCustomerXml(response);
                    // A profile that fails to parse takes the same path as a request error, which
                    // changes nothing.
                    if (p == null) {
                        onError(null, null);
                    } else {
                        c.load(p);
                        if (boundCell != c) {
                            return;
                        }
                        nameView.setText(c.getLine1());
                        addressView.setText(c.getLine2());
                        if (readOnly) {
                            phoneView.setText(c.getCode());
                        } else {
                            phoneEdit.setText(c.getCode());
                        }
                        extraView.setText(c.getExtra());
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // エラー時も何もしない
                }
            });
        }
    }

    interface TextChangeListener {
        void onAfterTextChanged(Editable e);
    }
}
