/*
 * Drives a member-registration form that must not be submitted until the user has scrolled an
 * embedded terms-of-use web page to its end. onCreateView binds every input and error label, wires
 * focus, editor and scroll listeners, and loads the terms page, whose success callback adds the
 * scroll listeners that set the agreed flag. Leaving the postal-code field calls MemberApi to look
 * up an address, then fills the address fields directly or through a choice dialog. On submit,
 * validateForm checks every field and records where the first failure sits, and a clean pass packs
 * the values into a Bundle keyed by FormField for the next page.
 */
package app.registration;

import app.api.MemberApi;
import app.common.Validators;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.customer.AddressParser;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dranolix.app.msrc.widget.CustomWebView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MemberRegistrationFragment extends AppWebFragment implements Serializable {

    public static MemberRegistrationFragment newInstance() {
        return new MemberRegistrationFragment();
    }

    /**
     * Names of the Bundle keys that submitForm fills and passes to the next page; each key is the
     * enum constant's own name.
     */
    public enum FormField {
        DataSei,
        DataMei,
        DataSeiKatakana,
        DataMeiKatakana,
        DataSex,
        DataBirthday,
        DataEmail,
        DataPostalCode,
        DataPrefectures,
        DataCity,
        DataAddress,
        DataApartment,
        DataTel,
        DataMobile,
        DataPassword,
        DataShopId;

        public String keyName() {
            return name();
        }
    }

    /**
     * Saved in onAttach because the spinner adapter and the address dialog need a Context before
     * and after view creation.
     */
    private Context context;
    private CustomWebView agreementWebView;
    private ScrollView scrollView;
    private Button submitButton;
    /**
     * Set by scrollMovedListener: true when the outer ScrollView's Y position changed since that
     * listener's previous callback, false when it did not.
     */
    private boolean bottomReached = false;
    private boolean touched = false;
    /**
     * Gate for submitForm; onWebViewScrolledToEnd sets it true and onCreateView resets it to false
     * for each new view.
     */
    private boolean agreed = false;
    /**
     * Absolute Y within the scroll content of the first field that failed validation, computed in
     * validateForm and used by submitForm to scroll there.
     */
    private int scrollTarget = 0;

    /**
     * Kept as fields so onDestroyView can remove the same listener instances it registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollMovedListener;
    private ViewTreeObserver.OnScrollChangedListener pageScrollListener;
    private ViewTreeObserver.OnScrollChangedListener agreementScrollWatcher;
    private ViewTreeObserver.OnScrollChangedListener agreementEndListener;

    private Spinner addressSpinner;

    private RadioButton femaleRadio;
    private RadioButton maleRadio;

    private TextView seiInput;
    private TextView meiInput;
    private TextView seiKanaInput;
    private TextView meiKanaInput;
    private TextView emailInput;
    private TextView emailConfirmView;
    private TextView birthdayInput;
    private TextView postalCodeInput;
    private TextView prefectureInput;
    private TextView cityInput;
    private TextView addressInput;
    private TextView apartmentInput;
    private TextView phoneInput;
    private TextView passwordInput;
    private TextView passwordConfirmInput;

    private TextView seiError;
    private TextView kanaError;
    private TextView sexError;
    private TextView birthdayError;
    private TextView emailError;
    private TextView postalCodeError;
    private TextView prefectureError;
    private TextView cityError;
    private TextView addressError;
    private TextView phoneError;
    private TextView passwordError;
    private TextView passwordConfirmError;

    /**
     * Dialog labels built from the latest lookup; index i here matches index i in addressResults.
     */
    private String[] addressItems = new String[0];
    boolean addressDialogOpen = false;
    private List addressResults = new ArrayList();

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** 郵便番号から住所を検索してフォームにセット */
    private void lookupAddressByPostalCode() {
        // A code that is not exactly 7 characters after stripping line breaks clears prefecture,
        // city and street number (not the apartment) and returns without calling the API.
        String zip = stripNewlines(postalCodeInput.getText().toString());
        if (zip.length() != 7) {
            prefectureInput.setText("");
            cityInput.setText("");
            addressInput.setText("");
            return;
        }
        showSpinner();
        MemberApi.selectAddressByZip(zip, new MemberApi.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                addressResults = AddressParser.parseAddresses(responseBody);
                // The list comes from AddressParser and is stored in the field so
                // onAddressSelected can index into it after the dialog closes.
                if (addressResults.isEmpty()) {
                    // An empty result goes through the error path with a null code, so no alert is
                    // shown. The only effect is hideSpinner().
                    onError(null, null);
                    return;
                }
                if (addressResults.size() == 1) {
                    hideSpinner();
                    fillAddressFields((AddressParser.Address) addressResults.get(0));
                } else {
                    hideSpinner();
                    listener.hideKeyboard();
                    // Each label is prefecture, a space, city, then address number and building
                    // when present, so the dialog rows line up with addressResults by index.
                    addressItems = new String[addressResults.size()];
                    for (int i = 0; i < addressResults.size(); i++) {
                        AddressParser.Address a = (AddressParser.Address) addressResults.get(i);
                        String label = a.getPref() + " " + a.getCity();
                        String addressNum = a.getAddressNumber();
                        if (addressNum != null) label += addressNum;
                        String building = a.getBuilding();
                        if (building != null) label += building;
                        addressItems[i] = label;
                    }
                    showAddressDialog();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideSpinner();
                // A null or empty error code only hides the spinner; otherwise the code is shown
                // inside the alert message.
                if (errorCode != null && !errorCode.isEmpty()) {
                    String msg = String.format(Locale.US,
                            "ご指定の郵便番号に対応する住所は存在しません。[%s]",
                            errorCode);
                    createAlertDialog(getStringResource(StringRes.errorTitle), msg);
                }
            }
        });
    }

    /** 入力内容をバリデーションし、エラーラベルを表示する。エラーがあれば修正メッセージを返す */
    private String validateForm() {
        // Resetting here and the checks below keep one rule: scrollTarget is written only while
        // hasError is still false, and showError always returns true, so the first failing field
        // in form order wins.
        scrollTarget = 0;

        // 全てのエラーを非表示に
        seiError.setVisibility(View.GONE);
        kanaError.setVisibility(View.GONE);
        sexError.setVisibility(View.GONE);
        birthdayError.setVisibility(View.GONE);
        emailError.setVisibility(View.GONE);
        postalCodeError.setVisibility(View.GONE);
        prefectureError.setVisibility(View.GONE);
        cityError.setVisibility(View.GONE);
        addressError.setVisibility(View.GONE);
        phoneError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        passwordConfirmError.setVisibility(View.GONE);

        boolean hasError = false;
        int[] loc = new int[2];
        // Taken once so every target uses the same base: current scroll offset plus the field's Y
        // in the window.
        int scrollY = scrollView.getScrollY();

        // 氏名
        String sei = stripNewlines(seiInput.getText().toString());
        String mei = stripNewlines(meiInput.getText().toString());
        if (sei.isEmpty() || mei.isEmpty()) {
            if (!hasError) {
                seiInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(seiError, "氏名を入力してください。");
        } else if (!Validators.isShiftJis(sei) || !Validators.isShiftJis(mei)) {
            if (!hasError) {
                seiInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(seiError, "氏名は全て全角で入力してください。");
        }

        // フリガナ
        String seiKana = stripNewlines(seiKanaInput.getText().toString());
        String meiKana = stripNewlines(meiKanaInput.getText().toString());
        if (seiKana.isEmpty() || meiKana.isEmpty()) {
            if (!hasError) {
                seiKanaInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(kanaError, "氏名(全角カナ)を入力してください。");
        } else if (!Validators.isKatakana(seiKana) || !Validators.isKatakana(meiKana)) {
            if (!hasError) {
                seiKanaInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(kanaError, "氏名(全角カナ)は全角カタカナで入力してください。");
        }

        // 性別
        if (!femaleRadio.isChecked() && !maleRadio.isChecked()) {
            if (!hasError) {
                femaleRadio.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(sexError, "性別を選択してください。");
        }

        // 生年月日
        String birthday = stripNewlines(birthdayInput.getText().toString());
        String birthdayMsg = validateBirthday(birthday);
        if (birthdayMsg != null) {
            if (!hasError) {
                birthdayInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(birthdayError, birthdayMsg);
        }

        // メールアドレス
        String email = stripNewlines(emailInput.getText().toString());
        if (email.isEmpty()) {
            if (!hasError) {
                emailInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(emailError, "メールアドレスを入力してください。");
        } else if (!Validators.isEmail(email)) {
            if (!hasError) {
                emailInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(emailError, "メールアドレスは正しいフォーマットで入力してください。");
        }

        // 住所（いずれかの住所欄が入力されている場合のみチェック）
        boolean hasAddressInput = hasAddressInput();
        if (hasAddressInput) {
            String zip = stripNewlines(postalCodeInput.getText().toString());
            if (zip.length() != 7) {
                if (!hasError) {
                    postalCodeInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(postalCodeError, "郵便番号が正しく入力されていません。");
            }

            String pref = stripNewlines(prefectureInput.getText().toString());
            if (pref.isEmpty()) {
                if (!hasError) {
                    prefectureInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(prefectureError, "都道府県を入力してください。");
            }

            String city = stripNewlines(cityInput.getText().toString());
            if (city.isEmpty()) {
                if (!hasError) {
                    cityInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(cityError, "市区町村を入力してください。");
            }

            String addr = stripNewlines(addressInput.getText().toString());
            if (addr.isEmpty()) {
                if (!hasError) {
                    addressInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(addressError, "番地を入力してください。");
            }
        }

        // 電話番号
        String phone = stripNewlines(phoneInput.getText().toString());
        int phoneLen = phone.length();
        if (phone.isEmpty()) {
            if (!hasError) {
                phoneInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(phoneError, "電話番号または携帯電話番号を入力してください。");
        } else if (!Validators.isDigits(phone)) {
            if (!hasError) {
                phoneInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(phoneError, "電話番号が正しく入力されていません。");
        } else if (phone.startsWith("090") || phone.startsWith("080") || phone.startsWith("070") || phone.startsWith("050")) {
            if (phoneLen != 11) {
                if (!hasError) {
                    phoneInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(phoneError, "携帯電話番号が正しく入力されていません。");
            }
        } else if (phoneLen != 10) {
            if (!hasError) {
                phoneInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(phoneError, "電話番号は10桁で入力してください。");
        }

        // パスワード
        String pass = stripNewlines(passwordInput.getText().toString());
        String passConfirm = stripNewlines(passwordConfirmInput.getText().toString());
        if (pass.isEmpty()) {
            if (!hasError) {
                passwordInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(passwordError, "パスワードを入力してください。");
        } else if (!Validators.hasLengthBetween(pass, 8, 15) || !Validators.isAlphanumeric(pass)) {
            if (!hasError) {
                passwordInput.getLocationInWindow(loc);
                scrollTarget = scrollY + loc[1];
            }
            hasError = showError(passwordError, "パスワードは半角英字と数字を混在させた8~15文字で入力してください。");
        } else {
            if (!email.isEmpty()) {
                int atPos = email.indexOf("@");
                // Without an @ the whole email counts as the local part, so the password is
                // compared against both the full address and the text before the first @.
                String localPart = atPos >= 0 ? email.substring(0, atPos) : email;
                if (email.equals(pass) || localPart.equals(pass)) {
                    if (!hasError) {
                        passwordInput.getLocationInWindow(loc);
                        scrollTarget = scrollY + loc[1];
                    }
                    hasError = showError(passwordError, "パスワードはメールアドレスと同じものは設定できません。");
                }
            }
            if (!pass.equals(passConfirm)) {
                if (!hasError) {
                    passwordConfirmInput.getLocationInWindow(loc);
                    scrollTarget = scrollY + loc[1];
                }
                hasError = showError(passwordConfirmError, "確認用パスワードが異なっています。");
            }
        }

        // The empty string signals success to submitForm; any error returns one summary line,
        // since the per-field text is already shown in the labels.
        return hasError ? "入力内容に不備があります" : "";
    }

    /** 住所関連のフィールドが1つでも入力されているか */
    private Boolean hasAddressInput() {
        // Also decides whether onFieldFocusChanged shows the required marks beside the address
        // fields.
        String zip = stripNewlines(postalCodeInput.getText().toString());
        String pref = stripNewlines(prefectureInput.getText().toString());
        String city = stripNewlines(cityInput.getText().toString());
        String addr = stripNewlines(addressInput.getText().toString());
        String apt = stripNewlines(apartmentInput.getText().toString());
        return (!zip.isEmpty() || !pref.isEmpty() || !city.isEmpty() || !addr.isEmpty() || !apt.isEmpty());
    }

    /**
     * Order matters: the half-transparent button and agreed=false set the locked state before the
     * terms page loads, and the agreement scroll listeners are added only in the load-success
     * callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        openUrl("新規会員登録フォーム");
        listener.setPageTitle(getPageType(), getString(StringRes.registrationTitle));
        View view = inflater.inflate(LayoutRes.memberRegistration, container, false);
        findActivityView(ResourceIds.headerActionView).setVisibility(View.INVISIBLE);

        agreed = false;

        // 登録ボタン
        submitButton = (Button) view.findViewById(ResourceIds.submitButton);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        submitButton.setAlpha(0.5f); // 同意するまで半透明

        // 戻るボタン
        Button backButton = view.findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(v -> onBackClicked(v));

        // 各フィールド参照
        seiInput = (TextView) view.findViewById(ResourceIds.seiInput);
        meiInput = (TextView) view.findViewById(ResourceIds.meiInput);
        seiKanaInput = (TextView) view.findViewById(ResourceIds.seiKanaInput);
        meiKanaInput = (TextView) view.findViewById(ResourceIds.meiKanaInput);

        seiError = (TextView) view.findViewById(ResourceIds.seiError);
        kanaError = (TextView) view.findViewById(ResourceIds.kanaError);

        // EditorActionListener を設定
        seiInput.setOnEditorActionListener((v, actionId, event) -> onSeiEditorAction(v, actionId, event));
        meiInput.setOnEditorActionListener((v, actionId, event) -> onMeiEditorAction(v, actionId, event));
        seiKanaInput.setOnEditorActionListener((v, actionId, event) -> onSeiKanaEditorAction(v, actionId, event));

        // 性別
        femaleRadio = (RadioButton) view.findViewById(ResourceIds.femaleRadio);
        maleRadio = (RadioButton) view.findViewById(ResourceIds.maleRadio);
        sexError = (TextView) view.findViewById(ResourceIds.sexError);

        // 生年月日
        birthdayInput = (TextView) view.findViewById(ResourceIds.birthdayInput);
        birthdayError = (TextView) view.findViewById(ResourceIds.birthdayError);

        // メールアドレス
        emailInput = (TextView) view.findViewById(ResourceIds.emailInput);
        emailError = (TextView) view.findViewById(ResourceIds.emailError);

        // 住所フィールド（フォーカスリスナーを設定）
        View.OnFocusChangeListener onFocusChanged = (v, hasFocus) -> onFieldFocusChanged(view, v, hasFocus);
        postalCodeInput = (TextView) view.findViewById(ResourceIds.postalCodeInput);
        postalCodeInput.setOnFocusChangeListener(onFocusChanged);
        postalCodeError = (TextView) view.findViewById(ResourceIds.postalCodeError);
        addressSpinner = (Spinner) view.findViewById(ResourceIds.addressSpinner);
        // The adapter is bound to the array object present at this moment, which is empty until a
        // lookup runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, addressItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addressSpinner.setAdapter(adapter);
        prefectureInput = (TextView) view.findViewById(ResourceIds.prefectureInput);
        prefectureError = (TextView) view.findViewById(ResourceIds.prefectureError);
        cityInput = (TextView) view.findViewById(ResourceIds.cityInput);
        cityError = (TextView) view.findViewById(ResourceIds.cityError);
        addressInput = (TextView) view.findViewById(ResourceIds.addressInput);
        addressInput.setOnFocusChangeListener(onFocusChanged);
        addressError = (TextView) view.findViewById(ResourceIds.addressError);
        apartmentInput = (TextView) view.findViewById(ResourceIds.apartmentInput);
        apartmentInput.setOnFocusChangeListener(onFocusChanged);

        // 電話番号
        phoneInput = (TextView) view.findViewById(ResourceIds.phoneInput);
        phoneError = (TextView) view.findViewById(ResourceIds.phoneError);

        // メールアドレス（確認用）
        emailConfirmView = (TextView) view.findViewById(ResourceIds.emailConfirmView);
        // On blur the email is copied into the read-only confirmation view.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(v, hasFocus));
        // メールアドレスエラー
        emailError = (TextView) view.findViewById(ResourceIds.emailError);

        // パスワード
        passwordInput = (TextView) view.findViewById(ResourceIds.passwordInput);
        passwordConfirmInput = (TextView) view.findViewById(ResourceIds.passwordConfirmInput);
        passwordError = (TextView) view.findViewById(ResourceIds.passwordError);
        passwordConfirmError = (TextView) view.findViewById(ResourceIds.passwordConfirmError);

        // パスワード表示切替トグル
        ToggleButton passToggle = view.findViewById(ResourceIds.passwordToggle);
        passToggle.setOnCheckedChangeListener((btn, checked) -> onPasswordVisibilityToggled(btn, checked));
        ToggleButton passConfirmToggle = view.findViewById(ResourceIds.passwordConfirmToggle);
        passConfirmToggle.setOnCheckedChangeListener((btn, checked) -> onConfirmPasswordVisibilityToggled(btn, checked));

        scrollView = (ScrollView) view.findViewById(ResourceIds.scrollView);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        // 利用規約表示WebView
        agreementWebView = (CustomWebView) view.findViewById(ResourceIds.agreementWebView);

        // スクロール位置が前回から変わったかどうかを bottomReached に記録する
        scrollMovedListener = new ViewTreeObserver.OnScrollChangedListener() {
            private int lastScrollY = 0;

            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                if (scrollY != lastScrollY) {
                    bottomReached = true;
                    lastScrollY = scrollY;
                } else {
                    bottomReached = false;
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollMovedListener);

        pageScrollListener = () -> onPageScrolled();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(pageScrollListener);

        // タッチリスナー
        scrollView.setOnTouchListener((v, event) -> onWebViewTouch(v, event));
        agreementWebView.setParentScrollView(scrollView);

        // 利用規約ページを読み込み
        loadPage(agreementWebView, "/agreement.html", () -> registerScrollListeners(), () -> onAgreementLoadError(this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Password fields are cleared each time the page returns to the foreground, and a
        // non-empty postal code is looked up again so the address fields reflect it.
        passwordInput.setText("");
        passwordConfirmInput.setText("");
        if (!stripNewlines(postalCodeInput.getText().toString()).isEmpty()) {
            lookupAddressByPostalCode();
        }
        // Posted so the scroll to the top runs after pending layout instead of being undone by it.
        scrollView.post(() -> resetScrollPosition());
    }

    @Override
    public void onDestroyView() {
        // The same four listeners are removed from all three observers, which covers whichever
        // observer each one ended up on.
        removeScrollListeners(scrollView.getViewTreeObserver());
        removeScrollListeners(agreementWebView.getViewTreeObserver());
        if (getActivity() != null) {
            removeScrollListeners(getActivity().getWindow().getDecorView().getViewTreeObserver());
        }
        super.onDestroyView();
    }

    private void removeScrollListeners(ViewTreeObserver observer) {
        // A ViewTreeObserver that is no longer alive throws IllegalStateException on use, so such
        // observers are skipped.
        if (!observer.isAlive()) return;
        observer.removeOnScrollChangedListener(scrollMovedListener);
        observer.removeOnScrollChangedListener(pageScrollListener);
        observer.removeOnScrollChangedListener(agreementScrollWatcher);
        observer.removeOnScrollChangedListener(agreementEndListener);
    }

    // ---- イベントハンドラ ----

    private void onSubmitClicked(View v) {
        submitForm();
    }

    private void onBackClicked(View v) {
        listener.navigateBack();
    }

    private boolean onWebViewTouch(View v, MotionEvent event) {
        // Asks the WebView's parents not to intercept the touch stream; returning false leaves the
        // ScrollView's own handling in place.
        agreementWebView.requestDisallowInterceptTouchEvent(true);
        return false;
    }

    private static void onAgreementLoadError(MemberRegistrationFragment f) {
        f.hideSpinner();
    }

    private void onPageScrolled() {
    }

    private void onWebViewScrolledToEnd() {
        // Agreement is granted only when the outer page did not just move, the WebView reports it
        // cannot scroll further down, and it was not granted already; after that the button
        // becomes fully opaque.
        if (bottomReached || agreementWebView.canScrollVertically(1) || agreed) return;
        agreed = true;
        submitButton.setAlpha(1.0f);
    }

    /**
     * Returns false so the WebView still receives the touch.
     */
    private boolean onWebViewTouched(View v, MotionEvent event) {
        touched = true;
        return false;
    }

    private void registerScrollListeners() {
        // Both listeners are attached to the WebView's observer and created only after the page
        // loads, so before that the agreed flag cannot change.
        agreementScrollWatcher = new ScrollWatcher(this);
        agreementWebView.getViewTreeObserver().addOnScrollChangedListener(agreementScrollWatcher);

        agreementEndListener = () -> onWebViewScrolledToEnd();
        agreementWebView.getViewTreeObserver().addOnScrollChangedListener(agreementEndListener);
        hideSpinner();

        agreementWebView.setOnTouchListener((v, event) -> onWebViewTouched(v, event));
    }

    // --- EditText の EditorActionListener ---
    private boolean onSeiEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME "next" moves focus family name, given name, family kana, given kana; returning true
        // consumes the action so the default focus search does not also run.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            meiInput.requestFocus();
            return true;
        }
        return false;
    }

    private boolean onMeiEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            seiKanaInput.requestFocus();
            return true;
        }
        return false;
    }

    private boolean onSeiKanaEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            meiKanaInput.requestFocus();
            return true;
        }
        return false;
    }

    private void onFieldFocusChanged(View view, View changedView, boolean hasFocus) {
        // Acts only when a field loses focus.
        if (hasFocus) return;
        if (changedView == postalCodeInput) {
            lookupAddressByPostalCode();
        }
        int vis = hasAddressInput() ? View.VISIBLE : View.GONE;
        // The four required marks show only while hasAddressInput is true, matching when
        // validateForm checks the address block.
        View label2 = (TextView) view.findViewById(ResourceIds.postalCodeRequiredMark);
        View input2 = (TextView) view.findViewById(ResourceIds.prefectureRequiredMark);
        View label3 = (TextView) view.findViewById(ResourceIds.cityRequiredMark);
        View input3 = (TextView) view.findViewById(ResourceIds.addressRequiredMark);
        label2.setVisibility(vis);
        input2.setVisibility(vis);
        label3.setVisibility(vis);
        input3.setVisibility(vis);
    }

    private void onEmailFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            String email = stripNewlines(emailInput.getText().toString());
            emailConfirmView.setText(email);
        }
    }

    private void onPasswordVisibilityToggled(CompoundButton btn, boolean checked) {
        // Checked switches the field to the visible-text input type, unchecked back to the masked
        // one; the confirmation toggle below does the same for its field.
        if (checked) {
            passwordInput.setInputType(145);
        } else {
            passwordInput.setInputType(129);
        }
    }

    private void onConfirmPasswordVisibilityToggled(CompoundButton btn, boolean checked) {
        if (checked) {
            passwordConfirmInput.setInputType(145);
        } else {
            passwordConfirmInput.setInputType(129);
        }
    }

    /** ScrollView のスクロール位置を先頭に戻す */
    private void resetScrollPosition() {
        scrollView.scrollTo(0, 0);
    }

    private void showAddressDialog() {
        // Picking a row calls onAddressSelected with its index.
        addressDialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("住所検索");
        builder.setItems(addressItems, (dialog, which) -> onAddressSelected(dialog, which));
        builder.show();
    }

    /**
     * Always returns true so callers can assign the result straight to hasError.
     */
    private boolean showError(TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        return true;
    }

    private String stripNewlines(String s) {
        // CRLF goes first so it is removed as a pair; bare CR and LF are removed after; for
        // example "12\r\n34" becomes "1234".
        return s.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
    }

    private void submitForm() {
        String title = getString(StringRes.agreementTitle);
        // Without agreement the terms message is shown and no field is validated.
        if (!agreed) {
            createAlertDialog(title,
                    "利用規約を最後までお読み頂くと「利用規約に同意して次へ」ボタンを押して「登録内容の確認」へ進めるようになります。");
            return;
        }
        // Disabled while validating and building the Bundle, and re-enabled on both the error path
        // and the success path.
        submitButton.setEnabled(false);

        String errors = validateForm();
        if (!errors.isEmpty()) {
            submitButton.setEnabled(true);
            createAlertDialog("入力チェック", errors);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls 400 units above the first failing field so its label stays in view;
                    // a field at 1200 scrolls to 800.
                    scrollView.smoothScrollTo(0, scrollTarget - 400);
                }
            });
            return;
        }

        String sei = stripNewlines(seiInput.getText().toString());
        String mei = stripNewlines(meiInput.getText().toString());
        String seiKana = stripNewlines(seiKanaInput.getText().toString());
        String meiKana = stripNewlines(meiKanaInput.getText().toString());
        // Validation has already required one radio to be checked, so "not female" means male
        // here.
        String sex = femaleRadio.isChecked() ? "女性" : "男性";
        String birthday = stripNewlines(birthdayInput.getText().toString());
        String email = stripNewlines(emailInput.getText().toString());
        String zipCode = stripNewlines(postalCodeInput.getText().toString());
        String prefecture = stripNewlines(prefectureInput.getText().toString());
        String city = stripNewlines(cityInput.getText().toString());
        String address = stripNewlines(addressInput.getText().toString());
        String building = stripNewlines(apartmentInput.getText().toString());
        String tel = stripNewlines(phoneInput.getText().toString());
        boolean isMobile = tel.startsWith("090") || tel.startsWith("080")
                || tel.startsWith("070") || tel.startsWith("050");

        String password = stripNewlines(passwordInput.getText().toString());

        Bundle bundle = getArguments();
        // Missing arguments give an empty shop ID; arguments without the key give whatever
        // Bundle.getString returns for a missing key.
        String shopId = bundle != null ? bundle.getString("ShopId") : "";

        Bundle fields = new Bundle();
        fields.putString(FormField.DataSei.keyName(), sei);
        fields.putString(FormField.DataMei.keyName(), mei);
        fields.putString(FormField.DataSeiKatakana.keyName(), seiKana);
        fields.putString(FormField.DataMeiKatakana.keyName(), meiKana);
        fields.putString(FormField.DataSex.keyName(), sex);
        fields.putString(FormField.DataBirthday.keyName(), birthday);
        fields.putString(FormField.DataEmail.keyName(), email);
        fields.putString(FormField.DataPostalCode.keyName(), zipCode);
        fields.putString(FormField.DataPrefectures.keyName(), prefecture);
        fields.putString(FormField.DataCity.keyName(), city);
        fields.putString(FormField.DataAddress.keyName(), address);
        fields.putString(FormField.DataApartment.keyName(), building);
        // Only one of the two phone keys carries the number, chosen by the same prefixes
        // validateForm uses; the other is sent as an empty string.
        if (isMobile) {
            fields.putString(FormField.DataTel.keyName(), "");
            fields.putString(FormField.DataMobile.keyName(), tel);
        } else {
            fields.putString(FormField.DataTel.keyName(), tel);
            fields.putString(FormField.DataMobile.keyName(), "");
        }
        fields.putString(FormField.DataPassword.keyName(), password);
        // 送信時引数
        fields.putString(FormField.DataShopId.keyName(), shopId);

        // 次のページへ遷移
        listener.attachChildFragment(this, fields);
        submitButton.setEnabled(true);
    }

    private void onAddressSelected(DialogInterface dialog, int which) {
        // which is the dialog row index, valid for addressResults because both lists were built in
        // the same loop.
        fillAddressFields((AddressParser.Address) addressResults.get(which));
        addressDialogOpen = false;
    }

    private void fillAddressFields(AddressParser.Address addr) {
        String pref = addr.getPref();
        String city = addr.getCity();
        String addrNum = addr.getAddressNumber();
        String building = addr.getBuilding();

        prefectureInput.setText(pref);
        // The street number is appended to the city field; addressInput itself is not changed by a
        // lookup.
        String cityAndAddr = addrNum != null ? city + addrNum : city;
        cityInput.setText(cityAndAddr);
        // An existing apartment entry is kept when the result has no building.
        if (building != null) {
            apartmentInput.setText(building);
        }
    }

    private String validateBirthday(String birthday) {
        // Checks run in order: length, calendar validity, year floor, not in the future; the first
        // failing check's message is returned, and null means valid.
        if (birthday.length() != 8) {
            return "8桁の数字を入力してください。";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects values such as month 13 instead of rolling them into the
        // next year, and the parse failure leaves date null.
        sdf.setLenient(false);
        Date date = null;
        try {
            date = sdf.parse(birthday);
        } catch (Exception e) {
        }
        if (date == null) {
            return "有効な生年月日を入力してください。";
        }
        if (Integer.parseInt(birthday.substring(0, 4)) < 1900) {
            return "1900年以降の年を指定してください。";
        }
        // Compared against the current moment in the default time zone, as SimpleDateFormat parses
        // the input to midnight of that day.
        if (date.after(new Date())) {
            return "過去の日付を指定してください。";
        }
        return null;
    }

    /** ScrollView のスクロール位置の変化を監視し、touched を更新するリスナ */
    class ScrollWatcher implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Registered on the WebView's observer but reads the outer ScrollView's position: touched
         * becomes true when that position moved while bottomReached was false, and false when it
         * did not move.
         */
        final MemberRegistrationFragment owner;
        private int lastScrollY;
        ScrollWatcher(MemberRegistrationFragment owner) { this.owner = owner; lastScrollY = 0; }
        @Override
        public void onScrollChanged() {
            int y = owner.scrollView.getScrollY();
            if (y != lastScrollY) {
                // When bottomReached is true, lastScrollY is not updated, so the next callback
                // compares against the older position.
                if (owner.bottomReached) return;
                owner.touched = true;
                lastScrollY = y;
            } else {
                owner.touched = false;
            }
        }
    }

}
