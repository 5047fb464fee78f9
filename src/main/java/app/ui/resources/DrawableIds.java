/*
 * Gives two drawable resource IDs public constant names.
 */
package app.ui.resources;

public final class DrawableIds {
    public static final int drawableFirst = R.drawable.custom_background_blur;
    public static final int drawableSecond = R.drawable.custom_background_card;
}
