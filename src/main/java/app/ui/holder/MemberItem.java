/*
 * Row model for the member row. It holds the member data and a listener for member clicks and
 * login requests, which the adapter fills with calls forwarded to its MyPageListener.
 */
package app.ui.holder;

import app.product.ItemDetail;

class MemberItem extends MyPageItem {

    private final MemberListener listener;
    private final ItemDetail memberData;

    public interface MemberListener {
        void onMemberClicked();

        void onLoginRequired();
    }

    MemberItem(MemberListener listener, ItemDetail data) {
        this.listener = listener;
        this.memberData = data;
    }

    @Override
    ViewType getViewType() {
        return ViewType.MEMBER;
    }

    public MemberListener getListener() {
        return listener;
    }

    public ItemDetail getMemberData() {
        return memberData;
    }
}
