/*
 * Mutable holder for one traffic light from level JSON, storing its map object name, light codes,
 * flashing flag and rotation as given.
 */
package app.level;

public class TrafficLightData {
    private String mapObjectName;
    private int[] lights;
    private boolean flashingYellow;
    private float rotate;

    public int[] getLights() {
        return lights;
    }

    public String getMapObjectName() {
        return mapObjectName;
    }

    public float getRotate() {
        return rotate;
    }

    public boolean isFlashingYellow() {
        return flashingYellow;
    }

    public void setFlashingYellow(boolean flashingYellow) {
        this.flashingYellow = flashingYellow;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getLights.
     */
    public void setLights(int[] lights) {
        this.lights = lights;
    }

    public void setMapObjectName(String mapObjectName) {
        this.mapObjectName = mapObjectName;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
