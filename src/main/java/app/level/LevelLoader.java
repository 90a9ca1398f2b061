/*
 * Reads a level's JSON description and turns it into settings and game objects placed on a Tiled
 * map. loadFile parses an asset into the shared json field that every other method reads, so it
 * must run first. buildCars also stores the world, map and controller; the sign, traffic-light and
 * trajectory builders read layers through that stored map, so they need buildCars to have run.
 * Numeric and boolean getters turn a missing key into a default, while several string getters let
 * the exception propagate. Each builder copies JSON entries into a data holder before constructing
 * the actor.
 */
package app.level;

import app.assets.GameLevel;

import app.traffic.SignActor;
import app.traffic.TrafficVehicle;
import app.traffic.TrafficLight;
import app.traffic.TrajectoryPreview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LevelLoader {
    /**
     * Root of the parsed level; null until loadFile runs.
     */
    private JsonValue json;
    private World world;
    /**
     * Set only by buildCars, and reused by buildRoadSigns, buildTrafficLights and
     * buildTrajectories for their layer lookups.
     */
    private TiledMap map;
    private GameLevel controller;

    private String tag = LevelLoader.class.getSimpleName();

    /**
     * Converts cars[indx].actionSet into nested string arrays, keeping only each object's value
     * field. actionSet is an array of action sets, each an array of groups, each an array of
     * objects. Example: [[[{"value":"a"},{"value":"b"}],[{"value":"c"}]]] becomes one set holding
     * the groups [a, b] and [c]. There is no fallback, so the car and its actionSet must exist.
     */
    public Array getCarActionSets(int indx) {

        Array<Array<Array<String>>> actionSets = new Array<>();

        JsonValue json = this.json.get("cars").get(indx).get("actionSet");


        for (int i = 0; i < json.size; i++) {

            JsonValue js = json.get(i);
            Array<Array<String>> ar1 = new Array<>();


            for (int i2 = 0; i2 < js.size; i2++) {

                JsonValue js2 = js.get(i2);
                Array<String> ar2 = new Array<>();
                for (int i3 = 0; i3 < js2.size; i3++) {

                    ar2.add(js2.get(i3).getString("value"));
                }
                ar1.add(ar2);
            }
            actionSets.add(ar1);
        }

        return actionSets;
    }

    public int getBtnsCount() {
        // This default is returned when btnsCount is absent.
        int count = -1;

        try {
            count = json.getInt("btnsCount");
        } catch (IllegalArgumentException e) {
            return count;
        }

        return count;
    }

    /**
     * An absent camOffsetX gives 0, which callers cannot tell apart from an explicit 0. The camera
     * getters below follow the same rule, so a level without camZoom reports a zoom of 0.
     */
    public float getCamOffsetX() {

        try {
            return json.getFloat("camOffsetX");
        } catch (IllegalArgumentException e) {
            return 0;
        }

    }

    public float getCamOffsetY() {

        try {
            return json.getFloat("camOffsetY");
        } catch (IllegalArgumentException e) {
            return 0;
        }

    }

    public float getCamPosX() {

        try {
            return json.getFloat("camPosX");
        } catch (IllegalArgumentException e) {
            return 0;
        }

    }

    public float getCamPosY() {

        try {
            return json.getFloat("camPosY");
        } catch (IllegalArgumentException e) {
            return 0;
        }

    }

    public float getCamZoom() {

        try {
            return json.getFloat("camZoom");
        } catch (IllegalArgumentException e) {
            return 0;
        }

    }

    /**
     * Works in two passes. The first copies each entry of the required cars array into a CarData,
     * filling defaults for optional keys. The second builds a TrafficVehicle from each CarData and
     * applies the optional settings only when their markers show they were given. The returned
     * Array keeps JSON order, so index i matches the indx that getCarActionSets expects.
     */
    public Array buildCars(World world, TiledMap map, GameLevel controller) {

        // локально сохраняем объекты, нужные для создания машин

        this.world = world;
        this.map = map;
        this.controller = controller;

        // список машин, которые есть на карте (читаем из json)
        JsonValue carsJson = json.get("cars");

        // лист с данными по всем машинам, которые есть на карте (из json)
        List<CarData> carsData = new ArrayList<>();

        // сохранение данных о каждой машине в лист
        for (int i = 0; i < carsJson.size; i++) {
            JsonValue carInfoJson = carsJson.get(i);

            // создаем сам объект на основе имеющихся данных

            CarData carData = new CarData();

            // followPathStr, carType and sequenceIndx are mandatory: a missing one throws
            // IllegalArgumentException out of buildCars, unlike the keys that follow.
            carData.setFollowPathStr(carInfoJson.getString("followPathStr"));
            carData.setCarType(carInfoJson.getInt("carType"));
            carData.setSequenceIndx(carInfoJson.getInt("sequenceIndx"));

            try {
                carData.setTurnSignal(carInfoJson.getInt("turnSignal"));
            } catch (IllegalArgumentException e) {

                carData.setTurnSignal(0);
            }


            try {
                carData.setAlarm(carInfoJson.getBoolean("isAlarm"));
            } catch (IllegalArgumentException e) {

                carData.setAlarm(false);
            }

            try {
                carData.setAlarmSoundOn(carInfoJson.getBoolean("isAlarmSoundOn"));
            } catch (IllegalArgumentException e) {

                carData.setAlarmSoundOn(false);
            }

            try {

                carData.setInitialAccel(carInfoJson.getFloat("initialAccel"));

            } catch (IllegalArgumentException e2) {

                carData.setInitialAccel(-1); // -1 - сигнал об отсутствии ускорения
            }


            try {

                carData.setPathLayer1Name(carInfoJson.getString("pathLayer_1_Name"));

            } catch (IllegalArgumentException e) {

                carData.setPathLayer1Name("");
            }

            try {

                carData.setPathLayer2Name(carInfoJson.getString("pathLayer_2_Name"));

            } catch (IllegalArgumentException e) {

                carData.setPathLayer2Name("");
            }

            try {

                // If initSpeedValue is present but toSpeedValue is absent, the first setter has
                // already run. The car then keeps the speed text, with toSpeedValue left at 0.
                carData.setInitSpeedValue(carInfoJson.getString("initSpeedValue"));
                carData.setToSpeedValue(carInfoJson.getInt("toSpeedValue"));

            } catch (IllegalArgumentException e2) {

            }

            carsData.add(carData);
        }

        /// создание машинок
        Array<TrafficVehicle> array = new Array<>();

        // в цикле собираем все машинки
        for (int i = 0; i < carsData.size(); i++) {

            // данные собранные в лист
            CarData carData = carsData.get(i);


            TrafficVehicle trafficVehicle;

            float initAccel;
            String pathLayer1Name;
            String pathLayer2Name;

            String initSpeedValue;
            int toSpeedValue;

            initAccel = carData.getInitialAccel(); // стартовое ускорение
            pathLayer1Name = carData.getPathLayer1Name();
            pathLayer2Name = carData.getPathLayer2Name();

            initSpeedValue = carData.getInitSpeedValue();
            toSpeedValue = carData.getToSpeedValue();

            // Layers are looked up by name; a name that is not in the map gives null rather than
            // an exception.
            trafficVehicle = new TrafficVehicle(world, controller,
                    map.getLayers().get(carData.getFollowPathStr()),
                    carData.getCarType(),
                    carData.getSequenceIndx(),
                    carData.getTurnSignal(),
                    carData.isAlarm(),
                    carData.isAlarmSoundOn());

            // Example: an absent initialAccel was stored as -1, so this test fails and
            // setTargetSpeed is skipped. 0 or any positive value is applied.
            if (initAccel > -1) {
                trafficVehicle.setTargetSpeed(initAccel);
            }

            if (pathLayer1Name != null) {
                trafficVehicle.setPathOneLayer(map.getLayers().get(pathLayer1Name));
            }

            if (pathLayer2Name != null) {
                trafficVehicle.setPathTwoLayer(map.getLayers().get(pathLayer2Name));
            }

            // The field stays null when the initSpeedValue key was absent, and then no speedometer
            // is enabled.
            if (initSpeedValue != null) {

                trafficVehicle.setSpeedometer(true, initSpeedValue, toSpeedValue);
            }

            array.add(trafficVehicle);
        }

        return array;
    }

    /**
     * No fallback here: an absent examTicketNumb makes getString throw IllegalArgumentException to
     * the caller. playersTask, rightAnswerDescr and roadMapName below behave the same way.
     */
    public String getExamTicketNumber() {

        return json.getString("examTicketNumb");
    }

    public int getGameType() {

        try {
            return json.getInt("gameType");
        } catch (IllegalArgumentException e) {

            // An absent gameType is logged under the class tag and reported as -1.
            Gdx.app.log(tag, "Установи тип уровня!!!!");
            return -1;
        }
    }

    public float getGiveWayValue() {
        // This value is returned when giveWayValue is absent.
        float gwv = -1;

        try {

            gwv = json.getFloat("giveWayValue");

        } catch (IllegalArgumentException e) {
            return gwv;
        }
        return gwv;
    }

    public String getLevelTheme() {
        String levelTheme;
        try {

            levelTheme = json.getString("levelTheme");

        } catch (IllegalArgumentException e) {
            // Callers receive this placeholder text as the theme instead of null or an exception.
            levelTheme = "levelTheme is empty!";
        }

        return levelTheme;
    }

    public String getPlayersTask() {

        return json.getString("playersTask");
    }

    public int getRightAnswerIndex() {
        // This value is returned unchanged when rightAnswerIndx is absent.
        int index = -1;

        try {
            index = json.getInt("rightAnswerIndx");
        } catch (IllegalArgumentException e) {
            return index;
        }

        return index;
    }

    public String getRightAnswerDescr() {

        return json.getString("rightAnswerDescr");
    }

    // по сути просто дает строку - какую тем подгрузить
    public String getRoadMapName() {
        return json.getString("roadMapName");
    }

    /**
     * Returns null, not an empty Array, when roadSigns is absent, so callers must handle both.
     * Each entry needs mapObjectName; signsType and rotate default to 0 and flipY to false when
     * missing.
     */
    public Array buildRoadSigns() {

        Array<SignActor> array = new Array<>();

        // список знаков, которые есть на карте (читаем из json)
        JsonValue roadSignsJson = json.get("roadSigns");

        // на случай если в json изначально нет ключа "roadSigns", просто выходим из метода
        // без дальнейших вычислений
        if (roadSignsJson == null) {
            return null;
        }

        // сохранение данных о каждом знаке
        for (int i = 0; i < roadSignsJson.size; i++) {
            JsonValue carInfoJson = roadSignsJson.get(i);

            // создаем объект и заполняем его данными из json объекта
            RoadSignData roadSignData = new RoadSignData();

            roadSignData.setMapObjectName(carInfoJson.getString("mapObjectName"));

            try {
                roadSignData.setSignsType(carInfoJson.getInt("signsType"));
            } catch (IllegalArgumentException e) {
                roadSignData.setSignsType(0);
            }

            try {
                roadSignData.setRotate(carInfoJson.getFloat("rotate"));
            } catch (IllegalArgumentException e2) {
                roadSignData.setRotate(0);
            }

            try {
                roadSignData.setFlipX(carInfoJson.getBoolean("flipX"));
            } catch (IllegalArgumentException e2) {
                roadSignData.setFlipY(false);
            }


            try {
                roadSignData.setFlipY(carInfoJson.getBoolean("flipY"));
            } catch (IllegalArgumentException e2) {
                roadSignData.setFlipY(false);
            }

            SignActor signActor;

            // Signs are matched by object name inside the road_signs layer of the map that
            // buildCars stored; an unknown name passes null to SignActor.
            MapObject obj = map.getLayers().get("road_signs").getObjects().get(roadSignData.getMapObjectName());

            // и создаем объект
            signActor = new SignActor(obj,
                    roadSignData.getSignsType(),
                    roadSignData.getRotate(),
                    roadSignData.isFlipX(),
                    roadSignData.isFlipY());

            array.add(signActor);
        }
        return array;
    }

    /**
     * Like buildRoadSigns, returns null when trafficLights is absent. Entries are collected into
     * TrafficLightData first, then each one is matched by name in the tr_lights layer of the
     * stored map.
     */
    public Array buildTrafficLights() {

        Array<TrafficLight> array = new Array<>();

        // список светофоров, которые есть на карте (читаем из json)
        JsonValue trLightsJson = json.get("trafficLights");

        // на случай если в json изначально нет ключа "trafficLights", просто выходим из метода
        // без дальнейших вычислений
        if (trLightsJson == null) {
            return null;
        }

        // лист с данными по всем светофорам, которые есть на карте (из json)
        List<TrafficLightData> trLightsData = new ArrayList<>();

        // сохранение данных о каждом светофоре в лист
        for (int i = 0; i < trLightsJson.size; i++) {
            JsonValue js = trLightsJson.get(i);

            // создаем объект и заполняем его данными из json объекта
            TrafficLightData data = new TrafficLightData();

            data.setMapObjectName(js.getString("mapObjectName"));
            // lightsArray is required and is converted element by element to ints; for example,
            // [1, 0, 2] becomes int[]{1, 0, 2}. A missing key makes get return null, and the
            // asIntArray call then fails.
            data.setLights(js.get("lightsArray").asIntArray());

            try {
                data.setFlashingYellow(js.getBoolean("isFlashingYellow"));
            } catch (IllegalArgumentException e2) {
                data.setFlashingYellow(false);
            }

            try {
                data.setRotate(js.getFloat("rotate"));
            } catch (IllegalArgumentException e2) {
                data.setRotate(0);
            }

            trLightsData.add(data);
        }

        // на данном этапе у нас есть все необходимые данные из json
        TrafficLight trafficLight;

        for (int i = 0; i < trLightsData.size(); i++) {

            TrafficLightData data = trLightsData.get(i);

            MapObject obj = map.getLayers().get("tr_lights").getObjects().get(data.getMapObjectName());

            // и создаем объект
            trafficLight = new TrafficLight(obj,
                    data.getLights(),
                    data.isFlashingYellow(),
                    data.getRotate());

            array.add(trafficLight);
        }
        return array;
    }

    public Array buildTrajectories() {

        JsonValue jsonTrajectories = json.get("trajectories");
        // Returns null when trajectories is absent, like the other optional builders.
        if (jsonTrajectories == null) return null;

        Array<TrajectoryPreview> array = new Array<>();

        TrajectoryPreview trajectoryPreview;

        for (int i = 0; i < jsonTrajectories.size; i++) {


            JsonValue js = jsonTrajectories.get(i);
            TrajectoryData trData = new TrajectoryData();
            // roadMapLayerName is required. The named map layer is passed to TrajectoryPreview, or
            // null if the map has no such layer.
            trData.setRoadMapLayerName(js.getString("roadMapLayerName"));

            trajectoryPreview =
                    new TrajectoryPreview(map.getLayers().get(trData.getRoadMapLayerName()));

            array.add(trajectoryPreview);
        }


        return array;
    }

    public boolean hasCamTarget() {
        // false is also returned when hasCamTarget is absent.
        boolean targetExist = false;

        try {

            targetExist = json.getBoolean("hasCamTarget");

        } catch (IllegalArgumentException e) {
            return false;
        }

        return targetExist;
    }

    // загрузка json секции в объект
    public JsonValue loadFile(String filename) {


        // Resolves the name against the internal application files.
        FileHandle fileHandle = Gdx.files.internal(filename);

        // Replaces the shared json, so every later getter and builder reads the newly loaded
        // level.
        json = new JsonReader().parse(fileHandle);

        return json;
    }
}
