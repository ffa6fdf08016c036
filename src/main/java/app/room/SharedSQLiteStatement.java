package app.room;

import java.util.concurrent.atomic.AtomicBoolean;

import core.Lazy;
import core.LazyKt;
import functions.Function0;
import jvm.Checks;
import jvm.Lambda;
import sqlite.SqlStatement;

/**
 * Keeps one compiled statement for reuse; a caller that finds it already in use gets a separately
 * compiled statement instead.
 */
public abstract class SharedSQLiteStatement {
    public final Database database;
    public final AtomicBoolean inUse;
    public final Lazy stmt;

    public SharedSQLiteStatement(Database database) {
        Checks.checkNotNullParameter(database, "database");
        this.database = database;
        this.inUse = new AtomicBoolean(false);
        // Lazy, so the query is compiled on the first acquire rather than in the constructor.
        this.stmt = LazyKt.lazy(new CreateStatement());
    }

    public abstract String createQuery();

    public final SqlStatement createNewStatement() {
        String createQuery = createQuery();
        Database db = this.database;
        db.getClass();
        db.assertNotMainThread();
        db.assertNotSuspendingTransaction();
        return db.getOpenHelper().getWritableDatabase().compileStatement(createQuery);
    }

    public final SqlStatement acquire() {
        this.database.assertNotMainThread();
        // compareAndSet lets exactly one caller claim the cached statement; every other concurrent
        // caller compiles its own.
        return this.inUse.compareAndSet(false, true) ? (SqlStatement) this.stmt.getValue() : createNewStatement();
    }

    public final void release(SqlStatement statement) {
        Checks.checkNotNullParameter(statement, "statement");
        // Identity check: only the cached instance clears inUse, and extra statements are simply
        // left alone.
        if (statement == this.stmt.getValue()) {
            this.inUse.set(false);
        }
    }

    public final class CreateStatement extends Lambda implements Function0 {
        public CreateStatement() {
            super(0);
        }

        @Override // functions.Function0
        public final Object invoke() {
            return SharedSQLiteStatement.this.createNewStatement();
        }
    }
}
