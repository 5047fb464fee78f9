/*
 * Holds a single public integer id constant.
 */
package app.plugin;

public final class NavigationIds {
  public static final int navigationId = 0x7f010023;
}
