/*
 * Shows the user's notification requests of one type and lets them open or delete each.
 * onCreateView picks the title and empty-list text from the type, sets up the list with an empty
 * view and a footer, and asks ShopApi for the requests. onNoticesLoaded then builds MenuItem rows
 * into a NoticeAdapter or shows an error. Deleting goes from a confirm dialog to the spinner and
 * ShopApi.deletePushRequest. It then either removes the row from both the adapter and noticeList
 * or shows an alert. Both lists keep the same order, so a row position indexes noticeList.
 */
package app.mypage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ShopApi;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.product.MenuItem;
import app.product.Notice;

import com.dranolix.app.msrc.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseApiFragment {

    public static NoticeFragment newInstance(String noticeType) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString("noticeType", noticeType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses titles and messages and is sent with both ShopApi calls.
     */
    private String noticeType;
    /**
     * The raw list from the API, in the same order as the adapter rows; removeNotice deletes from
     * both together so positions stay aligned.
     */
    private List noticeList;

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            noticeType = args.getString("noticeType");
        }

        Integer emptyMessageId = null;
        String title = null;
        // Only "sale_start" and "reserve_start" set a title and empty text. Any other type leaves
        // both null, skips openUrl and passes a null page title.
        switch (noticeType) {
            case "sale_start":
                emptyMessageId = StringRes.saleStartEmpty;
                title = "お知らせ通知設定(販売開始)";
                break;
            case "reserve_start":
                emptyMessageId = StringRes.reserveStartEmpty;
                title = "お知らせ通知設定(予約開始)";
                break;
        }

        if (title != null)
            openUrl(title);

        listener.setPageTitle(getPageType(), title);

        View rootView = inflater.inflate(LayoutRes.noticeListFragment, container, false);

        findActivityView(ResourceIds.headerBar).setVisibility(View.VISIBLE);

        ListView listView = rootView.findViewById(ResourceIds.noticeList);

        View emptyView = rootView.findViewById(ResourceIds.emptyView);
        TextView emptyStringView = emptyView.findViewById(ResourceIds.emptyText);

        // With no message id the empty view keeps the text from its layout.
        if (emptyMessageId != null)
            emptyStringView.setText(emptyMessageId);

        listView.setEmptyView(emptyView);

        View footerView = inflater.inflate(LayoutRes.listFooter, null);
        // Added as not selectable, so taps on the footer do not reach onItemClick.
        listView.addFooterView(footerView, null, false);

        // The result can arrive after this method returns; listView is captured in the lambda so
        // the rows can be filled then.
        ShopApi.getUserPushRequest(noticeType, (result, list) -> onNoticesLoaded(listView, result, list));

        return rootView;
    }

    private void onNoticesLoaded(ListView listView, Boolean result, List list) {

        // Rows are built only when the call succeeded and returned a list. Otherwise an alert
        // shows the re-arrival message for type "rearrival" and the general message for every
        // other type.
        if (result && list != null) {
            showNotices(listView, list);
        } else {
            String message = noticeType.equals("rearrival") ? getStringResource(StringRes.rearrivalLoadError)
                                                            : getStringResource(StringRes.noticeLoadError);
            createAlertDialog(null, message);
        }
    }

    private void showNotices(ListView listView, List list) {

        this.noticeList = list;

        ArrayList<MenuItem> adapterList = new ArrayList<>();
        // Created before the loop because each row's delete listener captures it.
        NoticeAdapter adapter = new NoticeAdapter(this);

        for (int index = 0, len = list.size(); index < len; index++) {

            Notice notice = (Notice)list.get(index);

            String id = notice.getId();
            String date = notice.getDate();

            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(id);
            menuItem.setSubtitle(date);
            // For a name A, start F and end T this gives "A (F-T)", which NoticeAdapter shows as
            // the row's name line.
            menuItem.setImageUrl(String.format("%s (%s-%s)", notice.getName(), notice.getFromDate(), notice.getToDate()));
            // The date is stored twice: the subtitle serves as the match key and image tag, the
            // badge as the shown text.
            menuItem.setBadge(date);
            menuItem.setCaption(notice.getMessage());
            // The listener captures this notice's id, date and object, so the later delete knows
            // what to remove without looking up the row.
            menuItem.setOnClickListener( v -> onDeleteClick(id, date, adapter, notice, v) );

            adapterList.add(menuItem);
        }

        adapter.setItems(adapterList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener( (parent, view, position, id) -> onItemClick(parent, view, position, id) );
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opening a product needs MainActivity; under any other activity a tap does nothing.
        if (!(getActivity() instanceof MainActivity))
            return;

        MainActivity activity = (MainActivity)getActivity();
        // The position maps straight to noticeList because there is no header and the footer is
        // not selectable.
        Notice notice = (Notice)noticeList.get(position);
        activity.showProductDetailById(notice.getId());
    }

    private void onDeleteClick(String id, String date, NoticeAdapter adapter, Notice notice, View v) {
        createChoiceDialog("お知らせ通知設定", "お知らせ通知設定から消去します。よろしいですか？", (dialog, which) -> onDeleteConfirmed(id, date, adapter, notice, dialog, which), (dialog, which) -> onDialogCancel(dialog, which));
    }

    /**
     * Empty: cancelling the dialog leaves the list and the spinner untouched.
     */
    private static void onDialogCancel(DialogInterface dialog, int which)
    {
    }

    private void onDeleteConfirmed(String id, String date, NoticeAdapter adapter, Notice notice, DialogInterface dialog, int which) {
        // Both result paths end in hideSpinner: removeNotice on success and dismissOnCancel on
        // failure.
        showSpinner();
        confirmAction(noticeType, id, date,
                      () -> removeNotice(adapter, id, date, notice),
                      () -> dismissOnCancel(NoticeFragment.this));
    }

    private void confirmAction(String noticeType, String id, String date, Runnable removeNoticeRunnable, Runnable dismissOnCancelRunnable) {

        // The API takes id, date and type in that order, unlike this method's parameters.
        ShopApi.deletePushRequest(id, date, noticeType, (result) -> handleConfirmResult(noticeType, dismissOnCancelRunnable, removeNoticeRunnable, result));
    }

    private void handleConfirmResult(String noticeType, Runnable dismissOnCancel, Runnable removeNotice, Boolean result) {

        // On failure the error alert is shown and the cancel runnable closes the spinner; the row
        // stays in the list.
        if (!result) {
            String message = noticeType.equals("rearrival") ? getStringResource(StringRes.rearrivalDeleteError)
                                                            : getStringResource(StringRes.noticeDeleteError);
            createAlertDialog(getStringResource(StringRes.errorTitle), message);
            dismissOnCancel.run();
        } else {
            removeNotice.run();
        }
    }

    private static void dismissOnCancel(NoticeFragment noticeFragment) {
        noticeFragment.hideSpinner();
    }

    private void removeNotice(NoticeAdapter adapter, String id, String date, Notice notice) {
        // Removes the row from the adapter, which refreshes the list, and from noticeList, so row
        // positions keep matching for onItemClick.
        adapter.removeItem(id, date);
        noticeList.remove(notice);
        hideSpinner();
    }
    
}
