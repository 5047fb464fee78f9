/*
 * Gives two dimension resource IDs public constant names.
 */
package app.resources.ids;

public final class DimenIds {
    public static final int dimenFirst = R.dimen.border_radius_default;
    public static final int dimenSecond = R.dimen.border_width_default;
}
