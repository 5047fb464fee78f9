// Stand-in for the Mapbox navigation core's RouteStepProgress (not served).
package f.i.h.a.h.a;

public class d_2 {
    private final int stepIndex;
    private final float distanceRemaining;

    public d_2(int stepIndex, float distanceRemaining) {
        this.stepIndex = stepIndex;
        this.distanceRemaining = distanceRemaining;
    }

    /** distanceRemaining, metres to the step's end */
    public float a() {
        return distanceRemaining;
    }

    /** stepIndex */
    public int e() {
        return stepIndex;
    }
}
