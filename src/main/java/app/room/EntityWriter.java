package app.room;

import sqlite.SqlStatement;

public abstract class EntityWriter extends SharedSQLiteStatement {
    // Both variants are initialised the same way.
    public EntityWriter(Database database, int variant) {
        super(database);
    }

    public abstract void bind(SqlStatement statement, Object entity);

    /**
     * Released in finally, so the shared statement is freed even if bind or execute throws.
     */
    public final void execute(Object entity) {
        SqlStatement acquire = acquire();
        try {
            bind(acquire, entity);
            acquire.execute();
        } finally {
            release(acquire);
        }
    }
}
