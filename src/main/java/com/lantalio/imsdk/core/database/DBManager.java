/*
 * getInstance keeps one DBManager for the current user and replaces it when the userId differs,
 * destroying the previous database helper before opening the new one; getMsgDAOHelper builds table
 * helpers on that database.
 */
package com.lantalio.imsdk.core.database;

import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.common.QunarIMApp;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.module.RecentConversation;

/**
 * The message database of one user; asking for another user closes the one before.
 */
public class DBManager {
    private static DBManager instance;
    private final String userId;
    private final IMMessageDbHelper helper;

    private DBManager(String userId) {
        this.userId = userId;
        IMMessageDbHelper.destroy();
        helper = IMMessageDbHelper.getInstance(userId, QunarIMApp.getContext(), CurrentPreference.getInstance().getPassword());
    }

    public static synchronized DBManager getInstance(String userId) {
        // Synchronized so two threads switching users at once cannot both build a manager.
        if (instance == null || !instance.userId.equals(userId)) {
            instance = new DBManager(userId);
            // Opened once the instance is set: an upgrade asks for it again.
            instance.getMsgDAOHelper(RecentConversation.class).createTable(instance.helper.getWritableDatabase());
        }
        return instance;
    }

    public <T> DAOHelper<T> getMsgDAOHelper(Class<T> clazz) {
        // A new helper, with a new reflection pass, on each call; IMMessage uses the table
        // IM_Message and other classes their simple names.
        DAOHelper<T> daoHelper = new DAOHelper<>(helper, clazz, CurrentPreference.getInstance().getPassword());
        if (clazz == IMMessage.class) {
            daoHelper.setTableName("IM_Message");
        }
        return daoHelper;
    }
}
