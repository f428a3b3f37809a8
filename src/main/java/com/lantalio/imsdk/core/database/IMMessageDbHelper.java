/*
 * Opens and migrates each user's message database, named after the user id plus "_msg.db", which
 * holds the IM_Message and CommentMessage tables. A single process-wide helper is built lazily
 * under a lock. getInstance returns it no matter which arguments later calls pass, until destroy
 * closes it and clears the field so the next call can open another user's file. onCreate builds
 * both tables through DAOHelper with the stored password and then adds their indexes. onUpgrade
 * walks a fresh or older schema forward step by step, using the static table and column probes for
 * the final step.
 */
package com.lantalio.imsdk.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.module.CommentMessage;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.util.LogUtil;

public class IMMessageDbHelper extends SQLiteOpenHelper {
    private static final String TAG = IMMessageDbHelper.class.getSimpleName();
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, so each new
     * schema change needs its own block there guarded by oldVersion below the new number.
     */
    private static final int VERSION = 17;
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed helper
     * published by createInstance.
     */
    private static volatile IMMessageDbHelper instance;
    Context context;
    String userId;//用户的userId，创建数据库的时候用
    String password;

    /**
     * The first call's userId, context and password decide the database; later calls with other
     * values still get that same helper until destroy runs.
     */
    public static IMMessageDbHelper getInstance(String userId,
                                                Context context, String password) {
        if (instance == null) {
            createInstance(userId, context, password);
        }
        return instance;
    }

    /**
     * A failure while closing is only logged, and the field is cleared regardless.
     */
    public static void destroy() {
        if (instance != null) {
            try {
                instance.close();
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
        instance = null;
    }

    private synchronized static void createInstance(String userId,
                                                    Context context, String password) {
        // Checked again inside the lock because two threads can both pass the unlocked check in
        // getInstance; without this each would build its own helper.
        if (instance == null)
            instance = new IMMessageDbHelper(userId, context, password);
    }

    private IMMessageDbHelper(String userId, Context context, String password) {
        // For example, userId "u1" gives the file "u1_msg.db"; the null factory means default
        // cursors.
        super(context, userId + "_msg.db", null, VERSION);
        this.userId = userId;
        this.context = context;
        this.password = password;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA cache_size = 8000;");
        db.execSQL("PRAGMA temp_store = MEMORY;");
        //create IM_Message table
        DAOHelper<IMMessage> daoHelper = new DAOHelper<>(this, IMMessage.class, password);
        // IM_Message gets its table name set explicitly, while the CommentMessage helper below has
        // none set, and its index statements refer to it as CommentMessage.
        daoHelper.setTableName("IM_Message");
        daoHelper.createTable(db);
        // Indexes are created only after the table exists, since CREATE INDEX fails on a missing
        // table.
        db.execSQL("CREATE INDEX idx_cid ON IM_Message(conversationID);");
        db.execSQL("CREATE INDEX idx_time ON IM_Message(time);");

        //create CommentMessage table
        DAOHelper<CommentMessage> commentMessageDAOHelper = new DAOHelper<>(this, CommentMessage.class, password);
        commentMessageDAOHelper.createTable(db);
        db.execSQL("CREATE INDEX idx_comment_rid ON CommentMessage(replyMsgId);");
        db.execSQL("CREATE INDEX idx_comment_cid ON CommentMessage(conversationId);");
    }

    /**
     * Steps are cumulative: a database at version 11 passes every block below in order up to 17.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (sqLiteDatabase.isReadOnly())
            return;
        // Versions before 11 are rebuilt from scratch through onCreate, which already creates the
        // indexes and the CommentMessage table of the next two steps, so those are skipped.
        if (oldVersion < 11) {
            context.deleteDatabase(userId + "_msg.db");
            onCreate(sqLiteDatabase);
            // Jumping to 13 still lets the later blocks run, so a database at version 9 is
            // rebuilt, then has IM_Message dropped and recreated by the version 16 step and
            // UserVCard checked by the version 17 step.
            oldVersion = 13;
        }
        if (oldVersion < 12) {
            sqLiteDatabase.execSQL("CREATE INDEX idx_cid ON IM_Message(conversationID);");
            sqLiteDatabase.execSQL("CREATE INDEX idx_time ON IM_Message(time);");
        }
        if (oldVersion < 13) {
            // Unlike onCreate, this step takes its CommentMessage helper from DBManager, keyed by
            // the current user's id, rather than building one with this helper's password.
            DAOHelper<CommentMessage> commentMessageDAOHelper = DBManager.getInstance(CurrentPreference.getInstance().getUserId()).getMsgDAOHelper(CommentMessage.class);
            commentMessageDAOHelper.createTable(sqLiteDatabase);
            sqLiteDatabase.execSQL("CREATE INDEX idx_comment_rid ON CommentMessage(replyMsgId);");
            sqLiteDatabase.execSQL("CREATE INDEX idx_comment_cid ON CommentMessage(conversationId);");
        }
        if (oldVersion < 16) {
            // Dropping IM_Message discards every stored message, and the table is recreated from
            // the current IMMessage fields; IF EXISTS keeps the drops from failing when an index
            // or the table is absent.
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS idx_cid");
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS idx_time");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS IM_Message");
            DAOHelper<IMMessage> daoHelper = new DAOHelper<>(this, IMMessage.class, password);
            daoHelper.setTableName("IM_Message");
            daoHelper.createTable(sqLiteDatabase);
            sqLiteDatabase.execSQL("CREATE INDEX idx_cid ON IM_Message(conversationID);");
            sqLiteDatabase.execSQL("CREATE INDEX idx_time ON IM_Message(time);");
        }

        if (oldVersion < 17) {
            // The column is added only when UserVCard exists and lacks it, so on a database
            // without that table, or one already altered, this step does nothing.
            if (checkTableExist(sqLiteDatabase, "UserVCard") &&
                    !checkColumnExist(sqLiteDatabase, "UserVCard", "displaytype")) {
                sqLiteDatabase.execSQL("ALTER TABLE UserVCard add displaytype integer default 0");
            }
        }
    }

    public static boolean checkTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Counts sqlite_master entries of type table with the bound name: 0 means absent, 1
            // means present. Any exception is logged and leaves the result false, and the cursor
            // is closed in finally.
            String sql = "SELECT count(*) FROM sqlite_master where type='table' AND name=?";
            cursor = db.rawQuery(sql, new String[]{tableName});
            cursor.moveToFirst();
            //返回0为不存在此表，返回1 为存在。
            if (cursor.getInt(0) > 0) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            com.lantalio.hy.util.LogUtil.e("checkTableExist...", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Table names cannot be bound as parameters, so the name is concatenated. LIMIT 0
            // returns no rows, but the cursor still carries the column names, so getColumnIndex
            // returns -1 only when the column is absent; a missing table throws, is logged, and
            // yields false.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            com.lantalio.hy.util.LogUtil.e("checkColumnExists...", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so
     * opening a newer file with this version leaves the schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int old, int ver) {
    }
}
