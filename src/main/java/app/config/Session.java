/*
 * Combines value reading and drawing with access to settings and a handler.
 */
package app.config;

import app.scene.Drawable;
import app.scene.ValueReader;

public interface Session extends ValueReader, Drawable {
    Settings getSettings();
    SessionHandler getHandler();

}
