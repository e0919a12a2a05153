/*
 * Maps VideoModel to rows of VIDEO_MODEL for greenDAO. Properties lists the ten columns in index
 * order. bindValues writes an entity's fields into a statement in that order, and the readEntity
 * methods read a cursor row back from a given offset. Text columns may hold NULL and round-trip to
 * null fields. Numeric columns are NOT NULL and always hold the entity's primitive values.
 */
package com.facebook.instagram.video.downloader.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_MODEL", as greenDAO's generator writes one.
 */
public class VideoModelDao extends AbstractDao<VideoModel, Long> {

    public static final String TABLENAME = "VIDEO_MODEL";

    /**
     * Properties of entity VideoModel, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        /**
         * currentSize is an int while size is a long, so a current size above Integer.MAX_VALUE
         * cannot be stored.
         */
        public final static Property CurrentSize = new Property(5, int.class, "currentSize", false, "CURRENT_SIZE");
        public final static Property Cover = new Property(6, String.class, "cover", false, "COVER");
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        public final static Property DurationStr = new Property(8, String.class, "durationStr", false, "DURATION_STR");
        public final static Property FilePath = new Property(9, String.class, "filePath", false, "FILE_PATH");
    }

    public VideoModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only TEXT columns allow NULL; each INTEGER column is NOT NULL because its field is a
        // primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"TITLE\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"SIZE\" INTEGER NOT NULL ," +
                "\"URL\" TEXT," +
                "\"CURRENT_SIZE\" INTEGER NOT NULL ," +
                "\"COVER\" TEXT," +
                "\"DURATION\" INTEGER NOT NULL ," +
                "\"DURATION_STR\" TEXT," +
                "\"FILE_PATH\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoModel entity) {
        // Clearing first matters for the string columns: a parameter that bindString skips stays
        // NULL instead of keeping the previous row's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        bindString(stmt, 2, entity.getTitle());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getSize());
        bindString(stmt, 5, entity.getUrl());
        stmt.bindLong(6, entity.getCurrentSize());
        bindString(stmt, 7, entity.getCover());
        stmt.bindLong(8, entity.getDuration());
        bindString(stmt, 9, entity.getDurationStr());
        bindString(stmt, 10, entity.getFilePath());
    }

    /**
     * A null value leaves the parameter unbound, which SQLite stores as NULL. For example, a video
     * with no title gets a NULL TITLE, and readEntity turns it back into null.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset);
    }

    @Override
    public VideoModel readEntity(Cursor cursor, int offset) {
        // The entity is created with its no-argument constructor, and every field is then filled
        // by the overload below.
        VideoModel entity = new VideoModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoModel entity, int offset) {
        // Offsets follow Properties. For example, offset 0 reads _id at 0 and FILE_PATH at 9, and
        // offset 10 reads them at 10 and 19.
        entity.setId(cursor.getLong(offset));
        // isNull is checked first so that a NULL text column becomes null on the entity.
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentSize(cursor.getInt(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        entity.setDurationStr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFilePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoModel entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id returned equals the id that was bound.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VideoModel entity) {
        // id is a primitive long, so every entity counts as having a key, even one whose id is
        // still 0.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
