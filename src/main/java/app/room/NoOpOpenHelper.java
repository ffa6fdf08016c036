package app.room;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.IOException;

import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;

/**
 * getDelegate returns null, so this wraps no other helper; every other member throws when called.
 */
public final class NoOpOpenHelper implements SqlOpenHelper, OpenHelperProvider {

    public static final class NoOpDatabase implements SqlDatabase {
        @Override // sqlite.SqlDatabase
        public final void close() throws IOException {
            throw null;
        }
    }

    @Override // app.room.OpenHelperProvider
    public final SupportSQLiteOpenHelper getDelegate() {
        return null;
    }

    @Override // sqlite.SqlOpenHelper
    public final void close() {
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final String getDatabaseName() {
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final SqlDatabase getWritableDatabase() {
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }
}
