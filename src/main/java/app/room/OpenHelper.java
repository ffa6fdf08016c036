package app.room;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;

/**
 * Setup runs lazily on the first getWritableDatabase call and is tracked only by the initialized
 * flag.
 */
public final class OpenHelper implements SqlOpenHelper, OpenHelperProvider {
    public DatabaseConfiguration callback;
    public boolean initialized;

    @Override // app.room.OpenHelperProvider
    public final SupportSQLiteOpenHelper getDelegate() {
        return null;
    }

    public final void setupDatabase(boolean writable) {
        throw null;
    }

    public final void copyFromFile(File file) throws IOException {
        throw new IllegalStateException("copyFromAssetPath, copyFromFile and copyFromInputStream are all null!");
    }

    @Override // sqlite.SqlOpenHelper
    public final synchronized void close() {
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final String getDatabaseName() {
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final SqlDatabase getWritableDatabase() {
        // The flag is set only after setupDatabase returns, so a setup that throws is attempted
        // again on the next call.
        if (!this.initialized) {
            setupDatabase(true);
            this.initialized = true;
        }
        throw null;
    }

    @Override // sqlite.SqlOpenHelper
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }
}
