/*
 * Mutable holder for one car's level settings. Each setter stores its value unchanged and each
 * getter returns it, with no validation, so an unset field keeps its Java default (0, false or
 * null).
 */
package app.level;

/**
 * класс для хранения данных об одной машине на уровне, все данные
 * берутся из json уровня
 */
public class CarData {

    /**
     * buildCars requires the carType and sequenceIndx keys and passes both values unchanged to the
     * TrafficVehicle constructor.
     */
    private int carType;
    private String followPathStr;
    private int sequenceIndx;
    /**
     * Set to 0 when buildCars finds no turnSignal key.
     */
    private int turnSignal;
    /**
     * buildCars sets both alarm flags to false when their keys are absent.
     */
    private boolean alarm;
    private boolean alarmSoundOn;
    private float initialAccel; // стартовое ускорение
    /**
     * Names of optional extra path layers; buildCars stores an empty string here when the matching
     * key is absent.
     */
    private String pathLayer1Name;
    private String pathLayer2Name;

    /**
     * Kept as text, unlike the int toSpeedValue. It stays null when never set, and buildCars
     * enables a speedometer only for a non-null value.
     */
    private String initSpeedValue;
    private int toSpeedValue;

    private String tag = CarData.class.getSimpleName();

    public int getCarType() {
        return carType;
    }

    public String getFollowPathStr() {
        return followPathStr;
    }

    public String getInitSpeedValue() {
        return initSpeedValue;
    }

    public float getInitialAccel() {
        return initialAccel;
    }

    public String getPathLayer1Name() {
        return pathLayer1Name;
    }

    public String getPathLayer2Name() {
        return pathLayer2Name;
    }

    public int getSequenceIndx() {
        return sequenceIndx;
    }

    public int getToSpeedValue() {
        return toSpeedValue;
    }

    public int getTurnSignal() {
        return turnSignal;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public boolean isAlarmSoundOn() {
        return alarmSoundOn;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlarmSoundOn(boolean alarmSoundOn) {
        this.alarmSoundOn = alarmSoundOn;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public void setFollowPathStr(String followPathStr) {
        this.followPathStr = followPathStr;
    }

    public void setInitSpeedValue(String initSpeedValue) {
        this.initSpeedValue = initSpeedValue;
    }

    public void setInitialAccel(float initialAccel) {
        this.initialAccel = initialAccel;
    }

    public void setPathLayer1Name(String pathLayer1Name) {
        this.pathLayer1Name = pathLayer1Name;
    }

    public void setPathLayer2Name(String pathLayer2Name) {
        this.pathLayer2Name = pathLayer2Name;
    }

    public void setSequenceIndx(int sequenceIndx) {
        this.sequenceIndx = sequenceIndx;
    }

    public void setToSpeedValue(int toSpeedValue) {
        this.toSpeedValue = toSpeedValue;
    }

    public void setTurnSignal(int turnSignal) {
        this.turnSignal = turnSignal;
    }
}
