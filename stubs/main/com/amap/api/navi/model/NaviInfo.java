// Stand-in for the AMap navigation SDK's NaviInfo (not served): where guidance stands on the route.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int curStep;
    private final int iconType;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final String currentRoadName;
    private final String nextRoadName;

    public NaviInfo(int curStep, int iconType, int curStepRetainDistance, int pathRetainDistance,
                    int pathRetainTime, String currentRoadName, String nextRoadName) {
        this.curStep = curStep;
        this.iconType = iconType;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getIconType() {
        return iconType;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }
}
