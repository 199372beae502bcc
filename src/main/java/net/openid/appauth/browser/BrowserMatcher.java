package net.openid.appauth.browser;

/**
 * Permits selection of a browser via {@link BrowserSelector#findBrowser}
 * according to browser characteristics.
 */
public interface BrowserMatcher {

    /**
     * Checks if the specified browser is considered a match by this matcher.
     */
    boolean matches(BrowserInfo browser);

}
