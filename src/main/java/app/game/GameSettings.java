/*
 * Keeps the player's settings, progress and statistics as public or private fields of one
 * singleton, backed by a libGDX Preferences store. load fills every field from its stored key,
 * with a default where none exists. save writes every field back and flushes. Theme strings from
 * Assets act as keys, and the getters and setters route each theme to its own field. Every setter
 * persists immediately by calling save. Several two-way maps link a base theme to its error theme.
 * Name lists are kept as JSON arrays of strings, built and read through serializeList and
 * deserializeList.
 */
package app.game;

import app.assets.Assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class GameSettings {

    /**
     * Built when the class is first used. The constructor opens Preferences through Gdx.app, so
     * the libGDX application must exist by then. Fields hold Java defaults until load runs.
     */
    public static final GameSettings INSTANCE = new GameSettings();
    public boolean soundEnabled;
    public boolean musicEnabled;
    public float soundVolume;
    public float musicVolume;
    public int adsCount;
    public boolean adsDisabled;
    public int currentLevel;
    public String levelType;
    public String wrongAnswerList;
    public int payload;
    public long startTime;
    /**
     * These name-list fields hold JSON array text written by serializeList, or an empty string
     * when nothing is stored.
     */
    public String favorLevelsNamesList;
    public String errorRegLevelsNamesList;
    public String errorUnregEquivNamesList;
    public String errorUnregUnequivNamesList;
    public String errorPointsmanNamesList;
    public String errorStartMovingNamesList;
    public int allSituationsStatistic;
    public int regSituationStatistic;
    public int unregEquivSituationStatistic;
    public int unregUnequivSituationStatistic;
    public int pointsmanSituationStatistic;
    public int startMovingSituationStatistic;
    public boolean showHelpDialog;
    public int gdprConsentObtained;
    /**
     * Kept private and reached only through getIndexList and setIndexList with a theme key.
     */
    private String allLevelsIndexList;
    private String regularLevelsIndexList;
    private String unregEquivIndexList;
    private String unregUnequivIndexList;
    private String pointsmanIndexList;
    private String startMovingIndexList;
    private String favorIndexList;
    private String errorRegIndexList;
    private String errorUnregEquivIndexList;
    private String errorUnregUnequivIndexList;
    private String errorPointsmanIndexList;
    private String errorStartMovIndexList;
    /**
     * Private and reached only through getIndex and setIndex, which map each theme key onto one of
     * these fields.
     */
    private int allLevelsIndex;
    private int regularLevelsIndex;
    private int unregEquivLevelsIndex;
    private int unregUnequivLevelsIndex;
    private int pointsmanLevelsIndex;
    private int startMovingLevelsIndex;
    private int favorLevelsIndex;
    private int errorRegLevelsIndex;
    private int errorUnregEquivIndex;
    private int errorUnregUnequivIndex;
    private int errorPointsmanIndex;
    private int errorStartMovIndex;

    private Preferences preferences;

    /**
     * One Preferences store is shared by load and save. Each key used here must stay the same
     * between the two, or stored values will not be read back.
     */
    private GameSettings() {
        preferences = Gdx.app.getPreferences( "crossroad.prefs" );
    }

    /**
     * The caller's array is changed in place, and the whole array is then stored as JSON under the
     * matching base theme. For example, ["a"] plus "b" stores ["a","b"]. With an unknown theme the
     * array still grows and save still runs, but no field changes.
     */
    public void addErrorName(Array<String> array, String theme, String errorName) {

        array.add( errorName );
        String list = serializeList( array );
        if (theme.equals( Assets.INSTANCE.regularTheme )) {
            errorRegLevelsNamesList = list;
        } else if (theme.equals( Assets.INSTANCE.unregEquivTheme )) {
            errorUnregEquivNamesList = list;
        } else if (theme.equals( Assets.INSTANCE.unregUnequivTheme )) {
            errorUnregUnequivNamesList = list;
        } else if (theme.equals( Assets.INSTANCE.pointsmanTheme )) {
            errorPointsmanNamesList = list;
        } else if (theme.equals( Assets.INSTANCE.startMovingTheme )) {
            errorStartMovingNamesList = list;
        }
        save();
    }

    /**
     * Output type json writes standard JSON with quoted strings, so the result is text that
     * deserializeList can read back as a string array.
     */
    public String serializeList(Array<String> list) {
        Json json = new Json();
        json.setOutputType( JsonWriter.OutputType.json );
        json.toJson( list );
        return json.toJson( list );
    }

    /**
     * The text is parsed as a String array and copied into a libGDX Array. A null or zero-length
     * result gives an empty Array, so callers always get a non-null list. For example, ["a","b"]
     * yields two entries.
     */
    public Array<String> deserializeList(String list) {
        Array<String> strings = new Array<>();
        Json json = new Json();
        String[] fromJson = json.fromJson( String[].class, list );
        if (fromJson != null && fromJson.length > 0) {
            for (int i = 0; i < fromJson.length; i++) {
                strings.add( fromJson[i] );
            }
        }
        return strings;
    }

    /**
     * Accepts either a base theme or its error theme, since both map to the same field. An unknown
     * key returns a fixed message instead of a JSON list, so passing that to deserializeList will
     * not yield names.
     */
    public String getErrorNames(String themeKey) {
        if (themeKey.equals( Assets.INSTANCE.regularTheme ) || themeKey.equals( Assets.INSTANCE.errorRegularTheme )) {
            return errorRegLevelsNamesList;
        } else if (themeKey.equals( Assets.INSTANCE.unregEquivTheme ) || themeKey.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            return errorUnregEquivNamesList;
        } else if (themeKey.equals( Assets.INSTANCE.unregUnequivTheme ) || themeKey.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            return errorUnregUnequivNamesList;
        } else if (themeKey.equals( Assets.INSTANCE.pointsmanTheme ) || themeKey.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            return errorPointsmanNamesList;
        } else if (themeKey.equals( Assets.INSTANCE.startMovingTheme ) || themeKey.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            return errorStartMovingNamesList;
        } else {
            return "getErrorArrayFromPrefsByTheme(String levelsTheme) return empty string";
        }
    }

    /**
     * Maps a base theme to its error theme and is the inverse of getThemeKeyForErrorKey. Any other
     * key gives an empty string, and the all-levels and favorites themes count as other keys.
     */
    public String getErrorIndexKey(String themeKey) {
        if (themeKey.equals( Assets.INSTANCE.regularTheme )) {
            return Assets.INSTANCE.errorRegularTheme;
        } else if (themeKey.equals( Assets.INSTANCE.unregEquivTheme )) {
            return Assets.INSTANCE.errorUnregEquivTheme;
        } else if (themeKey.equals( Assets.INSTANCE.unregUnequivTheme )) {
            return Assets.INSTANCE.errorUnregUnequivTheme;
        } else if (themeKey.equals( Assets.INSTANCE.pointsmanTheme )) {
            return Assets.INSTANCE.errorPointsmanTheme;
        } else if (themeKey.equals( Assets.INSTANCE.startMovingTheme )) {
            return Assets.INSTANCE.errorStartMovingTheme;
        }
        return "";
    }

    /**
     * Returns the stored level index for the given theme key.
     *
     * @param themeKey theme key
     * @return index of level, or 0 for an unknown key
     */
    public int getIndex(String themeKey) {
        // Twelve theme keys each select their own field, checked in order. The first match
        // returns, and an unmatched key gives 0, which is also the default for unset indices.
        if (themeKey.equals( Assets.INSTANCE.allLevelsTheme )) {
            return allLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.regularTheme )) {
            return regularLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.unregEquivTheme )) {
            return unregEquivLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.unregUnequivTheme )) {
            return unregUnequivLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.pointsmanTheme )) {
            return pointsmanLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.startMovingTheme )) {
            return startMovingLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.favorTheme )) {
            return favorLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.errorRegularTheme )) {
            return errorRegLevelsIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            return errorUnregEquivIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            return errorUnregUnequivIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            return errorPointsmanIndex;
        }
        if (themeKey.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            return errorStartMovIndex;
        }

        return 0;
    }

    /**
     * Same twelve keys as getIndex. An unmatched key returns the text "empty", while a stored but
     * unset list returns its load default.
     */
    public String getIndexList(String theme) {
        if (theme.equals( Assets.INSTANCE.allLevelsTheme )) {
            return allLevelsIndexList;
        }
        if (theme.equals( Assets.INSTANCE.regularTheme )) {
            return regularLevelsIndexList;
        }
        if (theme.equals( Assets.INSTANCE.unregEquivTheme )) {
            return unregEquivIndexList;
        }
        if (theme.equals( Assets.INSTANCE.unregUnequivTheme )) {
            return unregUnequivIndexList;
        }
        if (theme.equals( Assets.INSTANCE.pointsmanTheme )) {
            return pointsmanIndexList;
        }
        if (theme.equals( Assets.INSTANCE.startMovingTheme )) {
            return startMovingIndexList;
        }
        if (theme.equals( Assets.INSTANCE.favorTheme )) {
            return favorIndexList;
        }
        if (theme.equals( Assets.INSTANCE.errorRegularTheme )) {
            return errorRegIndexList;
        }
        if (theme.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            return errorUnregEquivIndexList;
        }
        if (theme.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            return errorUnregUnequivIndexList;
        }
        if (theme.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            return errorPointsmanIndexList;
        }
        if (theme.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            return errorStartMovIndexList;
        }

        return "empty";
    }

    /**
     * Inverse of getErrorIndexKey, mapping an error theme back to its base theme, or to an empty
     * string for any other key.
     */
    public String getThemeKeyForErrorKey(String theme) {
        if (theme.equals( Assets.INSTANCE.errorRegularTheme )) {
            return Assets.INSTANCE.regularTheme;
        } else if (theme.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            return Assets.INSTANCE.unregEquivTheme;
        } else if (theme.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            return Assets.INSTANCE.unregUnequivTheme;
        } else if (theme.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            return Assets.INSTANCE.pointsmanTheme;
        } else if (theme.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            return Assets.INSTANCE.startMovingTheme;
        } else
            return "";
    }

    /**
     * Must run before the fields are read, because until then they hold Java defaults rather than
     * stored values.
     */
    public void load() {
        soundEnabled = preferences.getBoolean( "sound", true );
        musicEnabled = preferences.getBoolean( "music", true );
        // Clamped on read only, so a stored value outside 0 to 1 is corrected here, not in save.
        // For example, 1.4 loads as 1.
        soundVolume = MathUtils.clamp( preferences.getFloat( "volSound", 0.5f ), 0, 1 );
        // The music range ends at 0.3. A saved 0.5 therefore reads back as 0.3, and the default is
        // 0.1.
        musicVolume = MathUtils.clamp( preferences.getFloat( "volMusic", 0.1f ), 0, 0.3f );
        currentLevel = preferences.getInteger( "currentLvl", 0 );
        levelType = preferences.getString( "levelType", "" );
        wrongAnswerList = preferences.getString( "wrongAnswerList", "" );
        // Both payload and gdprConsentObtained use -1 as the value meaning nothing was stored yet.
        payload = preferences.getInteger( "payload", -1 );
        startTime = preferences.getLong( "startTime", 0 );
        adsCount = preferences.getInteger( "adsCount", 0 );
        adsDisabled = preferences.getBoolean( "hasAdsDisabled", false );

        favorLevelsNamesList = preferences.getString( "favorLevelsNamesList", "" );
        errorRegLevelsNamesList = preferences.getString( "errorRegLevelsNamesList", "" );
        errorUnregEquivNamesList = preferences.getString( "errorUnregEquivNamesList", "" );
        // The stored key spells this differently from the field. save uses the same key, so the
        // two must be changed together.
        errorUnregUnequivNamesList = preferences.getString( "errorUnregUnEqvNamesList", "" );
        errorPointsmanNamesList = preferences.getString( "errorPointsmanNamesList", "" );
        errorStartMovingNamesList = preferences.getString( "errorStartMovingNamesList", "" );
        // lvl indexes
        allLevelsIndex = preferences.getInteger( "allLevelsIndx", 0 );
        regularLevelsIndex = preferences.getInteger( "regulLevelsIndx", 0 );
        unregEquivLevelsIndex = preferences.getInteger( "unregEquivLevelsIndx", 0 );
        unregUnequivLevelsIndex = preferences.getInteger( "unregUnequivLevelsIndx", 0 );
        pointsmanLevelsIndex = preferences.getInteger( "pointsmanLevelsIndx", 0 );
        startMovingLevelsIndex = preferences.getInteger( "startMovingChangeLineLevelsIndx", 0 );

        favorLevelsIndex = preferences.getInteger( "favorLevelsIndx", 0 );
        errorRegLevelsIndex = preferences.getInteger( "errorRegLevelsIndx", 0 );
        errorUnregEquivIndex = preferences.getInteger( "errorUnregEqvLevelsIndx", 0 );
        errorUnregUnequivIndex = preferences.getInteger( "errorUnregUneqvLevelsIndx", 0 );
        errorPointsmanIndex = preferences.getInteger( "errorPointsmanLevelsIndx", 0 );
        errorStartMovIndex = preferences.getInteger( "errorStartMovLevelsIndx", 0 );

        // The six base-theme index lists default to descriptive text rather than an empty string.
        // Code that parses these lists must cope with that text on first run.
        allLevelsIndexList = preferences.getString( "allLevelsIndxsList", "allLevelsIndxsList is empty" );

        regularLevelsIndexList = preferences.getString( "regulLevelsIndxsList", "regulLevelsIndxsList is empty" );

        unregEquivIndexList = preferences.getString( "unregEquivLevelsIndxList", "unregEquivLevelsIndxList is empty" );
        unregUnequivIndexList = preferences.getString( "unregUnequivLevelsIndsxList", "unregUnequivLevelsIndsxList is emty" );
        pointsmanIndexList = preferences.getString( "pointsmanLevelsIndxsList", "pointsmanLevelsIndxsList is empty" );
        startMovingIndexList = preferences.getString( "startMovingLevelsIndxsList", "startMovingLevelsIndxsList is empty" );

        // Unlike the base-theme lists above, the favorites and error-theme index lists default to
        // an empty string.
        favorIndexList = preferences.getString( "favorLevelsIndxsList", "" );
        errorRegIndexList = preferences.getString( "errorRegLevelsIndxsList", "" );
        errorUnregEquivIndexList = preferences.getString( "errorUnregEqvLevelsIndxsList", "" );
        errorUnregUnequivIndexList = preferences.getString( "errorUnregUneqvLevelsIndxsList", "" );
        errorPointsmanIndexList = preferences.getString( "errorPointsmanLevelsIndxsList", "" );
        errorStartMovIndexList = preferences.getString( "errorStartMovLevelsIndxsList", "" );

        allSituationsStatistic = preferences.getInteger( "allSituationsStatistic", 0 );
        regSituationStatistic = preferences.getInteger( "regSituationStatistic", 0 );
        unregEquivSituationStatistic = preferences.getInteger( "unregEquivSituationStatistic", 0 );
        unregUnequivSituationStatistic = preferences.getInteger( "unregUnequivSituationStatistic", 0 );
        pointsmanSituationStatistic = preferences.getInteger( "pointsmanSituationStatistic", 0 );
        startMovingSituationStatistic = preferences.getInteger( "startMovingSituationStatistic", 0 );
        showHelpDialog = preferences.getBoolean( "showHelpDialog", true );
        gdprConsentObtained = preferences.getInteger( "gdprConsentObtained", -1 );
    }

    /**
     * Writes every field on each call, including fields the caller did not change. It is called by
     * every setter here, so each setter costs a full write and flush.
     */
    public void save() {
        preferences.putBoolean( "sound", soundEnabled );
        preferences.putBoolean( "music", musicEnabled );
        preferences.putFloat( "volSound", soundVolume );
        preferences.putFloat( "volMusic", musicVolume );
        preferences.putInteger( "currentLvl", currentLevel );
        preferences.putString( "levelType", levelType );
        preferences.putString( "wrongAnswerList", wrongAnswerList );
        preferences.putInteger( "payload", payload );
        preferences.putLong( "startTime", startTime );
        preferences.putInteger( "adsCount", adsCount );
        preferences.putBoolean( "hasAdsDisabled", adsDisabled );
        preferences.putString( "favorLevelsNamesList", favorLevelsNamesList );
        preferences.putString( "errorRegLevelsNamesList", errorRegLevelsNamesList );
        preferences.putString( "errorUnregEquivNamesList", errorUnregEquivNamesList );
        // Same differently spelled key as in load, so the stored value matches on the next start.
        preferences.putString( "errorUnregUnEqvNamesList", errorUnregUnequivNamesList );
        preferences.putString( "errorPointsmanNamesList", errorPointsmanNamesList );
        preferences.putString( "errorStartMovingNamesList", errorStartMovingNamesList );

        preferences.putInteger( "favorLevelsIndx", favorLevelsIndex );
        preferences.putInteger( "errorRegLevelsIndx", errorRegLevelsIndex );
        preferences.putInteger( "errorUnregEqvLevelsIndx", errorUnregEquivIndex );
        preferences.putInteger( "errorUnregUneqvLevelsIndx", errorUnregUnequivIndex );
        preferences.putInteger( "errorPointsmanLevelsIndx", errorPointsmanIndex );
        preferences.putInteger( "errorStartMovLevelsIndx", errorStartMovIndex );

        preferences.putInteger( "allLevelsIndx", allLevelsIndex );
        preferences.putInteger( "regulLevelsIndx", regularLevelsIndex );
        preferences.putInteger( "unregEquivLevelsIndx", unregEquivLevelsIndex );
        preferences.putInteger( "unregUnequivLevelsIndx", unregUnequivLevelsIndex );
        preferences.putInteger( "pointsmanLevelsIndx", pointsmanLevelsIndex );
        preferences.putInteger( "startMovingChangeLineLevelsIndx", startMovingLevelsIndex );

        preferences.putString( "allLevelsIndxsList", allLevelsIndexList );
        preferences.putString( "regulLevelsIndxsList", regularLevelsIndexList );

        preferences.putString( "unregEquivLevelsIndxList", unregEquivIndexList );
        preferences.putString( "unregUnequivLevelsIndsxList", unregUnequivIndexList );
        preferences.putString( "pointsmanLevelsIndxsList", pointsmanIndexList );
        preferences.putString( "startMovingLevelsIndxsList", startMovingIndexList );

        preferences.putString( "favorLevelsIndxsList", favorIndexList );
        preferences.putString( "errorRegLevelsIndxsList", errorRegIndexList );
        preferences.putString( "errorUnregEqvLevelsIndxsList", errorUnregEquivIndexList );
        preferences.putString( "errorUnregUneqvLevelsIndxsList", errorUnregUnequivIndexList );
        preferences.putString( "errorPointsmanLevelsIndxsList", errorPointsmanIndexList );
        preferences.putString( "errorStartMovLevelsIndxsList", errorStartMovIndexList );

        preferences.putInteger( "allSituationsStatistic", allSituationsStatistic );
        preferences.putInteger( "regSituationStatistic", regSituationStatistic );
        preferences.putInteger( "unregEquivSituationStatistic", unregEquivSituationStatistic );
        preferences.putInteger( "unregUnequivSituationStatistic", unregUnequivSituationStatistic );
        preferences.putInteger( "pointsmanSituationStatistic", pointsmanSituationStatistic );
        preferences.putInteger( "startMovingSituationStatistic", startMovingSituationStatistic );

        preferences.putBoolean( "showHelpDialog", showHelpDialog );
        preferences.putInteger( "gdprConsentObtained", gdprConsentObtained );

        // Without flush the puts above are not written to storage and can be lost when the app
        // ends.
        preferences.flush();
    }

    /**
     * Unlike addErrorName, which is keyed by base themes, this setter takes the error theme key
     * and replaces the whole stored list. An unknown key changes nothing but still saves.
     */
    public void setErrorNames(Array<String> list, String theme) {

        String json = serializeList( list );

        if (theme.equals( Assets.INSTANCE.errorRegularTheme )) {
            errorRegLevelsNamesList = json;
        } else if (theme.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            errorUnregEquivNamesList = json;
        } else if (theme.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            errorUnregUnequivNamesList = json;
        } else if (theme.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            errorPointsmanNamesList = json;
        } else if (theme.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            errorStartMovingNamesList = json;
        }
        save();
    }

    /**
     * Every branch is an independent if, so all twelve comparisons run even after a match. An
     * unknown key changes nothing, but save still runs.
     */
    public void setIndex(int indx, String listType) {

        if (listType.equals( Assets.INSTANCE.allLevelsTheme )) {
            allLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.regularTheme )) {
            regularLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.unregEquivTheme )) {
            unregEquivLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.unregUnequivTheme )) {
            unregUnequivLevelsIndex = indx;
        }

        if (listType.equals( Assets.INSTANCE.pointsmanTheme )) {
            pointsmanLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.startMovingTheme )) {
            startMovingLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.favorTheme )) {
            favorLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.errorRegularTheme )) {
            errorRegLevelsIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            errorUnregEquivIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            errorUnregUnequivIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            errorPointsmanIndex = indx;
        }
        if (listType.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            errorStartMovIndex = indx;
        }
        save();
    }

    /**
     * Stores the list text as given, with no parsing or validation. Keys match those of
     * getIndexList, and an unknown key still triggers save.
     */
    public void setIndexList(String theme, String listOfLevels) {

        if (theme.equals( Assets.INSTANCE.allLevelsTheme )) {
            allLevelsIndexList = listOfLevels;
        }
        if (theme.equals( Assets.INSTANCE.regularTheme )) {
            regularLevelsIndexList = listOfLevels;
        }
        if (theme.equals( Assets.INSTANCE.unregEquivTheme )) {
            unregEquivIndexList = listOfLevels;
        }
        if (theme.equals( Assets.INSTANCE.unregUnequivTheme )) {
            unregUnequivIndexList = listOfLevels;
        }
        if (theme.equals( Assets.INSTANCE.pointsmanTheme )) {
            pointsmanIndexList = listOfLevels;
        }
        if (theme.equals( Assets.INSTANCE.startMovingTheme )) {
            startMovingIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.favorTheme )) {
            favorIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.errorRegularTheme )) {
            errorRegIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.errorUnregEquivTheme )) {
            errorUnregEquivIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.errorUnregUnequivTheme )) {
            errorUnregUnequivIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.errorPointsmanTheme )) {
            errorPointsmanIndexList = listOfLevels;
        }

        if (theme.equals( Assets.INSTANCE.errorStartMovingTheme )) {
            errorStartMovIndexList = listOfLevels;
        }
        save();
    }

}
