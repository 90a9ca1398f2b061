/*
 * Plays sounds either through libGDX Sound objects or, when AppSettings.nativeAudio reports it is
 * enabled, through that native audio path. The on/off flag and base volume come from the
 * GameSettings singleton. The play methods add default values and end in playFull, which picks the
 * path and applies the settings volume. On the native path, the kind constant selects the call and
 * the passed Sound, volume, pitch and pan are not used.
 */
package app.game;

import com.badlogic.gdx.audio.Sound;

import core.AppSettings;

public class SoundPlayer {

    public static final SoundPlayer INSTANCE = new SoundPlayer();

    private final String TAG = app.game.SoundPlayer.class.getSimpleName() + "_debug";

    /**
     * These constants choose the native call in playFull. They are compile-time constants, which
     * lets them serve as switch case labels.
     */
    public final int kindDefault = 0;
    public final int kindShort = 1;
    public final int kindLong = 2;
    public final int kindLoop = 3;
    public final int kindPause = 4;
    public final int kindResume = 5;
    public final int kindStop = 6;

    private SoundPlayer() {
    }

    /**
     * Returns the libGDX sound id only when the Sound itself loops. If sound is off, or the native
     * path handles the loop, it returns -1.
     */
    public long loopSound(Sound sound) {
        if (GameSettings.INSTANCE.soundEnabled) {
            if (AppSettings.nativeAudio.isEnabled()) {
                AppSettings.nativeAudio.loop( GameSettings.INSTANCE.soundVolume );
                return -1;
            }
            return sound.loop( GameSettings.INSTANCE.soundVolume );
        }
        return -1;
    }

    public void playSound(Sound sound, int kind) {
        playWithVolume( sound, kind, 1 );
    }

    public void playWithVolume(Sound sound, int kind, float volume) {
        playWithPitch( sound, kind, volume, 1 );
    }

    public void playWithPitch(Sound sound, int kind, float volume, float pitch) {
        playFull( sound, kind, volume, pitch, 0 );
    }

    public void playFull(Sound sound, int kind, float volume, float pitch, float pan) {
        if (!GameSettings.INSTANCE.soundEnabled) {
            return;
        }
        // The per-call volume scales the settings volume. For example, 0.5 with a setting of 0.8
        // plays at 0.4.
        if (!AppSettings.nativeAudio.isEnabled()) {
            sound.play( volume * GameSettings.INSTANCE.soundVolume, pitch, pan );
        } else {
            switch (kind) {
                case kindDefault:
                    AppSettings.nativeAudio.playDefault( GameSettings.INSTANCE.soundVolume );
                    break;
                case kindShort:
                    break;
                case kindLong:
                    AppSettings.nativeAudio.playLong( GameSettings.INSTANCE.soundVolume );
                    break;
                case kindLoop:
                    AppSettings.nativeAudio.playLoop( GameSettings.INSTANCE.soundVolume );
                    break;
                case kindPause:
                    AppSettings.nativeAudio.playPause( GameSettings.INSTANCE.soundVolume );
                    break;
                case kindResume:
                    AppSettings.nativeAudio.playResume( GameSettings.INSTANCE.soundVolume );
                    break;
                case kindStop:
                    AppSettings.nativeAudio.playStop( GameSettings.INSTANCE.soundVolume );
                    break;
            }
        }
    }

    /**
     * Checks only the sound flag, not the native path, so it always resumes the libGDX Sound.
     */
    public void resumeSound(Sound sound) {
        if (GameSettings.INSTANCE.soundEnabled) {
            sound.resume();
        }
    }

    /**
     * Stores the value without clamping, persists it at once, and passes it on to the native
     * player. Out-of-range values are only clamped by load on the next start.
     */
    public void setVolume(float volume) {
        GameSettings.INSTANCE.soundVolume = volume;
        GameSettings.INSTANCE.save();
        AppSettings.nativeAudio.setVolume( volume );
    }
}
