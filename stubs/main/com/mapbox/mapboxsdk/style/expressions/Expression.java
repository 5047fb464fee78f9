// Stand-in for the Mapbox Maps SDK's style Expression (needs the native renderer, which cannot run here): an operator and its arguments.
package com.mapbox.mapboxsdk.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** An input and the output at it. */
    public static class Stop {
        public final Object input;
        public final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    /** An ARGB int as rgba */
    public static Expression color(int color) {
        return new Expression("rgba", (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, ((color >>> 24) & 0xff) / 255.0);
    }

    public static Expression interpolate(Expression interpolation, Expression input, Stop... stops) {
        List<Object> arguments = new ArrayList<>();
        arguments.add(interpolation);
        arguments.add(input);
        for (Stop stop : stops) {
            arguments.add(stop.input);
            arguments.add(stop.output);
        }
        return new Expression("interpolate", arguments.toArray());
    }

    public static Expression lineProgress() {
        return new Expression("line-progress");
    }

    public static Expression linear() {
        return new Expression("linear");
    }

    /** The expression as the style JSON array. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Object argument : arguments) {
            array.add(argument instanceof Expression ? ((Expression) argument).toArray() : argument);
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints strings without quotes, for example [line-progress], so the
        // text differs from the SDK's toString, which quotes them as in style JSON.
        return Arrays.deepToString(toArray());
    }
}
