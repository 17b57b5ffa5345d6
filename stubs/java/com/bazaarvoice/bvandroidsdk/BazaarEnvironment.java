package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.BazaarEnvironment (the Bazaarvoice SDK is not served
 * here): which review service the SDK talks to.
 */
public enum BazaarEnvironment {
    STAGING,
    PRODUCTION
}
