/*
 * Maps JPushDataBean objects to rows of JPUSH_DATA_BEAN for greenDAO. Apart from the key, every
 * column is nullable TEXT, so bindValues binds the eight strings in a loop and readEntity checks
 * each column for NULL. The order of the array in bindValues, the Properties ordinals and the
 * CREATE TABLE list must stay the same, since all three address columns by position.
 */
package com.ly.gjcar.driver.green.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the car-data drafts, whose entity is {@link JPushDataBean}: table "JPUSH_DATA_BEAN".
 * Phone is the property of the field alias.
 */
public class UserInfoDao extends AbstractDao<JPushDataBean, Long> {

    public static final String TABLENAME = "JPUSH_DATA_BEAN";

    /**
     * Properties of entity JPushDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Image = new Property(1, String.class, "image", false, "IMAGE");
        public final static Property Badge = new Property(2, String.class, "badge", false, "BADGE");
        public final static Property Channel = new Property(3, String.class, "channel", false, "CHANNEL");
        public final static Property Sound = new Property(4, String.class, "sound", false, "SOUND");
        public final static Property Category = new Property(5, String.class, "category", false, "CATEGORY");
        public final static Property Priority = new Property(6, String.class, "priority", false, "PRIORITY");
        public final static Property Tag = new Property(7, String.class, "tag", false, "TAG");
        /**
         * Queries on the phone number use this property, for example Properties.Phone.eq(phone),
         * which filters on ALIAS.
         */
        public final static Property Phone = new Property(8, String.class, "alias", false, "ALIAS");
    }

    public UserInfoDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added when the open helper upgrades, so a table that is already there
        // is kept as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JPUSH_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IMAGE\" TEXT," + // 1: image
                "\"BADGE\" TEXT," + // 2: badge
                "\"CHANNEL\" TEXT," + // 3: channel
                "\"SOUND\" TEXT," + // 4: sound
                "\"CATEGORY\" TEXT," + // 5: category
                "\"PRIORITY\" TEXT," + // 6: priority
                "\"TAG\" TEXT," + // 7: tag
                "\"ALIAS\" TEXT);"); // 8: alias
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JPushDataBean entity) {
        // Old bindings from an earlier use of this statement are cleared, so a field left unbound
        // below is written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Without an id, the insert lets AUTOINCREMENT choose the _id.
            stmt.bindLong(1, id);
        }
        // Listed in column order; array position i is bound at statement index i + 2 because index
        // 1 is _id, so image goes to 2 and alias to 9.
        String[] values = {entity.getImage(), entity.getBadge(), entity.getChannel(), entity.getSound(),
                entity.getCategory(), entity.getPriority(), entity.getTag(), entity.getAlias()};
        for (int i = 0; i < values.length; i++) {
            // A null string is skipped, which leaves that column NULL.
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JPushDataBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 at the given offset is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JPushDataBean readEntity(Cursor cursor, int offset) {
        JPushDataBean entity = new JPushDataBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JPushDataBean entity, int offset) {
        // Column offset + n fills the field whose property ordinal is n, turning NULL into null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBadge(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSound(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPriority(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAlias(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(JPushDataBean entity, long rowId) {
        // Copies the id SQLite assigned into the draft, so saving it again with save() updates
        // this row instead of adding one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JPushDataBean entity) {
        // Tolerates null: a null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JPushDataBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update() be used on drafts.
        return true;
    }
}
