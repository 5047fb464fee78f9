// Stand-in for the Mapbox navigation core's RouteLegProgress (not served).
package f.i.h.a.h.a;

public class a {
    private final int legIndex;
    private final d_2 currentStepProgress;

    public a(int legIndex, d_2 currentStepProgress) {
        this.legIndex = legIndex;
        this.currentStepProgress = currentStepProgress;
    }

    /** currentStepProgress */
    public d_2 a() {
        return currentStepProgress;
    }

    /** legIndex */
    public int b() {
        return legIndex;
    }
}
