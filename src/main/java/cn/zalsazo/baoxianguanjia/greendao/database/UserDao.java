/*
 * Maps User entities to rows of the USER table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into an insert or update statement, and readKey and the
 * readEntity overloads turn cursor rows back into entities. Column order is the contract they all
 * share: the Properties ordinal, the CREATE TABLE column, the statement bind index minus one and
 * the cursor offset all use the same position, from _id at 0 to C_VERSION at 8. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package cn.zalsazo.baoxianguanjia.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here must match the column order in createTable and the positions used in
         * bindValues and both readEntity overloads, so adding a column means changing all four
         * together; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, int.class, "Uid", false, "UID");
        public final static Property M_version = new Property(2, int.class, "M_version", false, "M_VERSION");
        public final static Property P_version = new Property(3, int.class, "P_version", false, "P_VERSION");
        public final static Property F_version = new Property(4, int.class, "F_version", false, "F_VERSION");
        public final static Property H_version = new Property(5, int.class, "H_version", false, "H_VERSION");
        public final static Property I_version = new Property(6, int.class, "I_version", false, "I_VERSION");
        public final static Property N_version = new Property(7, int.class, "N_version", false, "N_VERSION");
        public final static Property C_version = new Property(8, int.class, "C_version", false, "C_VERSION");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table on a database that already has it does nothing
        // instead of failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" INTEGER NOT NULL ," + // 1: Uid
                "\"M_VERSION\" INTEGER NOT NULL ," + // 2: M_version
                "\"P_VERSION\" INTEGER NOT NULL ," + // 3: P_version
                "\"F_VERSION\" INTEGER NOT NULL ," + // 4: F_version
                "\"H_VERSION\" INTEGER NOT NULL ," + // 5: H_version
                "\"I_VERSION\" INTEGER NOT NULL ," + // 6: I_version
                "\"N_VERSION\" INTEGER NOT NULL ," + // 7: N_version
                "\"C_VERSION\" INTEGER NOT NULL );"); // 8: C_version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, so bindings are cleared first; a null id then stays unbound
        // (NULL) instead of keeping the previous entity's id, and SQLite picks a new row id for
        // the INTEGER PRIMARY KEY column.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLite bind indexes start at 1, so the column at position n is bound at n + 1; the int
        // fields widen to long.
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getM_version());
        stmt.bindLong(4, entity.getP_version());
        stmt.bindLong(5, entity.getF_version());
        stmt.bindLong(6, entity.getH_version());
        stmt.bindLong(7, entity.getI_version());
        stmt.bindLong(8, entity.getN_version());
        stmt.bindLong(9, entity.getC_version());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them; a NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The int columns are declared NOT NULL, so reading them with getInt and no null check
        // matches the schema.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // Uid
                cursor.getInt(offset + 2), // M_version
                cursor.getInt(offset + 3), // P_version
                cursor.getInt(offset + 4), // F_version
                cursor.getInt(offset + 5), // H_version
                cursor.getInt(offset + 6), // I_version
                cursor.getInt(offset + 7), // N_version
                cursor.getInt(offset + 8) // C_version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing entity in place, using the same column positions as the overload
        // that builds a new User.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getInt(offset + 1));
        entity.setM_version(cursor.getInt(offset + 2));
        entity.setP_version(cursor.getInt(offset + 3));
        entity.setF_version(cursor.getInt(offset + 4));
        entity.setH_version(cursor.getInt(offset + 5));
        entity.setI_version(cursor.getInt(offset + 6));
        entity.setN_version(cursor.getInt(offset + 7));
        entity.setC_version(cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the row id SQLite used for the insert, written back so the entity carries its
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows and refresh entities from the database.
        return true;
    }

}
