/*
 * Maps CitySearchBean2 objects to rows of CITY_SEARCH_BEAN2 for greenDAO. Three parts must agree
 * on one column order: the Properties ordinals, the CREATE TABLE list, and the positions used in
 * bindValues and readEntity. Writing goes through bindValues, where property ordinal n is bound at
 * statement index n + 1. Reading goes through readEntity, which reads column offset + n. After an
 * insert, updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for the push messages, whose entity is {@link CitySearchBean2}: table "CITY_SEARCH_BEAN2".
 * OrderId, IsRead and Phone are the properties of the fields name, hot and remark.
 */
public class JPushDataBeanDao extends AbstractDao<CitySearchBean2, Long> {

    public static final String TABLENAME = "CITY_SEARCH_BEAN2";

    /**
     * Properties of entity CitySearchBean2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, whether it is the key, and column
         * name; queries refer to these, for example Properties.OrderId.eq(orderId) filters on
         * NAME.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Level = new Property(1, int.class, "level", false, "LEVEL");
        public final static Property SortOrder = new Property(2, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property OrderId = new Property(3, String.class, "name", false, "NAME");
        public final static Property Initial = new Property(4, String.class, "initial", false, "INITIAL");
        public final static Property Pinyin = new Property(5, String.class, "pinyin", false, "PINYIN");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property FullName = new Property(7, String.class, "fullName", false, "FULL_NAME");
        public final static Property Code = new Property(8, String.class, "code", false, "CODE");
        public final static Property IsRead = new Property(9, boolean.class, "hot", false, "HOT");
        public final static Property Phone = new Property(10, String.class, "remark", false, "REMARK");
    }

    public JPushDataBeanDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // On upgrade the helper passes true, so an existing table is left as it is instead of
        // failing the statement.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY_SEARCH_BEAN2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LEVEL\" INTEGER NOT NULL ," + // 1: level
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 2: sortOrder
                "\"NAME\" TEXT," + // 3: name
                "\"INITIAL\" TEXT," + // 4: initial
                "\"PINYIN\" TEXT," + // 5: pinyin
                "\"PROVINCE\" TEXT," + // 6: province
                "\"FULL_NAME\" TEXT," + // 7: fullName
                "\"CODE\" TEXT," + // 8: code
                "\"HOT\" INTEGER NOT NULL ," + // 9: hot
                "\"REMARK\" TEXT);"); // 10: remark
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CitySearchBean2 entity) {
        // Statements are reused, so old bindings are cleared first; a parameter that is skipped
        // below then goes in as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id bound, the _id column gets a new AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevel());
        stmt.bindLong(3, entity.getSortOrder());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getInitial());
        bindString(stmt, 6, entity.getPinyin());
        bindString(stmt, 7, entity.getProvince());
        bindString(stmt, 8, entity.getFullName());
        bindString(stmt, 9, entity.getCode());
        // Booleans are stored as 1 or 0 because the column is an INTEGER.
        stmt.bindLong(10, entity.isHot() ? 1L : 0L);
        bindString(stmt, 11, entity.getRemark());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CitySearchBean2 entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // A null string is not bound, which after clearBindings leaves that column NULL.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's columns, read at offset so the same code works when
        // those columns do not start at cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CitySearchBean2 readEntity(Cursor cursor, int offset) {
        CitySearchBean2 entity = new CitySearchBean2();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CitySearchBean2 entity, int offset) {
        // Column offset + n fills the field with property ordinal n; nullable columns are checked
        // with isNull so NULL becomes null, while the NOT NULL integer columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLevel(cursor.getInt(offset + 1));
        entity.setSortOrder(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInitial(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFullName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHot(cursor.getShort(offset + 9) != 0);
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(CitySearchBean2 entity, long rowId) {
        // The row id SQLite gave the insert is copied into the entity, so a later update or delete
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CitySearchBean2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CitySearchBean2 entity) {
        // False for an entity that was never inserted and was given no id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on this entity type; greenDAO refuses updates when this is false.
        return true;
    }
}
