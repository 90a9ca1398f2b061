/*
 * Holds one SQL string and its bind arguments in parallel arrays indexed by bind position, and
 * keeps recycled instances in a shared static pool keyed by capacity. A caller takes an instance
 * through acquire, records values with the bind methods, and lets bindTo replay them onto another
 * SqlProgram. The caller then hands the instance back through release. All pool access
 * synchronizes on POOL itself, while the argument arrays belong to whichever caller currently
 * holds the instance.
 */
package app.data;

import app.sqlite.SqlProgram;
import app.sqlite.SqlQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements {@link SqlQuery} and {@link SqlProgram} at once and recycles itself
 * into a pool after use.
 */
public class PooledSqlQuery implements SqlQuery, SqlProgram {

    // Bind argument types.
    private static final int NULL = 1;
    private static final int LONG = 2;
    private static final int DOUBLE = 3;
    private static final int STRING = 4;
    private static final int BLOB = 5;

    // Maximum number of queries to hold in the pool.
    private static final int POOL_LIMIT = 15;
    // Once a query is recycled, we'll trim pool to this size.
    private static final int DESIRED_POOL_SIZE = 10;
    /**
     * Keyed by capacity, so at most one idle instance per capacity is kept. Ordering by key lets
     * acquire find the smallest instance that is large enough.
     */
    static final TreeMap<Integer, PooledSqlQuery> POOL = new TreeMap<>();

    private volatile String query;
    final int capacity;
    int argCount;
    /**
     * Slot 0 is never used. A slot that was never bound stays 0, which matches no case in bindTo,
     * so it is skipped.
     */
    private final int[] argTypes;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private PooledSqlQuery(int capacity) {
        this.capacity = capacity;
        // bind indices start at 1
        int limit = capacity + 1;
        argTypes = new int[limit];
        longArgs = new long[limit];
        doubleArgs = new double[limit];
        stringArgs = new String[limit];
        blobArgs = new byte[limit][];
    }

    /**
     * ceilingEntry picks the smallest pooled capacity at or above argCount. For example, with
     * capacities 2 and 5 idle, a request for 3 takes the 5-instance and a request for 6 builds a
     * new one. The pool lock is dropped before a new instance is built.
     */
    public static PooledSqlQuery acquire(String query, int argCount) {
        synchronized (POOL) {
            Map.Entry<Integer, PooledSqlQuery>
                    entry = POOL.ceilingEntry(argCount);
            if (entry != null) {
                POOL.remove( entry.getKey() );
                PooledSqlQuery sqLiteQuery = entry.getValue();
                sqLiteQuery.init( query, argCount );
                return sqLiteQuery;
            }
        }
        PooledSqlQuery
                sqLiteQuery = new PooledSqlQuery( argCount );
        sqLiteQuery.init( query, argCount );
        return sqLiteQuery;
    }

    /**
     * Runs only under the POOL lock held by release. Past 15 entries it drops the largest
     * capacities first. Since each release adds at most one entry, the trigger is 16 entries,
     * which removes 6 and leaves 10.
     */
    private static void trimPool() {
        int size = POOL.size();
        if (size > POOL_LIMIT) {
            int toRemove = size - DESIRED_POOL_SIZE;
            Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
            while (toRemove-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindNull(int bindIndex) {
        argTypes[bindIndex] = NULL;
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public void bindTo(SqlProgram program) {
        // Replays only indices 1 to argCount. A reused instance may hold more slots from earlier
        // use, and those are not replayed.
        for (int i = 1; i <= argCount; i++) {
            switch (argTypes[i]) {
                case NULL:
                    program.bindNull( i );
                    break;
                case LONG:
                    program.bindLong( i, longArgs[i] );
                    break;
                case DOUBLE:
                    program.bindDouble( i, doubleArgs[i] );
                    break;
                case STRING:
                    program.bindString( i, stringArgs[i] );
                    break;
                case BLOB:
                    program.bindBlob( i, blobArgs[i] );
                    break;
            }
        }
    }

    @Override
    public void close() {
    }

    /**
     * Earlier argument types and values are not cleared here, so every index up to numBindArgs
     * must be bound again before bindTo.
     */
    void init(String supportSql, int numBindArgs) {
        query = supportSql;
        argCount = numBindArgs;
    }

    @Override
    public void bindString(int bindIndex, String value) {
        argTypes[bindIndex] = STRING;
        stringArgs[bindIndex] = value;
    }

    @Override
    public void bindDouble(int bindIndex, double value) {
        argTypes[bindIndex] = DOUBLE;
        doubleArgs[bindIndex] = value;
    }

    @Override
    public void bindLong(int bindIndex, long value) {
        argTypes[bindIndex] = LONG;
        longArgs[bindIndex] = value;
    }

    @Override
    public void bindBlob(int bindIndex, byte[] value) {
        argTypes[bindIndex] = BLOB;
        blobArgs[bindIndex] = value;
    }

    /**
     * Releases the query back into the pool.
     */
    public void release() {
        synchronized (POOL) {
            // An idle instance already stored under the same capacity is displaced and dropped.
            // After this call the instance may be handed to another acquire, so the caller must
            // stop using it.
            POOL.put(capacity, this);
            trimPool();
        }
    }
}
