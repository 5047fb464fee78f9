// Stand-in for view ids of the Mapbox navigation UI's R (not served): its summary panel and its sound/feedback panel.
package f.i.g;

public final class f_2 {
    public static final int P = 0x7f160001;
    public static final int r0 = 0x7f160002;
}
