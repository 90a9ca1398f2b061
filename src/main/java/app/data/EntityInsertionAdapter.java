package app.data;

import androidx.room.h_2;

import app.sqlite.SqlStatement;

public abstract class EntityInsertionAdapter extends SharedSqliteStatement {

    public EntityInsertionAdapter(h_2 database) {
        super( database );
    }

    /**
     * Binds the entity and inserts it into the database.
     *
     * @param entity the entity to insert
     */
    public final void insert(Object entity) {
        // The statement is shared, so release runs in finally and returns it even when bind or the
        // insert throws.
        SqlStatement stmt = acquire();
        try {
            bind( stmt, entity );
            stmt.executeInsert();
        } finally {
            release( stmt );
        }
    }

    protected abstract void bind(SqlStatement statement, Object entity);
}
