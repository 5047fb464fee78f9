/*
 * One abstract method, showInterstitial, left for each subclass to implement.
 */
package androidx.webkit;

/**
 * The base of androidx.webkit.d.b_2: a safe browsing response that can show an interstitial.
 */
public abstract class a {
    public abstract void showInterstitial(boolean showInterstitial);
}
