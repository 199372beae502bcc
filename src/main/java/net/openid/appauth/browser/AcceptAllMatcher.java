/*
 * A single shared BrowserMatcher that accepts every browser, so selection falls to Custom Tabs
 * support and query order.
 */
package net.openid.appauth.browser;

/**
 * Matches all browsers.
 */
public final class AcceptAllMatcher implements BrowserMatcher {

    public static final AcceptAllMatcher INSTANCE = new AcceptAllMatcher();

    private AcceptAllMatcher() {}

    @Override
    public boolean matches(BrowserInfo browser) {
        return true;
    }

}
