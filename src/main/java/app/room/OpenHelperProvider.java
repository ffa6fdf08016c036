package app.room;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Gives access to a wrapped helper; implementations here return null.
 */
public interface OpenHelperProvider {
    SupportSQLiteOpenHelper getDelegate();
}
