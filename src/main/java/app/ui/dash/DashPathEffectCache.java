package app.ui.dash;

import android.graphics.DashPathEffect;

/** Keeps the last dash effect and only builds a new one when a parameter changes. **/
class DashPathEffectCache {
    private float intervalOn;
    private float intervalOff;
    private float phase;
    private DashPathEffect effect;

    DashPathEffect dashEffect(float intervalOn, float intervalOff, float phase) {
        // Fields start at 0, so a first call with all zeros returns null; NaN never matches,
        // forcing a rebuild.
        if (this.intervalOn != intervalOn || this.intervalOff != intervalOff || this.phase != phase) {
            this.intervalOn = intervalOn;
            this.intervalOff = intervalOff;
            this.phase = phase;
            float[] intervals = new float[]{intervalOn, intervalOff};
            effect = new DashPathEffect(intervals, phase);
        }
        return effect;
    }
}
