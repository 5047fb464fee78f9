// Stand-in for the Mapbox navigation core's RouteLegProgress (not served).
package f.i.h.a.h.a;

public class RouteLegProgress {
    private final int legIndex;
    private final RouteStepProgress currentStepProgress;

    public RouteLegProgress(int legIndex, RouteStepProgress currentStepProgress) {
        this.legIndex = legIndex;
        this.currentStepProgress = currentStepProgress;
    }

    public RouteStepProgress currentStepProgress() {
        return currentStepProgress;
    }

    public int legIndex() {
        return legIndex;
    }
}
