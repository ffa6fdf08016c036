package app.room;

import sqlite.SqlOpenHelper;

/**
 * Gives access to a wrapped helper; implementations here return null.
 */
public interface OpenHelperProvider {
    SqlOpenHelper getDelegate();
}
