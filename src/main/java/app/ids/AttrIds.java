/*
 * Holds a fixed public array of four integer ids; the array contents stay mutable.
 */
package app.ids;

public final class AttrIds {
  public static final int[] ids = {
    0x7f010000,
    0x7f010001,
    0x7f010002,
    0x7f010003
  };
}
