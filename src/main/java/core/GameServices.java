/*
 * Answers both queries with false and ignores every playback and volume call, so callers see
 * native audio as off. AppSettings keeps the instance it is given in the static nativeAudio field.
 */
package core;

/**
 * The platform's native audio. On Android libGDX plays every sound itself, so native audio is off
 * and these calls have nothing to do.
 */
public class GameServices {

    public boolean isEnabled() {
        return false;
    }

    public boolean isMusicPlaying() {
        return false;
    }

    public void stopMusic() {
    }

    public void loop(float volume) {
    }

    public void playDefault(float volume) {
    }

    public void playLong(float volume) {
    }

    public void playLoop(float volume) {
    }

    public void playPause(float volume) {
    }

    public void playResume(float volume) {
    }

    public void playStop(float volume) {
    }

    public void setVolume(float volume) {
    }
}
