// Stand-in for the Mapbox Maps SDK's style Expression (native renderer, not served): an operator and its arguments.
package com.mapbox.mapboxsdk.u.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a {
    private final String operator;
    private final Object[] arguments;

    public a(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** Stop: an input and the output at it. */
    public static class d_2 {
        public final Object input;
        public final Object output;

        public d_2(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    /** stop */
    public static d_2 B(Object input, Object output) {
        return new d_2(input, output);
    }

    /** color: an ARGB int as rgba */
    public static a b(int color) {
        return new a("rgba", (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, ((color >>> 24) & 0xff) / 255.0);
    }

    /** interpolate */
    public static a i(a interpolation, a input, d_2... stops) {
        List<Object> arguments = new ArrayList<>();
        arguments.add(interpolation);
        arguments.add(input);
        for (d_2 stop : stops) {
            arguments.add(stop.input);
            arguments.add(stop.output);
        }
        return new a("interpolate", arguments.toArray());
    }

    /** lineProgress */
    public static a l() {
        return new a("line-progress");
    }

    /** linear */
    public static a m() {
        return new a("linear");
    }

    /** The expression as the style JSON array. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Object argument : arguments) {
            array.add(argument instanceof a ? ((a) argument).toArray() : argument);
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        return Arrays.deepToString(toArray());
    }
}
