/*
 * Event classes posted on the SDK's EventBus; subscribers select them by the parameter type of
 * onEvent or onEventMainThread.
 */
package com.lantalio.imsdk.core.util;

import com.lantalio.imsdk.core.module.IMMessage;

public class EventBusEvent {
    public static class LoginComplete {
        /**
         * Utils posts false when login cannot start without an account and on logout.
         */
        public final boolean loginStatus;

        public LoginComplete(boolean loginStatus) {
            this.loginStatus = loginStatus;
        }
    }

    public static class ReloginEvent {
        public final boolean conflict;

        public ReloginEvent(boolean conflict) {
            this.conflict = conflict;
        }
    }

    public static class HasNewMessageEvent {
        /**
         * The message MessageHandler has just stored and counted.
         */
        public final IMMessage mMessage;

        public HasNewMessageEvent(IMMessage mMessage) {
            this.mMessage = mMessage;
        }
    }
}
