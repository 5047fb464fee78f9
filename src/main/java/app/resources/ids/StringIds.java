/*
 * Holds three string resource IDs as public int constants.
 */
package app.resources.ids;

public final class StringIds {
    public static final int stringFirst = R.string.application_identity_key;
    public static final int stringSecond = R.string.application_label_key;
    public static final int stringThird = R.string.fb_login_protocol_scheme;
}
