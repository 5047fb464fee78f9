/*
 * Holds three color resource IDs as public int constants.
 */
package app.resources.ids;

public final class ScreenIds {
    public static final int screenIdFirst = R.color.container_root_default;
    public static final int screenIdSecond = R.color.container_stub_enhanced;
    public static final int screenIdThird = R.color.container_stub_vehicle;
}
