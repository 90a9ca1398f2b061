/*
 * Combines updating and value writing with access to the shared settings.
 */
package app.config;

import app.scene.Updatable;
import app.scene.ValueWriter;

public interface UpdatableContext extends Updatable, ValueWriter {
    Settings getSettings();
}
