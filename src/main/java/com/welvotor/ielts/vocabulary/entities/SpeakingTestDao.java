/*
 * Maps SpeakingTest entities to and from the SPEAKING_TEST table through greenDAO. The column
 * order in Properties, the CREATE TABLE statement, the bind positions and the cursor offsets must
 * all agree: property ordinal n is cursor column offset+n when reading and bind index n+1 when
 * writing. Dates are stored as epoch milliseconds in an INTEGER column. A nullable field that is
 * null is left unbound, so it is written as SQL NULL. The id is also the SQLite row id, so an
 * insert without an id writes the new row id back into the entity.
 */
package com.welvotor.ielts.vocabulary.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SPEAKING_TEST".
*/
public class SpeakingTestDao extends AbstractDao<SpeakingTest, Long> {

    public static final String TABLENAME = "SPEAKING_TEST";

    /**
     * Properties of entity SpeakingTest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name; only Id is the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vocabulary_id = new Property(1, Long.class, "vocabulary_id", false, "VOCABULARY_ID");
        public final static Property File_name = new Property(2, String.class, "file_name", false, "FILE_NAME");
        public final static Property Read = new Property(3, String.class, "read", false, "READ");
        public final static Property Stars = new Property(4, int.class, "stars", false, "STARS");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property Created = new Property(6, java.util.Date.class, "created", false, "CREATED");
    }


    public SpeakingTestDao(DaoConfig config) {
        super(config);
    }
    
    public SpeakingTestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPEAKING_TEST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VOCABULARY_ID\" INTEGER NOT NULL ," + // 1: vocabulary_id
                "\"FILE_NAME\" TEXT," + // 2: file_name
                "\"READ\" TEXT," + // 3: read
                "\"STARS\" INTEGER NOT NULL ," + // 4: stars
                "\"TEXT\" TEXT," + // 5: text
                "\"CREATED\" INTEGER);"); // 6: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPEAKING_TEST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SpeakingTest entity) {
        // Bindings persist on a reused statement, so clearing them first makes each field skipped
        // below for being null go in as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, which for an INTEGER PRIMARY KEY lets SQLite assign the
            // next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVocabulary_id());
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(3, file_name);
        }
 
        String read = entity.getRead();
        if (read != null) {
            stmt.bindString(4, read);
        }
        stmt.bindLong(5, entity.getStars());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Stored as milliseconds since the epoch, e.g. a Date 1000 ms past the epoch is stored
            // as 1000; readEntity turns it back with new Date(long).
            stmt.bindLong(7, created.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SpeakingTest entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; when a
        // column changes, both overloads must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVocabulary_id());
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(3, file_name);
        }
 
        String read = entity.getRead();
        if (read != null) {
            stmt.bindString(4, read);
        }
        stmt.bindLong(5, entity.getStars());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(7, created.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so with offset 3 in a joined row it
        // is read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SpeakingTest readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+6 in Properties order; nullable
        // columns are checked with isNull first, so a NULL id or date becomes null rather than 0.
        SpeakingTest entity = new SpeakingTest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // vocabulary_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // read
            cursor.getInt(offset + 4), // stars
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // created
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpeakingTest entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the readEntity
        // that constructs one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVocabulary_id(cursor.getLong(offset + 1));
        entity.setFile_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRead(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStars(cursor.getInt(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SpeakingTest entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it equals the SQLite row id, so the insert's row
        // id becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SpeakingTest entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SpeakingTest entity) {
        // False until an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
