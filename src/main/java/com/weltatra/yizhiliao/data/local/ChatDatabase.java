/*
 * Wraps one SQLite file with two tables. In chat_record, each message row carries the peer uid, a
 * direction (the queries treat 0 as received and 1 as sent) and a read_state (0 is unread). The
 * broadcaster table holds one card per uid. A single lazily built instance serves the app, and
 * private helpers turn cursors into ChatRecord or ChatRecordModel lists. The conversation list is
 * built by taking the row with the highest id for each uid.
 */
package com.weltatra.yizhiliao.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.ChatRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The local SQLite store of private chat messages (one row per ChatRecord; a conversation is all
 * rows with the same uid) and of the cached user cards behind BroadcasterCache.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    private static final String RECORDS = "chat_record";
    private static final String USERS = "broadcaster";
    /** deleteOldRecords keeps this many days of messages. */
    private static final long KEEP_DAYS = 30;

    /**
     * Created on the first getInstance call; that method is synchronized, so two threads cannot
     * build two helpers.
     */
    private static ChatDatabase instance;

    public static synchronized ChatDatabase getInstance() {
        if (instance == null) {
            instance = new ChatDatabase();
        }
        return instance;
    }

    private ChatDatabase() {
        super(MyApplication.getInstance(), "chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // message_id is UNIQUE, which is what lets saveRecord detect a duplicate. id is
        // AUTOINCREMENT, so ids follow insertion order, and the queries below order by id rather
        // than by time.
        db.execSQL("CREATE TABLE " + RECORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, message_id TEXT UNIQUE,"
                + " chat_type INTEGER, direction INTEGER, message TEXT, extra TEXT, send_state INTEGER,"
                + " read_state INTEGER, time INTEGER)");
        db.execSQL("CREATE INDEX record_uid ON " + RECORDS + " (uid)");
        // uid is the primary key, so the REPLACE in saveBroadcaster overwrites the whole card for
        // that uid.
        db.execSQL("CREATE TABLE " + USERS + " (uid TEXT PRIMARY KEY, nickname TEXT, portrait TEXT, sex TEXT, age TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the record and gives it its new id; returns false when a record with the same
     * messageID is already stored.
     */
    public boolean saveRecord(ChatRecord record) {
        // With CONFLICT_IGNORE, a clash on the unique message_id returns -1 instead of throwing.
        // SQLite treats NULLs as distinct, so records without a messageID are never seen as
        // duplicates.
        long id = getWritableDatabase().insertWithOnConflict(RECORDS, null, values(record), SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return false;
        }
        // The new id is written back so that updateRecord can later find this row.
        record.setId(id);
        return true;
    }

    public void updateRecord(ChatRecord record) {
        // Rewrites every column except id from the record, so the record must carry an id set by
        // saveRecord or read from the database. An unknown id updates nothing.
        getWritableDatabase().update(RECORDS, values(record), "id = ?", new String[]{String.valueOf(record.getId())});
    }

    public ChatRecord findRecord(String messageID) {
        List<ChatRecord> list = records("message_id = ?", new String[]{messageID}, "id", null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The unread received messages of one conversation, oldest first.
     */
    public List<ChatRecord> getUnreadRecords(String uid) {
        return records("uid = ? AND direction = 0 AND read_state = 0", new String[]{uid}, "id", null);
    }

    /**
     * All unread received messages.
     */
    public List<ChatRecord> getUnreadRecords() {
        return records("direction = 0 AND read_state = 0", null, "id", null);
    }

    public int getUnreadCount(String uid) {
        return count("uid = ? AND direction = 0 AND read_state = 0", new String[]{uid});
    }

    /**
     * How many messages this user has sent.
     */
    public int getSentMessageCount() {
        return count("direction = 1", null);
    }

    /**
     * The newest n messages of a conversation, newest first.
     */
    public List<ChatRecord> getLatestRecords(String uid, long n) {
        // The limit is passed as text, as SQLiteDatabase.query expects; n = 20 gives at most the
        // 20 highest ids of that uid.
        return records("uid = ?", new String[]{uid}, "id DESC", String.valueOf(n));
    }

    /**
     * The n messages of a conversation just older than the one with the given id, newest first.
     */
    public List<ChatRecord> getRecordsBefore(String uid, long n, long id) {
        // Paging: with id = 100 and n = 20 this returns up to 20 ids below 100, highest first.
        // Passing the oldest id of the shown page therefore fetches the next older page.
        return records("uid = ? AND id < ?", new String[]{uid, String.valueOf(id)}, "id DESC", String.valueOf(n));
    }

    public void markAsRead(String uid) {
        ContentValues cv = new ContentValues();
        cv.put("read_state", 1);
        // Only rows still unread are touched, in either direction.
        getWritableDatabase().update(RECORDS, cv, "uid = ? AND read_state = 0", new String[]{uid});
    }

    public void markAllRead() {
        ContentValues cv = new ContentValues();
        cv.put("read_state", 1);
        getWritableDatabase().update(RECORDS, cv, "read_state = 0", null);
    }

    /**
     * Deletes one conversation.
     */
    public void deleteRecord(String uid) {
        getWritableDatabase().delete(RECORDS, "uid = ?", new String[]{uid});
    }

    public void clearAll() {
        getWritableDatabase().delete(RECORDS, null, null);
    }

    /**
     * Deletes messages older than KEEP_DAYS days.
     */
    public void deleteOldRecords() {
        // 30 days is 30 × 86,400,000 = 2,592,000,000 ms, which is too large for an int; KEEP_DAYS
        // being long and the trailing 1000L keep the product in long. Rows are compared on their
        // stored time, so time must be epoch milliseconds.
        long before = System.currentTimeMillis() - KEEP_DAYS * 24 * 3600 * 1000L;
        getWritableDatabase().delete(RECORDS, "time < ?", new String[]{String.valueOf(before)});
    }

    /**
     * The newest `limit` conversations, most recent first.
     */
    public List<ChatRecordModel> loadRecords(int limit) {
        return conversations(String.valueOf(limit));
    }

    public List<ChatRecordModel> loadAllRecords() {
        return conversations(null);
    }

    public void saveBroadcaster(SimpleBroadcaster b) {
        ContentValues cv = new ContentValues();
        cv.put("uid", b.getUid());
        cv.put("nickname", b.getNickname());
        cv.put("portrait", b.getPortrait());
        cv.put("sex", b.getSex());
        cv.put("age", b.getAge());
        getWritableDatabase().insertWithOnConflict(USERS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SimpleBroadcaster findBroadcaster(String uid) {
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor c = getReadableDatabase().query(USERS, null, "uid = ?", new String[]{uid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            SimpleBroadcaster b = new SimpleBroadcaster();
            b.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
            b.setNickname(c.getString(c.getColumnIndexOrThrow("nickname")));
            b.setPortrait(c.getString(c.getColumnIndexOrThrow("portrait")));
            b.setSex(c.getString(c.getColumnIndexOrThrow("sex")));
            b.setAge(c.getString(c.getColumnIndexOrThrow("age")));
            return b;
        }
    }

    private List<ChatRecordModel> conversations(String limit) {
        // For each uid, the MAX(id) subquery picks its newest row, whose text, type and time stand
        // for the conversation. The correlated COUNT adds that uid's unread received messages. For
        // example, rows (1,a), (2,b) and (3,a) give conversation a from row 3, then b from row 2.
        String sql = "SELECT r.uid, r.message, r.chat_type, r.time,"
                + " (SELECT COUNT(*) FROM " + RECORDS + " u WHERE u.uid = r.uid AND u.direction = 0 AND u.read_state = 0)"
                + " FROM " + RECORDS + " r WHERE r.id IN (SELECT MAX(id) FROM " + RECORDS + " GROUP BY uid)"
                + " ORDER BY r.id DESC" + (limit == null ? "" : " LIMIT ?");
        List<ChatRecordModel> list = new ArrayList<>();
        // The limit is bound only when present, so the argument array always matches the number of
        // ? marks.
        try (Cursor c = getReadableDatabase().rawQuery(sql, limit == null ? null : new String[]{limit})) {
            while (c.moveToNext()) {
                // Columns are read by position, in SELECT order: uid, message, chat_type, time,
                // unread count.
                list.add(new ChatRecordModel(c.getString(0), c.getString(1), c.getInt(2), c.getLong(3), c.getInt(4)));
            }
        }
        return list;
    }

    private List<ChatRecord> records(String where, String[] args, String order, String limit) {
        List<ChatRecord> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(RECORDS, null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                ChatRecord r = new ChatRecord();
                // Columns are found by name, so their order in the table does not matter; a
                // missing column throws.
                r.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                r.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
                r.setMessageID(c.getString(c.getColumnIndexOrThrow("message_id")));
                r.setChatType(c.getInt(c.getColumnIndexOrThrow("chat_type")));
                r.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
                r.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
                r.setExtra(c.getString(c.getColumnIndexOrThrow("extra")));
                r.setSendState(c.getInt(c.getColumnIndexOrThrow("send_state")));
                r.setReadState(c.getInt(c.getColumnIndexOrThrow("read_state")));
                r.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                list.add(r);
            }
        }
        return list;
    }

    private int count(String where, String[] args) {
        try (Cursor c = getReadableDatabase().query(RECORDS, new String[]{"COUNT(*)"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static ContentValues values(ChatRecord r) {
        // id is left out, so inserts get a new autoincrement id and updates keep the row's
        // existing id.
        ContentValues cv = new ContentValues();
        cv.put("uid", r.getUid());
        cv.put("message_id", r.getMessageID());
        cv.put("chat_type", r.getChatType());
        cv.put("direction", r.getDirection());
        cv.put("message", r.getMessage());
        cv.put("extra", r.getExtra());
        cv.put("send_state", r.getSendState());
        cv.put("read_state", r.getReadState());
        cv.put("time", r.getTime());
        return cv;
    }
}
