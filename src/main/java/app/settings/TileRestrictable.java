/*
 * Implemented by screens whose tile options can be locked or restored.
 */
package app.settings;

public interface TileRestrictable {
    void applyTileRestrictions(boolean enabled);
}
