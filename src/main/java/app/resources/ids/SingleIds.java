/*
 * Exposes a single drawable resource ID as a public constant.
 */
package app.resources.ids;

public final class SingleIds {
    public static final int singleId = R.drawable.cyclingBottomContainer;
}
