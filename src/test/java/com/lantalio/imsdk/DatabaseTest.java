/*
 * Checks that the per-user message database opens and ends at version 17 from files laid out the
 * way older versions left them. It also checks that the table and column checks answer false,
 * rather than fail, for what is absent.
 */
package com.lantalio.imsdk;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.imsdk.core.database.DBManager;
import com.lantalio.imsdk.core.database.IMMessageDbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.lantalio.imsdk.core.database.IMMessageDbHelper.checkColumnExist;
import static com.lantalio.imsdk.core.database.IMMessageDbHelper.checkTableExist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends ImsdkTestBase {
    /** A database as an older version of the SDK left it. */
    static void older(String user, int version) {
        Context context = RuntimeEnvironment.getApplication();
        // The file name the SDK uses for the user's messages, so opening through the SDK finds
        // this file.
        SQLiteDatabase db = context.openOrCreateDatabase(user + "_msg.db", 0, null);
        db.execSQL("CREATE TABLE IM_Message (id TEXT PRIMARY KEY, conversationID TEXT, time INTEGER)");
        // One row, so a rebuilt IM_Message (no rows) can be told from a kept one (one row).
        db.execSQL("INSERT INTO IM_Message VALUES ('old', 'bob@localhost', 1)");
        if (version >= 12) {
            db.execSQL("CREATE INDEX idx_cid ON IM_Message(conversationID)");
            db.execSQL("CREATE INDEX idx_time ON IM_Message(time)");
        }
        if (version >= 13) {
            db.execSQL("CREATE TABLE CommentMessage (id TEXT PRIMARY KEY, replyMsgId TEXT, conversationId TEXT)");
            db.execSQL("CREATE INDEX idx_comment_rid ON CommentMessage(replyMsgId)");
            db.execSQL("CREATE INDEX idx_comment_cid ON CommentMessage(conversationId)");
        }
        db.execSQL("CREATE TABLE UserVCard (id TEXT)");
        // The stored version decides which upgrade steps run when the SDK opens the file.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void opensFromEveryOlderVersion() {
        // 18 is newer than the current 17 and still ends at 17.
        for (int version : new int[]{1, 10, 11, 12, 13, 15, 16, 17, 18}) {
            String user = "user" + version;
            account(user, "");
            older(user, version);
            DBManager.getInstance(user);
            SQLiteDatabase db = IMMessageDbHelper.getInstance(user, null, "").getReadableDatabase();
            String at = "version " + version;
            assertEquals(at, 17, db.getVersion());
            assertTrue(at, checkTableExist(db, "CommentMessage") && checkTableExist(db, "RecentConversation"));
            // Before 16 IM_Message is made anew with the current schema; from 16 on its rows stay.
            assertEquals(at, version < 16, checkColumnExist(db, "IM_Message", "msgType"));
            assertEquals(at, version < 16 ? 0 : 1, DatabaseUtils.queryNumEntries(db, "IM_Message"));
            // displaytype is added when coming from 16 or below; from 17 and 18 UserVCard stays as
            // older() made it.
            assertEquals(at, version <= 16, checkColumnExist(db, "UserVCard", "displaytype"));
        }
    }

    @Test
    public void checksAnswerFalseForWhatIsMissing() {
        // An in-memory database, so nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a INTEGER)");
        assertTrue(checkTableExist(db, "t"));
        assertFalse(checkTableExist(db, "u"));
        assertTrue(checkColumnExist(db, "t", "a"));
        assertFalse(checkColumnExist(db, "t", "b"));
        // A missing table also gives false for its columns.
        assertFalse(checkColumnExist(db, "u", "a"));
    }
}
