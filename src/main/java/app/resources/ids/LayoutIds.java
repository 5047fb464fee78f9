/*
 * Gives two layout resource IDs public constant names.
 */
package app.resources.ids;

public final class LayoutIds {
    public static final int layoutFirst = R.layout.container_root_profile;
    public static final int layoutSecond = R.layout.container_bottom_sheet;
}
