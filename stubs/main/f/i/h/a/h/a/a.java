// Stand-in for the Mapbox navigation core's RouteLegProgress (not served).
package f.i.h.a.h.a;

public class a {
    private final d_2 currentStepProgress;

    public a(d_2 currentStepProgress) {
        this.currentStepProgress = currentStepProgress;
    }

    /** currentStepProgress */
    public d_2 a() {
        return currentStepProgress;
    }
}
