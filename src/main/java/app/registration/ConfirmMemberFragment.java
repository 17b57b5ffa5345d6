/*
 * Shows a read-only confirmation page for a SalesItem passed in through the fragment arguments,
 * then submits it as a new member registration. newInstance stores the item under "new_member" and
 * onCreate requires and restores it, so the page works only when built through newInstance.
 * onCreateView fills the text fields from the item and wires the buttons. Pressing register
 * disables the button, shows a spinner and calls MemberApi.registUser. When a token is parsed, the
 * code and sizeName are saved to AppPrefs, an event is tracked and a child fragment is attached
 * with a DataName extra; on any failure an alert is shown and the button is enabled again.
 */
package app.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import app.api.MemberApi;
import app.config.AppPrefs;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.customer.CustomerTokenParser;
import app.fragment2.BaseFragment;
import app.login.LoginBaseFragment;
import app.product.SalesItem;

public class ConfirmMemberFragment extends LoginBaseFragment implements Serializable {

    /**
     * Set in onCreate from the arguments and null before then; every screen field and the
     * registration request read from it.
     */
    private SalesItem memberData;

    /**
     * Package-level static accessor; the success callback below reads the item through it with the
     * outer instance.
     */
    static SalesItem getMemberData(ConfirmMemberFragment fragment) {
        return fragment.memberData;
    }

    /**
     * Key for the extra handed to the child fragment after registration; getKey returns the
     * constant's name, so the key is "DataName".
     */
    public enum NameExtraKey {
        DataName;
        public String getKey() { return name(); }
    }

    /**
     * The "new_member" key must match the one read in onCreate.
     */
    public static ConfirmMemberFragment newInstance(SalesItem newMember) {
        Bundle args = new Bundle();
        args.putSerializable("new_member", newMember);
        ConfirmMemberFragment f = new ConfirmMemberFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fails fast when the fragment was not created through newInstance.
        if(args == null) {
            throw new RuntimeException("arguments is unset");
        }
        Serializable ser = args.getSerializable("new_member");
        // instanceof is false for null, so a missing "new_member" entry is rejected here as well
        // as a wrong type.
        if(!(ser instanceof SalesItem)) {
            throw new RuntimeException("require serializable type is NewMember");
        }
        this.memberData = (SalesItem) ser;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fixed page tag passed to openUrl each time the view is built.
        String tag = "\u65b0\u898f\u4f1a\u54e1\u767b\u9332(\u5165\u529b\u60c5\u5831\u78ba\u8a8d)";
        openUrl(tag);
        this.listener.setPageTitle(getPageType(), getString(StringRes.title_confirm_member));
        View view = inflater.inflate(LayoutRes.fragment_confirm_member, container, false);
        // Looked up in the host activity's views, not the inflated layout, and hidden while this
        // page is shown.
        View pointSection = findActivityView(ResourceIds.point_section);
        pointSection.setVisibility(View.INVISIBLE);
        Button submitBtn = view.findViewById(ResourceIds.button_register);
        // The lambda captures submitBtn so that submitRegistration can disable it and the error
        // path can enable it again.
        submitBtn.setOnClickListener(v -> this.onRegisterClick(submitBtn, v));
        View privacy = view.findViewById(ResourceIds.button_privacy);
        privacy.setOnClickListener(this::onPrivacyClick);
        View terms = view.findViewById(ResourceIds.terms_section);
        // The terms and contact sections reuse the child id section_button, so each lookup is
        // scoped to its own section view.
        TextView termsButton = (TextView) terms.findViewById(ResourceIds.section_button);
        termsButton.setOnClickListener(this::onTermsClick);
        View contactView = view.findViewById(ResourceIds.contact_section);
        TextView contactButton = (TextView) contactView.findViewById(ResourceIds.section_button);
        contactButton.setOnClickListener(this::onContactClick);
        if(this.memberData != null)
        {
            setTextById(view, ResourceIds.text_code, memberData.getCode());
            setTextById(view, ResourceIds.text_product_id, memberData.getProductId());
            setTextById(view, ResourceIds.text_image_url, memberData.getImageUrl());
            setTextById(view, ResourceIds.text_price, memberData.getPrice());
            setTextById(view, ResourceIds.text_status, memberData.getStatus());
            setTextById(view, ResourceIds.text_variant, memberData.getVariant());
            setTextById(view, ResourceIds.text_year, memberData.getYear());
            setTextById(view, ResourceIds.text_month, memberData.getMonth());
            setTextById(view, ResourceIds.text_day, memberData.getDay());
            // The display name wins when non-empty; otherwise the plain name is used; when both
            // are empty the layout's own text stays.
            if(!memberData.getDisplayName().isEmpty()) {
                setTextById(view, ResourceIds.text_display_name, memberData.getDisplayName());
            } else if(!memberData.getName().isEmpty()) {
                setTextById(view, ResourceIds.text_display_name, memberData.getName());
            }
            setTextById(view, ResourceIds.text_note, memberData.getNote());
            setTextById(view, ResourceIds.text_description, memberData.getDescription());
            setTextById(view, ResourceIds.text_title, memberData.getTitle());
            setTextById(view, ResourceIds.text_brand, memberData.getBrand());
            setTextById(view, ResourceIds.text_category, memberData.getCategory());
        }

        return view;
    }

    /**
     * The id must exist inside v, since the result of findViewById is used without a check.
     */
    private void setTextById(View v, int viewId, String text) {
        TextView textView = v.findViewById(viewId);
        textView.setText(text);
    }

    private void onRegisterClick(Button button, View v) {
        submitRegistration(button);
    }

    /**
     * The privacy, terms and contact handlers each only ask the listener to navigate back.
     */
    private void onPrivacyClick(View v) {
        this.listener.navigateBack();
    }

    private void onTermsClick(View v) {
        this.listener.navigateBack();
    }

    private void onContactClick(View v) {
        this.listener.navigateBack();
    }

    private void submitRegistration(Button button) {
        // Disabled so the request is not sent twice while it runs; only onError turns it back on,
        // since success leaves this page.
        button.setEnabled(false);
        String code = memberData.getCode();
        String sizeName = memberData.getSizeName();
        // the API expects "2" for "男性" and "3" for every other value
        String gender = memberData.getVariant().equals("\u7537\u6027") ? "2" : "3";
        showSpinner();

        // Arguments are positional and must follow registUser's order; gender takes the place of
        // the variant text, and getDate is sent rather than the separate year, month and day shown
        // on screen.
        MemberApi.registUser(
                code,
                sizeName,
                memberData.getProductId(),
                memberData.getImageUrl(),
                memberData.getPrice(),
                memberData.getStatus(),
                gender,
                memberData.getDate(),
                memberData.getNote(),
                memberData.getDescription(),
                memberData.getTitle(),
                memberData.getBrand(),
                memberData.getCategory(),
                memberData.getDisplayName(),
                memberData.getColorName(),
                new MemberApi.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A null token means the response gave no usable customer token.
                        CustomerTokenParser.CustomerToken token = CustomerTokenParser.parseCustomerToken(response);
                        if (token == null) {
                            // Passing two nulls makes onError show its generic failure message,
                            // hide the spinner and enable the button again.
                            onError(null, null);
                            return;
                        }
                        hideSpinner();

                        // These two values become the login id and password that
                        // LoginCheckFragment reads back from AppPrefs to log in.
                        AppPrefs.saveLoginId(code);
                        AppPrefs.savePassword(sizeName);
                        // A one-entry map of event parameters for the tracked completion event.
                        HashMap<String, String> eventValues = new HashMap<String, String>() {{
                            put("af_registration_method", "app");
                        }};
                        ConfirmMemberFragment.this.trackEvent("af_complete_registration", eventValues);
                        Bundle bundle = new Bundle();
                        // Product id and image URL joined by one space; for example "A12" and
                        // "B34" give "A12 B34".
                        String dataName = getMemberData(ConfirmMemberFragment.this).getProductId()
                                + " " + getMemberData(ConfirmMemberFragment.this).getImageUrl();
                        bundle.putString(NameExtraKey.DataName.getKey(), dataName);
                        ConfirmMemberFragment.this.listener.attachChildFragment(ConfirmMemberFragment.this, bundle);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        hideSpinner();
                        String title = "\u4f1a\u54e1\u767b\u9332\u30c1\u30a7\u30c3\u30af";
                        // Without an error code, a non-empty server message is kept and otherwise
                        // a fixed fallback is used. E001 and E005 get their own fixed messages.
                        // Any other code gets the generic message with the code in brackets, so
                        // "E009" ends in "[E009]".
                        if(errorCode == null || errorCode.isEmpty()) {
                            if(errorMessage == null || errorMessage.isEmpty()) {
                                errorMessage = "\u65b0\u898f\u4f1a\u54e1\u767b\u9332\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";
                            }
                        } else {
                            switch (errorCode) {
                                case "E001":
                                    errorMessage = "\u5165\u529b\u3057\u305f\u5024\u306b\u8aa4\u308a\u304c\u3042\u308a\u307e\u3059\u3002\u6b63\u3057\u3044\u5024\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
                                    break;
                                case "E005":
                                    errorMessage = "\u6307\u5b9a\u3057\u305f\u30ed\u30b0\u30a4\u30f3ID\u3001\u307e\u305f\u306f\u3001\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9\u306f\u65e2\u306b\u767b\u9332\u6e08\u307f\u3067\u3042\u308b\u305f\u3081\u4f7f\u7528\u3067\u304d\u307e\u305b\u3093\u3002";
                                    break;
                                default: {
                                    // Locale.US keeps the formatting independent of the device
                                    // locale.
                                    errorMessage = String.format(Locale.US, "\u65b0\u898f\u4f1a\u54e1\u767b\u9332\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[%s]", errorCode);
                                    break;
                                }
                            }
                        }

                        createAlertDialog(title, errorMessage);
                        // Enabled again so the user can correct the input and resubmit after the
                        // dialog.
                        button.setEnabled(true);
                    }
                }
        );
    }
}
