/*
 * Builds the product search form and turns its choices into a parameter map. load fetches
 * free-word history, brands and category trees through ShopApi into fields. onResume then fills
 * every dropdown from those lists and from searchParams so the previous search reappears, and it
 * counts restored values that differ from their defaults to decide whether the detail area starts
 * open. search reads every control back into a new map, copies it into searchParams, posts the
 * search history and, on success, asks MainActivity to show the product list. placeDropdown,
 * reached through ItemClickListener, animates the detail area open or closed through
 * ExpandHandler.
 */
package app.ui;

import app.image.ExpandHandler;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.api.ShopApi;
import app.product.Banner;
import app.product.BrandInfo;
import app.product.Category;
import app.product.CategoryTree;
import app.product.PageLink;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.LayoutIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Pair;

import com.dranolix.app.msrc.BarcodeReaderActivity;
import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.SearchColorsLayout;
import com.dranolix.app.msrc.widget.SearchFreeWordTextView;

import app.destination.LoadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Search form. onResume rebuilds every dropdown from searchParams to restore the last search, and
 * search() collects the current choices back into searchParams.
 */
public class SearchFragment extends BaseApiFragment {

    /**
     * The same text goes to openUrl and becomes the page title passed to the listener.
     */
    private static final String SEARCH_TITLE = "検索";

    /**
     * Keys of searchParams: search writes them and onResume reads them back, so renaming one on
     * only one side stops that setting from being restored.
     */
    private static final String SEARCH_KEY_FREE_WORDS = "free_words";
    private static final String SEARCH_KEY_NOT_OUTLET = "not_outlet";
    private static final String SEARCH_KEY_USUAL = "usual";
    private static final String SEARCH_KEY_SALE = "sale";
    private static final String SEARCH_KEY_OUTLET = "outlet";
    private static final String SEARCH_KEY_DISCOUNT_RATE_START = "discount_rate_start";
    private static final String SEARCH_KEY_IN_STOCK = "in_stock";
    /**
     * A regular expression, not a literal key. onResume anchors it with ^ and $ so that it matches
     * whole keys such as vcbgs[0] or vcbgs[12].
     */
    private static final String SEARCH_KEY_VCBGS = "vcbgs\\[[0-9]+\\]";
    private static final String SEARCH_KEY_SORT = "sort";
    private static final String SEARCH_KEY_TOP_VIEW_ALL = "top_view_all";
    private static final String SEARCH_KEY_BNRI_ID = "bnri_id";
    private static final String SEARCH_KEY_CATEGORY = "category";
    private static final String SEARCH_KEY_SUB_CATEGORY = "sub_category";
    private static final String SEARCH_KEY_PRICE_START = "price_start";
    private static final String SEARCH_KEY_PRICE_END = "price_end";
    /**
     * Only the first brand slot is used: search stores a single brand under this key and onResume
     * looks only at it.
     */
    private static final String SEARCH_KEY_BRANDS_FIRST = "brands[0]";

    /**
     * Height of the hidden detail area, measured in onResume. The starting value 1 means not yet
     * measured, and placeDropdown passes it to ExpandHandler as the animation distance.
     */
    private int dropdownHeight = 1;
    /**
     * Parameters of the last search. load and resetSearch replace it with an empty map, search
     * clears and refills it, and onResume restores the form from it.
     */
    private HashMap<String, String> searchParams = new HashMap<>();
    /**
     * When selectedSearch is set, search builds its load event from this banner and
     * selectedSearchType instead of from the parameter map alone.
     */
    private PageLink selectedSearchType;
    private Banner selectedSearch;

    /**
     * Filled by load's success callback. search also puts the newest free word in front, keeping
     * at most five entries.
     */
    private List<String> freeWordHistory = new ArrayList<>();
    private List<BrandInfo> brandList = new ArrayList<>();
    private List<CategoryTree> categoryList = new ArrayList<>();

    /**
     * Set in onCreateView. resetSearch reads null here as a sign that the form has not been built
     * yet.
     */
    private View rootView;
    /**
     * Registered in onCreate because the activity result API requires registration before the
     * fragment is started. openBarcodeReader launches it and onBarcodeResult receives the result.
     */
    private ActivityResultLauncher<Intent> barcodeLauncher;

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onBarcodeResult
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        openUrl(SEARCH_TITLE);
        listener.setPageTitle(getPageType(), SEARCH_TITLE);
        // The view is inflated anew on each call, so the listeners set below belong to this
        // instance; onResume fills the spinners afterwards.
        rootView = inflater.inflate(LayoutRes.fragmentSearch, container, false);

        // QRコード表示エリアを表示状態にする
        View activityView = findActivityView(ResourceIds.qrCodeArea);
        // The QR area belongs to the activity's layout, not this fragment's, so it is looked up
        // through the activity.
        activityView.setVisibility(View.VISIBLE);

        // フリーワードテキストボックス
        SearchFreeWordTextView freeWordTextView = rootView.findViewById(ResourceIds.freeWordText);
        Context context = rootView.getContext();
        // The adapter holds the list present now. load and search assign new lists, and the
        // adapter only sees them when the view is created again.
        if (!freeWordHistory.isEmpty()) {
            freeWordTextView.setAdapter(
                    new ArrayAdapter<>(context, LayoutRes.itemFreeWordHistory, freeWordHistory));
        }

        // 検索結果表示ボタン
        View.OnClickListener searchClickListener = this::onSearchClick;
        // The search button and the search icon share one listener, so both run search().
        rootView.findViewById(ResourceIds.searchButton).setOnClickListener(searchClickListener);
        rootView.findViewById(ResourceIds.resetButton).setOnClickListener(
                v -> onResetClick(freeWordTextView, v)
        );

        // 検索アイコン・バーコードボタン
        rootView.findViewById(ResourceIds.searchIconButton).setOnClickListener(searchClickListener);
        rootView.findViewById(ResourceIds.barcodeButton).setOnClickListener(this::onBarcodeClick);

        return rootView;
    }

    private void onBarcodeClick(View v) {
        openBarcodeReader();
    }

    /**
     * Returns each control to its default without touching searchParams. The view argument is not
     * read, which lets resetSearch pass null.
     */
    private void onResetClick(
            SearchFreeWordTextView freeWordTextView
            , View v
    ) {
        // ドロップダウン初期化
        freeWordTextView.setText("");
        resetSpinner(ResourceIds.brandSelector); // ブランド
        resetSpinner(ResourceIds.categorySelector); // 親カテゴリ
        resetSpinner(ResourceIds.subCategorySelector); // 子カテゴリ
        resetSpinner(ResourceIds.priceStartSelector); // 開始価格
        resetSpinner(ResourceIds.priceEndSelector); // 終了価格
        resetSpinner(ResourceIds.saleTypeSelector); // OUTLET/SALE
        resetSpinner(ResourceIds.discountRateSelector); // 割引率
        resetSpinner(ResourceIds.inStockSelector); // お取り寄せ
        resetSpinner(ResourceIds.sortSelector); // 表示順

        // カラーをクリア
        clearColors();
    }

    /**
     * 検索条件を初期化する。フォームが作成済みであれば表示も初期値に戻す。
     */
    public void resetSearch() {
        // The map is replaced before the early return, so the next onResume starts from defaults
        // even when no view exists yet.
        searchParams = new HashMap<>();
        if (rootView == null) {
            return;
        }
        onResetClick(rootView.findViewById(ResourceIds.freeWordText), null);
    }

    /**
     * Each guard returns without any message: no activity, a reader closed without RESULT_OK, no
     * result data, or an empty code all leave the screen as it is.
     */
    private void onBarcodeResult(final ActivityResult result) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        String url = data.getStringExtra("code");
        if (url == null || url.isEmpty()) {
            return;
        }
        // The string from the code extra is passed unchanged to showProductDetailByCode.
        activity.showProductDetailByCode(url);
    }

    public void openBarcodeReader() {
        Activity activity = getMainActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BarcodeReaderActivity.class);
        // This extra marks the launch as coming from the search screen.
        intent.putExtra("lunch_from", BarcodeReaderActivity.EntryPoint.SEARCH);
        barcodeLauncher.launch(intent);
        // The transition is overridden right after launching so the reader opens with these
        // animations.
        activity.overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
    }

    /**
     * フリーワード履歴・ブランド一覧・カテゴリ一覧を取得する。
     * 失敗した場合はダイアログを表示する。
     * @param runOnSuccess 成功時に実行される処理
     * @param runOnFailure 失敗時に実行される処理
     */
    public void load(Runnable runOnSuccess, Runnable runOnFailure) {

        // All state is cleared before the request, so until the callback runs onResume sees empty
        // lists: brands fall back to the catalog and the category spinner is not filled.
        searchParams = new HashMap<>();

        freeWordHistory = new ArrayList<>();
        brandList = new ArrayList<>();
        categoryList = new ArrayList<>();

        // search sets this flag again when the outlet sale type is chosen.
        highlighted = false;

        ShopApi.getProductSearchDisplay(new ShopApi.SearchDisplayCallback() {

            @Override
            public void onSuccess(
                    List<String> freeWordList
                    , List<BrandInfo> brandInfoList
                    , List<CategoryTree> categoryTreeList
            ) {
                // The callback's lists are stored as given, then runOnSuccess runs.
                SearchFragment.this.freeWordHistory = freeWordList;
                SearchFragment.this.brandList = brandInfoList;
                SearchFragment.this.categoryList = categoryTreeList;
                runOnSuccess.run();
            }

            @Override
            public void onFailure(String errorMessage) {
                // The dialog is shown before runOnFailure runs, and the lists stay empty.
                SearchFragment.this.createAlertDialog(null, getStringResource(StringRes.loadFailed));
                runOnFailure.run();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // ドロップダウンのデフォルト
        final String[] BX_ALL = getResources().getStringArray(LayoutIds.allOption);

        // フリーワードテキストボックスの初期値
        SearchFreeWordTextView freeWordTextView = rootView.findViewById(ResourceIds.freeWordText);
        // rootView must already exist here; onCreateView runs before onResume in the fragment
        // lifecycle.
        if (searchParams.containsKey(SEARCH_KEY_FREE_WORDS)) {
            freeWordTextView.setText((String) searchParams.get(SEARCH_KEY_FREE_WORDS));
        } else {
            freeWordTextView.setText("");
        }

        // ブランド
        LinkedHashMap<String, String> brands = new LinkedHashMap<>() {{
            // BX_ALL holds the all-option, element 0 as its value and element 1 as its label. Put
            // first into a LinkedHashMap, it becomes spinner position 0, the default position.
            put(BX_ALL[0], BX_ALL[1]);
        }};
        if (!brandList.isEmpty()) {
            for (BrandInfo brandInfo : brandList) {
                String brandId = brandInfo.getBrandId();
                String brandName = brandInfo.getBrandName();
                // Brands with an empty id or a missing or empty name are skipped and never become
                // options.
                if (brandId.isEmpty() || brandName == null || brandName.isEmpty()) {
                    continue;
                }
                brands.put(brandId, brandName);
            }
        } else {
            // With no fetched brands, the catalog's map entries fill the list instead, still after
            // the all-option.
            for (CategoryCatalog.MapEntry brand
                    : (List<CategoryCatalog.MapEntry>) CategoryCatalog.getInstance().getMapEntries()) {
                brands.put(brand.key, brand.value);
            }
        }
        // Finds the stored brand's position by walking the keys in insertion order: with keys all,
        // A and B and brands[0] set to B, the index is 2. An unknown brand leaves i equal to the
        // size, which falls back to 0.
        if (searchParams.containsKey(SEARCH_KEY_BRANDS_FIRST)) {
            int i = 0;
            for (String key : brands.keySet()) {
                if (key.equals(searchParams.get(SEARCH_KEY_BRANDS_FIRST)))
                    break;
                i++;
            }
            if (i >= brands.size())
                i = 0;
            createSpinnerSelected(ResourceIds.brandSelector, mapToOptions(brands), i);
        } else {
            createSpinnerDefault(ResourceIds.brandSelector, mapToOptions(brands));
        }

        // カテゴリもしくはサブカテゴリ OR なし
        if (!categoryList.isEmpty()) {
            // Built only when load returned categories; otherwise neither the category spinner nor
            // its listener is set up here.
            LinkedHashMap<String, String> categories = new LinkedHashMap<>() {{
                put(BX_ALL[0], BX_ALL[1]);
                for (CategoryTree categoryTree : categoryList) {
                    Category category = categoryTree.getCategory();
                    String categoryId = category.getId();
                    String categoryName = category.getName();
                    if (categoryId.isEmpty() || categoryName.isEmpty()) {
                        continue;
                    }
                    put(categoryId, categoryName);
                }
            }};
            Spinner spCategory = createSpinnerDefault(
                    ResourceIds.categorySelector,
                    mapToOptions(categories)
            );
            // Each time a parent category is chosen, its children are looked up in categoryList
            // and the sub-category spinner is rebuilt and shown.
            spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                boolean firstSelection = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner items are Pairs of value and label, so first is the category id.
                    String selected = (String) ((Pair) parent.getItemAtPosition(position)).first;
                    // サブカテゴリを作成
                    List<Category> subCategories = null;
                    for (CategoryTree categoryTree : categoryList) {
                        if (categoryTree.getCategory().getId().equals(selected)) {
                            subCategories = categoryTree.getChildren();
                            break;
                        }
                    }
                    // A parent with no children, or no matching parent, hides the sub-category
                    // area and resets that spinner to its first entry.
                    if (subCategories == null || subCategories.isEmpty()) {
                        resetSpinner(ResourceIds.subCategorySelector);
                        findActivityView(ResourceIds.subCategoryArea).setVisibility(View.GONE);
                        return;
                    }
                    final List<Category> finalSubCategories = subCategories;
                    LinkedHashMap<String, String> subCategoryMap = new LinkedHashMap<>() {{
                        put(BX_ALL[0], BX_ALL[1]);
                        for (Category category : finalSubCategories) {
                            String categoryId = category.getId();
                            String categoryName = category.getName();
                            if (categoryId.isEmpty() || categoryName.isEmpty()) {
                                continue;
                            }
                            put(categoryId, categoryName);
                        }
                    }};
                    Spinner spSubCategory;
                    spSubCategory = null;
                    // Only the first call, the one caused by restoring the parent selection,
                    // reuses the stored sub_category. Later choices start the sub-category spinner
                    // at the all-option.
                    if (firstSelection) {
                        firstSelection = false;
                        if (searchParams.containsKey(SEARCH_KEY_SUB_CATEGORY)) {
                            String subCategory = (String) searchParams.get(SEARCH_KEY_SUB_CATEGORY);
                            int i = 0;
                            // A stored id of one character or less is not searched for, leaving
                            // index 0.
                            if (subCategory != null && subCategory.length() > 1) {
                                for (String categoryId : subCategoryMap.keySet()) {
                                    if (categoryId.equals(subCategory))
                                        break;
                                    i++;
                                }
                            }
                            if (i >= subCategoryMap.size()) {
                                i = 0;
                            }
                            spSubCategory = createSpinnerSelected(
                                    ResourceIds.subCategorySelector,
                                    mapToOptions(subCategoryMap),
                                    i
                            );
                        }
                    }
                    if (spSubCategory == null) {
                        createSpinnerDefault(ResourceIds.subCategorySelector, mapToOptions(subCategoryMap));
                    }
                    // サブカテゴリを表示
                    findActivityView(ResourceIds.subCategoryArea).setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A stored sub_category takes priority over category. Only its first character is kept
            // as the parent id, so a sub-category id of 31 selects parent 3.
            String category = null;
            if (searchParams.containsKey(SEARCH_KEY_SUB_CATEGORY)) {
                category = (String) searchParams.get(SEARCH_KEY_SUB_CATEGORY);
                if (category != null && category.length() > 0) {
                    category = category.substring(0, 1);  // 親カテゴリのみ選択
                }
            } else if (searchParams.containsKey(SEARCH_KEY_CATEGORY)) {
                category = (String) searchParams.get(SEARCH_KEY_CATEGORY);
                if (category != null && !category.isEmpty()) {
                    category = category.substring(0, 1);  // 親カテゴリのみ選択
                }
            }
            if (category != null && !category.isEmpty()) {
                int i = 0;
                for (String categoryTag : categories.keySet()) {
                    if (categoryTag.equals(category))
                        break;
                    i++;
                }
                if (i >= categories.size())
                    i = 0;
                // This selection reaches the listener above, whose first call restores the stored
                // sub-category.
                spCategory.setSelection(i, false);
            }
        }

        // 価格開始 OR なし
        int notUsedParamCount = 0;
        // notUsedParamCount counts restored detail settings that are not at their default
        // position; when it is non-zero the detail area starts open. Price options come from
        // loadOptions as value and label Pairs.
        ArrayList<Pair> startOptions = loadOptions(LayoutIds.priceStartOptions);
        Spinner spPriceStart;
        if (searchParams.containsKey(SEARCH_KEY_PRICE_START)) {
            String priceStart = (String) searchParams.get(SEARCH_KEY_PRICE_START);
            int i = 0;
            if (priceStart != null) {
                for (int size = startOptions.size(); i < size; i++) {
                    if (priceStart.equals(((Pair) startOptions.get(i)).first)) {
                        break;
                    }
                }
            }
            if (i >= startOptions.size())
                i = 0;
            // A stored price that matches the first option, or matches no option, adds nothing to
            // the count.
            notUsedParamCount += i == 0 ? 0 : 1;
            spPriceStart = createSpinnerSelected(ResourceIds.priceStartSelector, startOptions, i);
        } else {
            spPriceStart = createSpinnerDefault(ResourceIds.priceStartSelector, startOptions);
        }

        // 価格終了 OR なし
        ArrayList<Pair> endOptions = loadOptions(LayoutIds.priceEndOptions);
        Spinner spPriceEnd;
        if (searchParams.containsKey(SEARCH_KEY_PRICE_END)) {
            String priceEnd = (String) searchParams.get(SEARCH_KEY_PRICE_END);
            int i = 0;
            if (priceEnd != null) {
                int size = endOptions.size();
                i = 0;
                while (i < size) {
                    if (priceEnd.equals(((Pair) endOptions.get(i)).first)) {
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (i >= endOptions.size())
                i = 0;
            // Counted the same way as the start price.
            notUsedParamCount += i == 0 ? 0 : 1;
            spPriceEnd = createSpinnerSelected(ResourceIds.priceEndSelector, endOptions, i);
        } else {
            spPriceEnd = createSpinnerDefault(ResourceIds.priceEndSelector, endOptions);
        }

        // リストの条件を設定（開始を変えたら終了を変える）
        spPriceStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                // 開始価格が下限
                Pair option = (Pair) parent.getItemAtPosition(position);
                // An empty start value means no lower bound and counts as 0.
                int price = ((String)option.first).isEmpty() ? 0 : Integer.parseInt((String) option.first);
                // 終了リストを作成
                ArrayList<Pair> curOptions = new ArrayList<>();
                for (Pair curOption : endOptions) {
                    int curVal = ((String)curOption.first).isEmpty()
                            ? Integer.MAX_VALUE : Integer.parseInt((String) curOption.first);
                    // End options must lie strictly above the start. An empty end value counts as
                    // Integer.MAX_VALUE, so the open-ended option always stays: with start 3000,
                    // ends 1000 and 3000 are dropped while 5000 and the empty option remain.
                    if (curVal > price) {
                        curOptions.add(curOption);
                    }
                }
                // 終了リストを変更(逐一更新しないようにする)
                if (spPriceEnd.getAdapter().getCount() != curOptions.size()) {
                    int i = 0;
                    String selectedTag = getSpinnerValue(ResourceIds.priceEndSelector);
                    int size = curOptions.size();
                    while (i < size) {
                        if (selectedTag.equals(curOptions.get(i).first)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (i >= size)
                        i = 0;
                    createSpinnerSelected(ResourceIds.priceEndSelector, curOptions, i);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // リストの条件を設定（終了を変えたら開始を変える）
        spPriceEnd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id
            ) {
                // 終了価格が上限
                Pair option = (Pair) parent.getItemAtPosition(position);
                // An empty end value means no upper bound and counts as Integer.MAX_VALUE; start
                // options with an empty value count as 0 and so always stay.
                int price = ((String) option.first).isEmpty()
                        ? Integer.MAX_VALUE
                        : Integer.parseInt((String) option.first);
                // 開始リストを作成
                ArrayList<Pair> curOptions = new ArrayList<>();
                for (Pair curOption : startOptions) {
                    int curVal;
                    if (((String) curOption.first).isEmpty()) {
                        curVal = 0;
                    } else {
                        curVal = Integer.parseInt((String) curOption.first);
                    }
                    // A start equal to the end is dropped: with end 5000, start 5000 is removed
                    // while 3000 stays.
                    if (curVal < price) {
                        curOptions.add(curOption);
                    }
                }
                // 開始リストを変更(逐一更新しないようにする)
                if (spPriceStart.getAdapter().getCount() != curOptions.size()) {
                    int i = 0;
                    String selectedTag = getSpinnerValue(ResourceIds.priceStartSelector);
                    int size = curOptions.size();
                    while (i < size) {
                        if (selectedTag.equals(curOptions.get(i).first)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (i >= size)
                        i = 0;
                    createSpinnerSelected(ResourceIds.priceStartSelector, curOptions, i);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // SALE種別
        if (!searchParams.containsKey(SEARCH_KEY_NOT_OUTLET)
                && !searchParams.containsKey(SEARCH_KEY_USUAL)
                && !searchParams.containsKey(SEARCH_KEY_SALE)
                && !searchParams.containsKey(SEARCH_KEY_OUTLET)
                && !searchParams.containsKey(SEARCH_KEY_TOP_VIEW_ALL)) {
            // OR なし
            createSpinnerDefault(ResourceIds.saleTypeSelector, loadOptions(LayoutIds.saleTypeOptions));
        } else {
            // Any stored sale-type key counts as a changed setting, even one that maps to position
            // 0. getTopViewAllIndex turns the stored keys into the spinner position.
            notUsedParamCount++;
            int i = getTopViewAllIndex();
            createSpinnerSelected(ResourceIds.saleTypeSelector, loadOptions(LayoutIds.saleTypeOptions), i);
        }

        // 割引率 OR なし
        ArrayList options = loadOptions(LayoutIds.discountRateOptions);
        if (searchParams.containsKey(SEARCH_KEY_DISCOUNT_RATE_START)) {
            String discountStart = (String) searchParams.get(SEARCH_KEY_DISCOUNT_RATE_START);
            int i = 0;
            if (discountStart != null) {
                for (int size = options.size(); i < size; i++) {
                    if (discountStart.equals(((Pair) options.get(i)).first)) {
                        break;
                    }
                }
            }
            if (i >= options.size())
                i = 0;
            // Counted only when the stored rate matches an option other than the first.
            notUsedParamCount += i == 0 ? 0 : 1;
            createSpinnerSelected(ResourceIds.discountRateSelector, options, i);
        } else {
            createSpinnerDefault(ResourceIds.discountRateSelector, options);
        }

        // カラー
        List<String> backgrounds = new ArrayList<>();
        for (String searchKey : searchParams.keySet()) {
            // The pattern is anchored, so vcbgs[3] matches while vcbgs or vcbgs[x] do not. HashMap
            // key order is unspecified, so the restored colors need not keep the order they were
            // saved in.
            if (searchKey.matches("^" + SEARCH_KEY_VCBGS + "$")) {
                backgrounds.add((String) searchParams.get(searchKey));
            }
        }
        List<CategoryCatalog.ColorEntry> selectedColors = new ArrayList<>();
        for (String vcbg : backgrounds) {
            // Each stored background code is looked up in the catalog, and the results become the
            // colors layout's selection.
            CategoryCatalog.ColorEntry color = CategoryCatalog.getInstance().findColorByVcbg(vcbg);
            selectedColors.add(color);
        }
        SearchColorsLayout layoutColor = rootView.findViewById(ResourceIds.colorsLayout);
        layoutColor.setSelectedColors(selectedColors);

        // 取寄 OR なし
        options = loadOptions(LayoutIds.inStockOptions);
        if (searchParams.containsKey(SEARCH_KEY_IN_STOCK)) {
            String inStock = (String) searchParams.get(SEARCH_KEY_IN_STOCK);
            // 初期値は ON
            boolean isInStock = inStock == null || inStock.equals("1");
            notUsedParamCount += isInStock ? 0 : 1;
            createSpinnerSelected(ResourceIds.inStockSelector, options, isInStock ? 1 : 0);
        } else {
            // With no stored value, position 1, the ON default, is selected, the same position
            // resetSpinner restores.
            createSpinnerSelected(ResourceIds.inStockSelector, options, 1);
        }

        // 表示順 OR なし
        options = loadOptions(LayoutIds.sortOptions);
        if (searchParams.containsKey(SEARCH_KEY_SORT)) {
            String sort = (String) searchParams.get(SEARCH_KEY_SORT);
            int i = 0;
            if (sort != null)
                for (int size = options.size(); i < size; i++) {
                    if (sort.equals(((Pair) options.get(i)).first))
                        break;
                }
            if (i >= options.size())
                i = 0;
            // Sort counts as changed only when it is not the first option.
            notUsedParamCount += i != 0 ? 1 : 0;
            createSpinnerSelected(ResourceIds.sortSelector, options, i);
        } else {
            createSpinnerDefault(ResourceIds.sortSelector, options);
        }

        // 詳細エリアの高さを記録
        ScrollView scrollView = rootView.findViewById(ResourceIds.detailScrollView);
        LinearLayout dropdownLayout = rootView.findViewById(ResourceIds.detailLayout);
        LinearLayout dropdownControlLayout = rootView.findViewById(ResourceIds.detailToggle);
        ImageView imgArrow = rootView.findViewById(ResourceIds.detailArrow);
        LinearLayout dropdownInsideLayout = rootView.findViewById(ResourceIds.detailInsideLayout);
        View viewForceMove = rootView.findViewById(ResourceIds.forceMoveView);
        LinearLayout layoutForce = rootView.findViewById(ResourceIds.forceLayout);
        View cardChange = rootView.findViewById(ResourceIds.cardChange);
        // makeMeasureSpec(0, 0) gives an unspecified spec, so the layout reports its full natural
        // height even while it is hidden.
        dropdownInsideLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0)
        );
        // Measured only while still at the starting value, so later resumes keep the first
        // measured height.
        if (dropdownHeight <= 1) {
            dropdownHeight = dropdownInsideLayout.getMeasuredHeight();
        }

        // 開閉ボタン
        int[] locationScrollView = new int[2];
        // These window positions are taken now and stored in the listener, so later layout shifts
        // do not update them.
        scrollView.getLocationInWindow(locationScrollView);
        int scrollBarY = locationScrollView[1]; // スクロールビューのY座標
        int[] locationQR = new int[2];
        findActivityView(ResourceIds.qrCodeArea).getLocationInWindow(locationQR);
        int qrY = locationQR[1]; // QRコードのY座標
        // The handler runs on the main looper because it drives view changes.
        ExpandHandler expandHandler = new ExpandHandler(Looper.getMainLooper());
        dropdownControlLayout.setOnClickListener(
                new ItemClickListener(
                        SearchFragment.this,
                        expandHandler,
                        dropdownInsideLayout,
                        imgArrow,
                        dropdownLayout,
                        qrY,
                        scrollBarY,
                        layoutForce,
                        scrollView,
                        cardChange,
                        viewForceMove
                )
        );

        // Opens the detail area when any restored setting differs from its default so it is
        // visible; otherwise it starts closed with the closed arrow.
        if (notUsedParamCount != 0) {
            imgArrow.setImageResource(IdRes.arrowOpened);
            dropdownInsideLayout.setVisibility(View.VISIBLE);
        } else {
            imgArrow.setImageResource(IdRes.arrowClosed);
            dropdownInsideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the default position without animation: 1 for the in-stock spinner, where its ON
     * option sits, and 0 for every other spinner. The adapter is kept, so a price list narrowed by
     * the other price spinner stays narrowed.
     */
    private void resetSpinner(int selectorId) {
        View include = rootView.findViewById(selectorId);
        Spinner sp = include.findViewById(ResourceIds.spinner);
        if (selectorId == ResourceIds.inStockSelector) {
            sp.setSelection(1, false);
        } else {
            sp.setSelection(0, false);
        }
    }

    private void clearColors() {
        SearchColorsLayout layoutColor = rootView.findViewById(ResourceIds.colorsLayout);
        layoutColor.setSelectedColors(new ArrayList<>());
    }

    /**
     * The typed array lists string-array resources, and each yields a Pair of element 0 as value
     * and element 1 as label. Entries that are not resource references return -1 and are skipped.
     * The array is recycled in finally even if a lookup throws.
     */
    private ArrayList loadOptions(int layoutArray) {
        Resources resources = getResources();
        ArrayList options = new ArrayList();
        TypedArray resourceIds = resources.obtainTypedArray(layoutArray);
        try {
            int max = resourceIds.length();
            for (int i = 0; i < max; i++) {
                int id = resourceIds.getResourceId(i, -1);
                if (id != -1) {
                    String[] optionArray = resources.getStringArray(id);
                    options.add(new Pair<>(optionArray[0], optionArray[1]));
                }
            }
        } finally {
            resourceIds.recycle();
        }
        return options;
    }

    /**
     * Maps the stored keys to a sale-type position, checked in a fixed order: not_outlet 0, usual
     * 1, sale 2, outlet 3. Without those keys, top_view_all decides: newarrival or ranking give 1,
     * sale gives 2, and any other, empty or null value gives 0.
     */
    private int getTopViewAllIndex() {
        if (searchParams.containsKey(SEARCH_KEY_NOT_OUTLET)) {
            return 0;
        }
        if (searchParams.containsKey(SEARCH_KEY_USUAL)) {
            return 1;
        }
        if (searchParams.containsKey(SEARCH_KEY_SALE)) {
            return 2;
        }
        if (searchParams.containsKey(SEARCH_KEY_OUTLET)) {
            return 3;
        }

        String topViewAll = (String) searchParams.get(SEARCH_KEY_TOP_VIEW_ALL);
        if (topViewAll == null || topViewAll.isEmpty()) {
            return 0;
        }

        // TOPVIEW 検索
        switch (topViewAll) {
            case "newarrival":
            case "ranking":
                return 1;
            case "sale":
                return 2;
            case "preorder":
            case "review":
            case "rearrival":
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns the value half of the selected Pair, or an empty string when the include holds no
     * Spinner or nothing is selected. Callers treat the empty string as not set.
     */
    private String getSpinnerValue(int selectorId) {
        View include = rootView.findViewById(selectorId);
        View spinnerAsView = include.findViewById(ResourceIds.spinner);
        if (!(spinnerAsView instanceof Spinner)) {
            return "";
        }
        Spinner sp = (Spinner) spinnerAsView;
        Pair option = (Pair) sp.getSelectedItem();
        if (option == null) {
            return "";
        }
        return (String) option.first;
    }

    /**
     * Builds a new map from the current controls, copies it into the field so onResume can restore
     * it, and sends the history request whose success callback opens the product list. The local
     * map shadows the field, so the old values are read through this.searchParams.
     */
    private void search() {
        Map searchParams = new HashMap<String, String>();

        // フリーワード
        SearchFreeWordTextView freeWordTextView = rootView.findViewById(ResourceIds.freeWordText);
        String freeWord = freeWordTextView.getText().toString();
        if (!freeWord.isEmpty()) {
            searchParams.put(SEARCH_KEY_FREE_WORDS, freeWord);

            // 最近使用したフリーワードを追加
            List curList = new ArrayList();
            // The new word goes first, then older words not already present, up to five in all:
            // with history b, a, c, d, e, f and new word a, the result is a, b, c, d, e.
            curList.add(freeWord);
            for (String cur : freeWordHistory) {
                if (curList.size() >= 5)
                    break;
                if (!curList.contains(cur))
                    curList.add(cur);
            }
            freeWordHistory = curList;
        }

        // ブランド
        String brand = getSpinnerValue(ResourceIds.brandSelector);
        if (!brand.isEmpty())
            searchParams.put(SEARCH_KEY_BRANDS_FIRST, brand);

        // カテゴリ
        String category = getSpinnerValue(ResourceIds.subCategorySelector);
        if (!category.isEmpty()) {
            searchParams.put(SEARCH_KEY_SUB_CATEGORY, category);
        } else {
            category = getSpinnerValue(ResourceIds.categorySelector);
            if (!category.isEmpty())
                searchParams.put(SEARCH_KEY_CATEGORY, category);
        }

        // 価格開始 / 終了
        String start = getSpinnerValue(ResourceIds.priceStartSelector);
        if (!start.isEmpty()) {
            searchParams.put(SEARCH_KEY_PRICE_START, start);
        }
        String end = getSpinnerValue(ResourceIds.priceEndSelector);
        if (!end.isEmpty()) {
            searchParams.put(SEARCH_KEY_PRICE_END, end);
        }

        String topViewAll = getSpinnerValue(ResourceIds.saleTypeSelector);
        // The sale-type value is parsed as a number. Values 0 to 3 each add one flag key set to
        // "1", and any other number adds none.
        switch (Integer.parseInt(topViewAll)) {
            case 0: // Not OUTLET
                searchParams.put(SEARCH_KEY_NOT_OUTLET, "1");
                break;
            case 1: // USUAL
                searchParams.put(SEARCH_KEY_USUAL, "1");
                break;
            case 2: // SALE
                searchParams.put(SEARCH_KEY_SALE, "1");
                break;
            case 3: // OUTLET
                searchParams.put(SEARCH_KEY_OUTLET, "1");
                break;
            default:
                break;
        }

        // 割引率開始
        highlighted = searchParams.containsKey(SEARCH_KEY_OUTLET);
        String discountStart = getSpinnerValue(ResourceIds.discountRateSelector);
        if (!discountStart.isEmpty()) {
            searchParams.put(SEARCH_KEY_DISCOUNT_RATE_START, discountStart);
        }

        // お取り寄せを含む（デフォルトは ON）
        String inStock = getSpinnerValue(ResourceIds.inStockSelector);
        // In-stock is always sent: "1" for ON or an empty value, the empty string for OFF,
        // matching how onResume reads it back.
        if (inStock.isEmpty() || inStock.equals("1")) {
            searchParams.put(SEARCH_KEY_IN_STOCK, "1");
        } else {
            searchParams.put(SEARCH_KEY_IN_STOCK, "");
        }

        // カラー
        SearchColorsLayout layoutColor = rootView.findViewById(ResourceIds.colorsLayout);
        List<CategoryCatalog.ColorEntry> selectedColors = layoutColor.getSelectedColors();
        // Colors are stored under numbered keys from vcbgs[0] upward, the form onResume matches
        // with its pattern. Locale.US keeps the digits ASCII.
        for (int i = 0; i < selectedColors.size(); i++) {
            searchParams.put(
                    String.format(Locale.US, "vcbgs[%d]", i),
                    selectedColors.get(i).backgroundCode
            );
        }

        // 表示順
        String sort = getSpinnerValue(ResourceIds.sortSelector);
        if (!sort.isEmpty()) {
            searchParams.put(SEARCH_KEY_SORT, sort);
        }

        // bnri_id の引き継ぎ
        if (this.searchParams.containsKey(SEARCH_KEY_BNRI_ID)) {
            searchParams.put(SEARCH_KEY_BNRI_ID, this.searchParams.get(SEARCH_KEY_BNRI_ID));
        }

        // The field is cleared and refilled rather than replaced, so the same map object holds the
        // new values.
        this.searchParams.clear();
        this.searchParams.putAll(searchParams);

        // 最近使用したフリーワードにセット
        ShopApi.setProductSearchHistory(new ShopApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseBody) {

                try {
                    // AppsFlyer計測
                    Map<String, Object> eventValues = new HashMap<String, Object>() {{
                        // An analytics event is sent first, with the free word included only when
                        // one was typed.
                        put("af_content_type", "search");
                    }};
                    if (freeWord.length() > 0) {
                        eventValues.put("af_search_string", freeWord);
                    }
                    trackEvent("af_search", eventValues);
                    // アクティビティを取得
                    MainActivity activity = getMainActivity();
                    // The fragment may no longer be attached when the response arrives, and then
                    // nothing is shown.
                    if (activity == null) {
                        return;
                    }

                    // A selected banner wins: the list is built from it and its page link together
                    // with the new parameters; otherwise from the map alone.
                    if (SearchFragment.this.selectedSearch != null) {
                        activity.showProductList(
                                LoadEvent.fromBanner(
                                        SearchFragment.this.selectedSearch,
                                        SearchFragment.this.selectedSearchType, searchParams
                                )
                        );
                    } else {
                        activity.showProductList(
                                LoadEvent.fromMap(searchParams, "検索結果")
                        );
                    }

                } catch(Exception e) {
                    // Any exception while tracking or navigating shows a dialog, using the
                    // unknown-error text when the message is null or empty.
                    String errorMessage = e.getMessage();
                    if (errorMessage == null || errorMessage.length() == 0) {
                        errorMessage = getStringResource(StringRes.unknownError);
                    }
                    createAlertDialog(getStringResource(StringRes.errorTitle), errorMessage);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                createAlertDialog(
                        getStringResource(StringRes.errorTitle),
                        getStringResource(StringRes.searchFailed)
                );
            }
        });
    }

    /**
     * Same as createSpinnerSelected with position 0.
     */
    private Spinner createSpinnerDefault(int layoutId, ArrayList optionList) {
        return createSpinnerSelected(layoutId, optionList, 0);
    }

    private Spinner createSpinnerSelected(
            int layoutId, ArrayList optionList, int row
    ) {
        // A new adapter replaces the old one on each call, while listeners already set on the
        // Spinner stay attached. The selection is set without animation.
        PairSpinnerAdapter adapter = new PairSpinnerAdapter(rootView.getContext(), optionList);
        View include = rootView.findViewById(layoutId);
        Spinner sp = include.findViewById(ResourceIds.spinner);
        sp.setAdapter(adapter);
        sp.setSelection(row, false);
        sp.setFocusable(false);
        // Only the brand spinner gets this listener. Choosing the brand code CODE_MK120 forces the
        // sale-type spinner to position 3 and disables it; any other brand enables it again and
        // leaves its position as is.
        if (layoutId == ResourceIds.brandSelector) {
            // ブランドが選択されたらSALE種別に影響
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id
                ) {
                    Object rootObject = parent.getSelectedItem();
                    if (!(rootObject instanceof Pair)) {
                        return;
                    }
                    Object selectedObject = ((Pair) rootObject).first;
                    if (!(selectedObject instanceof String)) {
                        return;
                    }
                    String selected = (String) selectedObject;
                    // SALE種別の参照
                    LinearLayout dropdownControlLayout = rootView.findViewById(ResourceIds.saleTypeSelector);
                    if (dropdownControlLayout == null) {
                        return;
                    }
                    Spinner dropdownSpinner = dropdownControlLayout.findViewById(ResourceIds.spinner);
                    if (dropdownSpinner == null) {
                        return;
                    }
                    if (selected.equals(BrandRegistry.CODE_MK120)) {
                        dropdownSpinner.setSelection(3);
                        dropdownSpinner.setEnabled(false);
                    } else {
                        dropdownSpinner.setEnabled(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        return sp;
    }

    /**
     * Toggles the detail area, ignoring taps while an animation runs. Closing measures the whole
     * detail layout and chooses how far to scroll during the collapse; opening computes how far
     * the card must move for the expanded area. Both hand dropdownHeight to ExpandHandler with a
     * flag for the direction.
     */
    void placeDropdown(
            ExpandHandler expandHandler, // ハンドラ
            LinearLayout dropdownLayout, // 詳細エリア
            ImageView imgArrow, // 開閉ボタン
            LinearLayout dropdownInsideLayout, // 詳細エリアの表示・非表示
            int qrY, // QRコードのY座標
            int scrollBarY, // スクロールビューのY座標
            LinearLayout forceLayout,
            ScrollView scrollView,
            View cardChange,
            View viewForceMove
    ) {
        if (expandHandler.isAnimating())
            return;
        if (dropdownInsideLayout.getVisibility() == View.VISIBLE) {
            // 可視範囲を取得（ビューのサイズを計算）
            imgArrow.setImageResource(IdRes.arrowClosed);
            dropdownLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0)
            );
            int layoutHeight = dropdownLayout.getMeasuredHeight();
            // scrollY is the distance between the QR area and the top of the scroll view.
            int scrollY = qrY - scrollBarY;
            float endMoveHeight = 0;

            // When that distance exceeds the layout height without the detail area, no scroll is
            // needed.
            if (scrollY > layoutHeight - dropdownHeight) {
                // 移動量なし
                endMoveHeight = 0;
            } else {
                // スクロールの移動量を取得
                int[] forceLayPos = new int[2];
                dropdownInsideLayout.getLocationInWindow(forceLayPos);
                int layoutY = forceLayPos[1];
                int cardTop = forceLayout.getHeight();
                // When the card's height is less than the distance from the detail area to the QR
                // area, the move is computed from the heights; otherwise the current scroll offset
                // is used.
                if (cardTop < (qrY - layoutY)) {
                    // window全体を移動する余地はある
                    endMoveHeight = layoutHeight - dropdownHeight
                            - scrollY - findActivityView(ResourceIds.qrCodeArea).getHeight();
                }
                else {
                    // カードの下部には余地がない
                    endMoveHeight = scrollView.getScrollY();
                }
            }

            expandHandler.startTransition(
                    dropdownInsideLayout, dropdownHeight,
                    scrollView, endMoveHeight, cardChange, viewForceMove, false
            );
        } else {
            imgArrow.setImageResource(IdRes.arrowOpened);
            int forceMoveY = 0;
            // カードが固定される座標
            int[] locationCard = new int[2];
            forceLayout.getLocationInWindow(locationCard);
            int cardForceY = locationCard[1] + forceLayout.getHeight();
            // With dropdownHeight 600, qrY 1500 and a card bottom at 1200, the move is 600 - 300 =
            // 300; with the card bottom at 800 it is -100.
            forceMoveY = dropdownHeight - (  qrY - cardForceY );

            expandHandler.startTransition(
                    dropdownInsideLayout, dropdownHeight,
                    scrollView, forceMoveY, cardChange, viewForceMove, true
            );
        }
    }

    private void onSearchClick(View v) {
        search();
    }

    /**
     * Converts each entry to a Pair of key and value in the map's iteration order; with a
     * LinkedHashMap, the all-option put first stays at position 0.
     */
    private ArrayList mapToOptions(Map map) {
        ArrayList options = new ArrayList();
        for (Object entrie : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entrie;
            options.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return options;
    }

    /**
     * Forwards taps on the detail toggle to placeDropdown. The QR and scroll view Y positions are
     * fixed when the listener is built in onResume.
     */
    static class ItemClickListener implements View.OnClickListener {

        /**
         * Holds the views and positions captured in onResume; each resume sets a new listener on
         * the toggle, replacing the old one.
         */
        SearchFragment fragment;
        ExpandHandler expandHandler;
        private LinearLayout dropdownInsideLayout;
        ImageView imgArrow;
        LinearLayout dropdownLayout;
        int qrCodeY;
        int scrollBarY;
        LinearLayout forceLayout;
        ScrollView scrollView;
        View cardChange;
        View viewForceMove;

        ItemClickListener(
                SearchFragment fragment,
                ExpandHandler expandHandler,
                LinearLayout dropdownInsideLayout,
                ImageView imgArrow,
                LinearLayout dropdownLayout,
                int qrCodeY,
                int scrollBarY,
                LinearLayout forceLayout,
                ScrollView scrollView,
                View cardChange,
                View viewForceMove
        ) {
            this.fragment = fragment;
            this.expandHandler = expandHandler;
            this.dropdownInsideLayout = dropdownInsideLayout;
            this.imgArrow = imgArrow;
            this.dropdownLayout = dropdownLayout;
            this.qrCodeY = qrCodeY;
            this.scrollBarY = scrollBarY;
            this.forceLayout = forceLayout;
            this.scrollView = scrollView;
            this.cardChange = cardChange;
            this.viewForceMove = viewForceMove;
        }

        @Override
        public void onClick(View v) {
            fragment.placeDropdown(
                    expandHandler,
                    dropdownLayout, imgArrow, dropdownInsideLayout,
                    qrCodeY, scrollBarY, forceLayout, scrollView, cardChange, viewForceMove
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The soft keyboard is hidden whenever the fragment stops.
        listener.hideKeyboard();
    }

}
