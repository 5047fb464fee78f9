/*
 * Names three integer layout ids as public constants.
 */
package app.plugin;

public final class LayoutIds {
  public static final int cyclingLayout = 0x7f0c001c;
  public static final int navigationLayout = 0x7f0c001e;
  public static final int searchLayout = 0x7f0c001f;
}
