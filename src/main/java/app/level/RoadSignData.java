/*
 * Mutable holder for one road sign read from level JSON. It keeps the map object name that locates
 * the sign, plus its type, rotation and two flip flags, each stored and returned as given.
 */
package app.level;

public class RoadSignData {

    /**
     * Name of an object in the road_signs map layer.
     */
    private String mapObjectName;
    private  int signsType;
    private float rotate;
    private boolean flipX;
    private boolean flipY;

    public String getMapObjectName() {
        return mapObjectName;
    }

    public float getRotate() {
        return rotate;
    }

    public int getSignsType() {
        return signsType;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setMapObjectName(String mapObjectName) {
        this.mapObjectName = mapObjectName;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setSignsType(int signsType) {
        this.signsType = signsType;
    }
}
