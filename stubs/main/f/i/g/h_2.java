// Stand-in for resource ids of the Mapbox SDK's R (not served): the location puck's drawable.
package f.i.g;

public final class h_2 {
    public static final int a = 0x7f150001;
}
