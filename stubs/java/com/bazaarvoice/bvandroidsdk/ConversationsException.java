package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.ConversationsException: a failed review call.
 */
public class ConversationsException extends Exception {
    public ConversationsException(String message) {
        super(message);
    }

    public ConversationsException(String message, Throwable cause) {
        super(message, cause);
    }
}
