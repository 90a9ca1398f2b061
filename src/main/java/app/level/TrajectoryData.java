/*
 * Holds the name of one map layer that buildTrajectories turns into a TrajectoryPreview.
 */
package app.level;

import app.traffic.TrajectoryPreview;

public class TrajectoryData {

    private String roadMapLayerName;
    private String tag = TrajectoryPreview.class.getSimpleName();

    public String getRoadMapLayerName() {
        return roadMapLayerName;
    }

    public void setRoadMapLayerName(String roadMapLayerName) {
        this.roadMapLayerName = roadMapLayerName;
    }
}
