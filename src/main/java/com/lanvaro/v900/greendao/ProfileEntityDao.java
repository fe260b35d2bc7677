/*
 * Maps ProfileEntity objects to rows of the PROFILE_ENTITY SQLite table for greenDAO. createTable
 * and dropTable manage the schema, the bindValues pair writes an entity into a prepared statement,
 * and the readEntity pair builds or refills an entity from a cursor. All of them share one column
 * order (id, name, img, console, mode, profile, recommended), which must match the Properties
 * ordinals, the bind indexes (ordinal + 1) and the cursor offsets.
 */
package com.lanvaro.v900.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanvaro.v900.ui.bean.ProfileEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PROFILE_ENTITY".
 */
public class ProfileEntityDao extends AbstractDao<ProfileEntity, Long> {

    public static final String TABLENAME = "PROFILE_ENTITY";

    /**
     * Properties of entity ProfileEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index and its last is the SQL column name;
         * only Id is the primary key, stored as the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Img = new Property(2, String.class, "img", false, "IMG");
        public final static Property Console = new Property(3, int.class, "console", false, "CONSOLE");
        public final static Property Mode = new Property(4, int.class, "mode", false, "MODE");
        public final static Property Profile = new Property(5, String.class, "profile", false, "PROFILE");
        /**
         * The Java field recommended is stored in a column named is_recommended, so queries must
         * go through this Property rather than the field name.
         */
        public final static Property Recommended = new Property(6, boolean.class, "recommended", false, "is_recommended");
    }


    public ProfileEntityDao(DaoConfig config) {
        super(config);
    }

    public ProfileEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String fields become nullable TEXT columns, while int and boolean fields are INTEGER NOT
        // NULL because primitives cannot hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMG\" TEXT," + // 2: img
                "\"CONSOLE\" INTEGER NOT NULL ," + // 3: console
                "\"MODE\" INTEGER NOT NULL ," + // 4: mode
                "\"PROFILE\" TEXT," + // 5: profile
                "\"is_recommended\" INTEGER NOT NULL );"); // 6: recommended
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProfileEntity entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // that parameter must then be NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With no id bound, the _id parameter stays NULL and SQLite's AUTOINCREMENT picks the
            // next key on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(3, img);
        }
        stmt.bindLong(4, entity.getConsole());
        stmt.bindLong(5, entity.getMode());

        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(6, profile);
        }
        // Booleans are stored as 1 or 0; the readers turn any nonzero value back into true.
        stmt.bindLong(7, entity.getRecommended() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProfileEntity entity) {
        // Same bindings as the DatabaseStatement version; both must change together when a column
        // is added.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(3, img);
        }
        stmt.bindLong(4, entity.getConsole());
        stmt.bindLong(5, entity.getMode());

        String profile = entity.getProfile();
        if (profile != null) {
            stmt.bindString(6, profile);
        }
        stmt.bindLong(7, entity.getRecommended() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProfileEntity readEntity(Cursor cursor, int offset) {
        // Column reads are relative to offset so the entity can be read from a cursor whose
        // columns start later, as in joined queries. Nullable columns are checked with isNull so a
        // missing value comes back as null.
        ProfileEntity entity = new ProfileEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // img
                cursor.getInt(offset + 3), // console
                cursor.getInt(offset + 4), // mode
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profile
                cursor.getShort(offset + 6) != 0 // recommended
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProfileEntity entity, int offset) {
        // Refills an existing instance in place, field for field, in the same order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConsole(cursor.getInt(offset + 3));
        entity.setMode(cursor.getInt(offset + 4));
        entity.setProfile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecommended(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ProfileEntity entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, so SQLite's row id is the key itself and can be
        // copied straight into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProfileEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProfileEntity entity) {
        // Unlike getKey, this reads entity without a null check, so callers must pass a non-null
        // entity; an unsaved entity with a null id reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
