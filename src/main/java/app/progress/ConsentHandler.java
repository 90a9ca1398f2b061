/*
 * A single callback asking the menu to show itself again.
 */
package app.progress;

/**
 * The menu that turns to its ad-free layout once ads are disabled.
 */
public interface ConsentHandler {

    void showMainMenu();
}
