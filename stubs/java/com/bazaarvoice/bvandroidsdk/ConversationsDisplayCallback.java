package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.ConversationsDisplayCallback: receives a display
 * reply, on the main thread.
 */
public interface ConversationsDisplayCallback<T extends ConversationsResponse> {
    void onSuccess(T response);

    void onFailure(ConversationsException exception);
}
