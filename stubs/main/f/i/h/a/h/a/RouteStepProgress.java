// Stand-in for the Mapbox navigation core's RouteStepProgress (not served).
package f.i.h.a.h.a;

public class RouteStepProgress {
    private final int stepIndex;
    private final float distanceRemaining;

    public RouteStepProgress(int stepIndex, float distanceRemaining) {
        this.stepIndex = stepIndex;
        this.distanceRemaining = distanceRemaining;
    }

    /** Metres to the step's end */
    public float distanceRemaining() {
        return distanceRemaining;
    }

    public int stepIndex() {
        return stepIndex;
    }
}
