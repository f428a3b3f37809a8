/*
 * Bootstraps the IM layer inside the host app. init installs an IMConfiguration whose answers
 * depend on the global release and dev environment, files message handlers under integer keys in
 * the conversation presenter, then runs initConfig and registers a local unread receiver.
 * initConfig registers a HandleLoginComplete instance on the EventBus and a netReceiver for
 * connectivity broadcasts. That receiver posts LoginComplete or ReloginEvent events, which
 * HandleLoginComplete consumes to reconnect, pull history or log out. HandleLoginComplete also
 * turns HasNewMessageEvent into system notifications, gated by the static showNotify flag, and
 * rebroadcasts unread counts, while the static SystemPresenter is shared between setup and those
 * event callbacks.
 */
package com.lantalio.imsdk.core.presenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSONArray;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.SwitchEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.imsdk.boradcast.BroadcastSender;
import com.lantalio.imsdk.boradcast.UnreadBoradcastReceiver;
import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.biz.ChatTextHelper;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.common.QunarIMApp;
import com.lantalio.imsdk.core.config.IMConfiguration;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.permission.PermissionUtils;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.presenter.impl.ReloadDataAfterReconnect;
import com.lantalio.imsdk.core.presenter.impl.SystemPresenter;
import com.lantalio.imsdk.core.presenter.messageHandler.AllReadMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.ChatMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.ConsultMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.GroupMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.HeadLineMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.MstatMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.PublicPlatformNewsHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.ShareLocationMsgHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.SyncChatReadStatusHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.SyncGroupReadStatusHandler;
import com.lantalio.imsdk.core.presenter.messageHandler.TypingMsgHandler;
import com.lantalio.imsdk.core.protocol.HttpRequestCallback;
import com.lantalio.imsdk.core.protocol.HttpUrlConnectionHandler;
import com.lantalio.imsdk.core.protocol.Protocol;
import com.lantalio.imsdk.core.util.Constants;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.InternDatas;
import com.lantalio.imsdk.core.util.JsonUtils;
import com.lantalio.imsdk.core.util.LogUtil;
import com.lantalio.imsdk.core.util.NetworkUtils;
import com.lantalio.imsdk.core.util.ProfileUtils;
import com.lantalio.imsdk.core.util.QNotification;
import com.lantalio.imsdk.core.util.QtalkStringUtils;
import com.lantalio.imsdk.core.util.Utils;
import com.lantalio.imsdk.event.EventBus;
import com.lantalio.tools.log.QLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.UUID;

public class QIM {
    private final static String TAG = "IMSDK APPLICATION";
    /**
     * Read at class initialisation, so QApplication's context must already exist the first time
     * any QIM member is touched.
     */
    public final static String CHANNEL_ID_QUNAR = QApplication.getContext().getPackageName();
    public final static String CHANNEL_NAME_QUNAR = "示例旅行";
    /**
     * Gates system notifications in onEventMainThread and is false by default, so nothing is shown
     * until other code sets it; the unread and update broadcasts are sent regardless of this flag.
     */
    public static boolean showNotify = false;

    /**
     * Shared by initConfig, which loads preferences, and by HandleLoginComplete, which runs the
     * post-login checks.
     */
    static SystemPresenter presenter = new SystemPresenter();
    /**
     * Holds the EventBus subscriber created and registered in initConfig.
     */
    private static HandleLoginComplete loginComplete;

    public static void init(Context pApplicationContext) {
        // Debug mode is the inverse of the release flag, and the configuration below reads
        // Constants.isDebug on every call rather than capturing it once.
        if (GlobalEnv.getInstance().isRelease()) {
            Constants.isDebug = false;
        } else {
            Constants.isDebug = true;
        }
        //注册一个上下文
        QunarIMApp.getQunarIMApp().RegisterContext(pApplicationContext);
        // Must be installed before initConfig runs, because getHideBusinessIds asks this
        // configuration whether it is in the production environment.
        QunarIMApp.getQunarIMApp().setConfiguration(new IMConfiguration() {
            @Override
            public boolean isDebug() {
                return Constants.isDebug;
            }

            @Override
            public String getHost() {
                return Constants.Config.PUB_NET_XMPP_Host;
            }

            @Override
            public String getDomain() {
                return Constants.Config.PUB_NET_XMPP_Domain;
            }

            @Override
            public String getResource() {
                // Builds a fresh resource on each call: whitespace runs in manufacturer and model
                // become underscores and a new random UUID is appended, so MANUFACTURER "Foo Corp"
                // gives D[Foo_Corp_...] and successive calls differ in the ID part.
                return "V[83]_P[BigIM]_D[" + Build.MANUFACTURER.replaceAll("\\s+", "_") + "_" + Build.MODEL.replaceAll("\\s+", "_") + "]_ID[" + UUID.randomUUID().toString() + "]";
            }

            @Override
            public int getPort() {
                return Constants.Config.PUBLIC_XMPP_PORT;
            }

            @Override
            public int TIMEOUT() {
                return 5 * 1000;
            }

            @Override
            public void setHttpsKey(String key) {
                Protocol.validKey = key;
            }

            @Override
            public String getHttpUrl() {
                return Constants.Config.HTTP_SERV_URL;
            }

            @Override
            public int getHttpPort() {
                return 443;
            }

            @Override
            public String getSmsSendUrl() {
                return Constants.Config.PUB_SMS_TOKEN;
            }

            @Override
            public String getNatHost() {
                // Release builds return the empty string. Otherwise the beta switch "qchat_host"
                // is used, empty if unset, and in a dev environment it is replaced by
                // Constants.NAV_HOST.
                String userSpecifiedNavBeta = "";
                //beta环境下的nav
                if (!GlobalEnv.getInstance().isRelease()) {
                    QLog.e(TAG, "in dev nav host ");
                    String s = GlobalEnv.getInstance().getBetaSwitch("qchat_host", "");
                    String devEnv = Constants.NAV_HOST;

                    if (GlobalEnv.getInstance().isDev()) {
                        s = devEnv;
                        QLog.e(TAG, "use dev nav host " + s);
                    }
                    userSpecifiedNavBeta = s;
                }
                return userSpecifiedNavBeta;
            }

            @Override
            public boolean isProdEnv() {
                String navUrl = getNatHost();
                // Counts as production when there is no nav host at all, as in every release
                // build, or when the host lacks the beta nav page name; a beta switch pointing at
                // .../qchat_nav_beta.php yields false.
                return TextUtils.isEmpty(navUrl) || !navUrl.contains("qchat_nav_beta.php");
            }
        });

        //注册消息的处理
        ConversationManagePresenter.getInstance().registerHandler.append(512, new AllReadMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(0, new ChatMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(1, new GroupMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(4, new HeadLineMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(256, new MstatMsgHandler());
        // One instance is registered under both 128 and 1024, so any state it keeps is common to
        // both keys.
        final PublicPlatformNewsHandler subHandler = new PublicPlatformNewsHandler();
        ConversationManagePresenter.getInstance().registerHandler.append(128, subHandler);
        ConversationManagePresenter.getInstance().registerHandler.append(1024, subHandler);
        ConversationManagePresenter.getInstance().registerHandler.append(6, new ShareLocationMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(64, new SyncChatReadStatusHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(32, new SyncGroupReadStatusHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(16, new TypingMsgHandler());
        ConversationManagePresenter.getInstance().registerHandler.append(16384, new ConsultMsgHandler());

        // Runs after the configuration and handlers are in place, since it may start a network
        // request and subscribes to login events.
        initConfig(pApplicationContext);

        UnreadBoradcastReceiver myReceiver = new UnreadBoradcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastSender.ACTION_UNREAD);
        // Registered on QApplication's context and filtered to BroadcastSender.ACTION_UNREAD only.
        LocalBroadcastManager.getInstance(QApplication.getContext()).registerReceiver(myReceiver, filter);
    }


    private static void initConfig(Context context) {
        // Registered before any receiver is set up, so LoginComplete and ReloginEvent posted by
        // netReceiver reach it.
        loginComplete = new HandleLoginComplete();
        EventBus.getDefault().register(loginComplete);

        presenter.loadPreference(context, false);

        // Defaults to true, so the remote fetches still go ahead when isShowNetTips is false or
        // when the reflective call throws.
        boolean hasPermission = true;

        // 通过启动页的hasNetworkPermission判断是否已有网络权限
        if (SwitchEnv.getInstance().isShowNetTips()) {
            try {
                // Looks up the splash class by name and invokes its static no-argument
                // hasNetworkPermission with a null receiver; a missing class or method lands in
                // the catch and leaves hasPermission true.
                Class<?> mClass = Class.forName("com.lantalio.splash.SplashActivity");
                Method hasPermissionMethod = mClass.getDeclaredMethod("hasNetworkPermission");
                hasPermissionMethod.setAccessible(true);
                hasPermission = (Boolean) hasPermissionMethod.invoke(null);
            } catch (Exception e) {
                LogUtil.e("im", e);
            }
        }
        // Both remote fetches are skipped when permission is denied; the receiver below is
        // registered either way.
        if (hasPermission) {
            getConfigFromWeb(context);
            getHideBusinessIds();
        }
        //监听网络变化来
        IntentFilter filter = new IntentFilter("com.lantalio.dispatcher.MESSAGE_CONNECT_STATE");
        filter.addAction("com.lantalio.spider.MESSAGE_USER_NOTICE_CONFIRMED");
        LocalBroadcastManager.getInstance(context).registerReceiver(new netReceiver(), filter);
    }

    private static void getConfigFromWeb(Context context) {
        // Sets the anonymous-support flag locally; no request is made here.
        Constants.SYS.supportAnony = true;
    }

    private static void getHideBusinessIds() {
        // The host is chosen from the configuration's isProdEnv, so this depends on
        // setConfiguration having run; vid and pid are appended as query parameters.
        String url = QunarIMApp.getQunarIMApp().getConfiguration().isProdEnv() ? "https://complain.example/robot/hideBusinessId.do"
                : "https://onlinec.beta.example/robot/hideBusinessId.do";
        url = url + "?vid=" + GlobalEnv.getInstance().getVid() + "&pid=" + GlobalEnv.getInstance().getPid();
        HttpUrlConnectionHandler.executeGet(url, new HttpRequestCallback() {
            @Override
            public void onComplete(InputStream response) {
                try {
                    String s = Protocol.parseStream(response);

                    // Expects a top-level "data" array. A missing key gives null and leaves
                    // hideSessionIds as it was, while a non-array value throws ClassCastException
                    // into the catch.
                    JSONArray js = (JSONArray) JsonUtils.getGson().json2Map(s).get("data");
                    if (js != null) {
                        InternDatas.hideSessionIds = null;
                        Iterator it = js.listIterator();
                        // Builds a quoted, comma-separated list and strips the final comma: data
                        // ["a","b"] becomes 'a','b', and an empty array yields the empty string.
                        StringBuilder builder = new StringBuilder();
                        while (it.hasNext()) {
                            builder.append("'" + it.next() + "',");
                        }
                        InternDatas.hideSessionIds = builder.toString();
                        if (InternDatas.hideSessionIds.length() > 0) {
                            InternDatas.hideSessionIds = InternDatas.hideSessionIds.substring(0, InternDatas.hideSessionIds.length() - 1);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("getSessionListFromWeb error", e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e("getSessionListFromWeb error", e);
            }
        });
    }


    /**
     * Receives login, relogin and new-message events posted on the EventBus, and owns the
     * per-sender notification state.
     */
    static class HandleLoginComplete {
        /**
         * Per-sender notification counter keyed by the hash of the sender id; nothing in this
         * class clears it, so counts keep growing for as long as the instance lives.
         */
        private SparseIntArray countMap;
        /**
         * Starts at construction time, so a non-conflict relogin within 5000 ms of setup is
         * ignored as well.
         */
        long latestLoginTime = System.currentTimeMillis();

        public HandleLoginComplete() {
            countMap = new SparseIntArray();
        }

        /**
         * Field initialisers run before the constructor body, so the notification service is
         * fetched as soon as the instance is created.
         */
        NotificationManager notificationManager = (NotificationManager) QunarIMApp.getContext().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        public void onEvent(EventBusEvent.ReloginEvent reloginEvent) {
            // A conflict clears the stored user id, password and qvt and saves that before logging
            // out, so the next start finds no credentials.
            if (reloginEvent.conflict) {
                CurrentPreference.getInstance().setUserId("");
                CurrentPreference.getInstance().setPassword("");
                CurrentPreference.getInstance().setQvt("");
                CurrentPreference.getInstance().savePreference();
                Utils.logout();
            } else {
                long curTime = System.currentTimeMillis();
                // Throttle example: with setup at t=0 s and events at 3 s and 7 s, the 3 s event
                // is dropped because only 3000 ms have passed, while the 7 s event calls loginToIM
                // and becomes the new reference time.
                if (curTime - latestLoginTime > 5000) {
                    latestLoginTime = curTime;
                    Utils.loginToIM(CurrentPreference.isAnony, null);
                }
            }
        }

        //收到登录成功的消息 需要拉一次离线消息
        public void onEvent(EventBusEvent.LoginComplete loginComplete) {
            // History and presence listening start only on success, but the three presenter checks
            // below run on both success and failure, including the false LoginComplete posted by
            // netReceiver on disconnect.
            if (loginComplete.loginStatus) {
                ReloadDataAfterReconnect.startGetP2PHistory();
                IMLogic.instance().addPresenceListener();
            }
            presenter.changeProcess2Failed();
            presenter.checkSendingLine();
            //检查自己是否已经在多端登录
            presenter.checkUnique();
        }

        public void onEventMainThread(EventBusEvent.HasNewMessageEvent event) {
            // The label lets each early exit skip only the notification block; the broadcasts at
            // the end still run.
            notifyUser:
            if (showNotify) {
                try {
                    if (!CurrentPreference.getInstance().isTurnOnPsuh()) {
                        break notifyUser;
                    }
                    final IMMessage opsMessage = event.mMessage;
                    // Tests msgType, a separate value from getType, which the branches below use.
                    if (opsMessage.getMsgType() == 1024) {
                        break notifyUser;
                    }
                    final String notification = ChatTextHelper.showContentType(opsMessage.getBody(), opsMessage.getMsgType());
                    // Types 0 and 16384 take the sender's nickname as title and the full from id
                    // as slot id. Type 1 takes the group name as both title and slot id and
                    // prefixes the member's nickname to the text. Any other type uses the raw from
                    // id, with a fixed title for type 4.
                    if (opsMessage.getType() == 0 || opsMessage.getType() == 16384) {
                        // The notification is posted from the callback, whenever loadNickName
                        // invokes it.
                        ProfileUtils.loadNickName(QtalkStringUtils.parseBareJid(opsMessage.getFromID()), true,
                                new ProfileUtils.LoadNickNameCallback() {
                                    @Override
                                    public void finish(String nickName) {
                                        showNotification(notification, nickName, opsMessage.getFromID(), opsMessage.getType());
                                    }
                                });
                    } else if (opsMessage.getType() == 1) {
                        final String groupName = ProfileUtils.getGroupNameByJid(QtalkStringUtils.parseBareIdWithoutAt(opsMessage.getFromID()));
                        final String nickOrUid = QtalkStringUtils.parseResourceWithoutAt(opsMessage.getFromID());
                        ProfileUtils.loadNickName(nickOrUid, true,
                                new ProfileUtils.LoadNickNameCallback() {
                                    @Override
                                    public void finish(String nickName) {
                                        showNotification(nickName + ":" + notification, groupName, groupName, opsMessage.getType());
                                    }
                                });
                    } else {
                        String name = opsMessage.getFromID();
                        if (opsMessage.getType() == 4) {
                            name = "系统消息";
                        }
                        showNotification(notification, name, opsMessage.getFromID(), opsMessage.getType());
                    }
                } catch (Exception e) {
                    // Exceptions are logged at debug level so the broadcasts below still get a
                    // chance to run.
                    LogUtil.d(e.getMessage());
                }
            }
            if (event == null || event.mMessage == null) {
                return;
            }
            // Sends the total unread count, the message itself and its body as three separate
            // local broadcasts.
            BroadcastSender.sendUnreadBoradCast(QApplication.getContext(), Utils.getAllUnreadMsgCount());
            BroadcastSender.sendImPushNotify(QApplication.getContext(), event.mMessage);
            BroadcastSender.sendMsgUpdate(QApplication.getContext(), event.mMessage.getBody());
        }

        private void showNotification(String message, String title, String id, int type) {
            QNotification qNotification = new QNotification(QunarIMApp.getContext());
            // Below API 16 no notification is posted and the per-sender count is left unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                title = "你有新消息";
            }
            // The hash serves as both the counter key and the notify id, so a later message from
            // the same id replaces the earlier notification instead of stacking.
            int hascode = id.hashCode();
            int count = countMap.get(hascode, 0);
            count++;
            countMap.append(hascode, count);

            // The third message from one sender, for example, shows "[3条]" followed by the text.
            if (count > 1) {
                message = "[" + count + "条]" + message;
            }
            Bitmap largeIcon = null;
            // A bitmap app icon is used directly; other drawable types are decoded from the same
            // resource id, and if that yields null no notification is posted.
            Drawable logo = QunarIMApp.getContext().getResources().getDrawable(QunarIMApp.getContext().getApplicationInfo().icon);
            if (logo instanceof BitmapDrawable) {
                largeIcon = ((BitmapDrawable) logo).getBitmap();
            } else {
                largeIcon = BitmapFactory.decodeResource(
                        QunarIMApp.getContext().getResources(),
                        QunarIMApp.getContext().getApplicationInfo().icon
                );
            }
            int res = QunarIMApp.getContext().getApplicationInfo().icon;
            // On API 19 and above the small icon is looked up by name in the host package; lower
            // levels keep the app icon.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    res = QunarIMApp.getContext().getResources().getIdentifier("spider_ic_notify", "drawable", QunarIMApp.getContext().getPackageName());
                } catch (Throwable t) {
                    QLog.e(t);
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://qchat/msgs"));
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent that opens the same URI.
            PendingIntent pendingIntent = PendingIntent.getActivity(QunarIMApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (largeIcon != null) {
                Notification notify;
                // API 26 and above use QNotification's getOBuilder and older levels use
                // getBuilder; the settings chained onto each are identical.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notify = qNotification.getOBuilder().setContentTitle(title)
                            .setContentIntent(pendingIntent)
                            .setTicker(message)
                            .setContentText(message)
                            .setLights(Color.GREEN, 1000, 1000)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setOngoing(false)
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(res)
                            .setAutoCancel(true)
                            .build();
                } else {
                    notify = qNotification.getBuilder().setContentTitle(title)
                            .setContentIntent(pendingIntent)
                            .setTicker(message)
                            .setContentText(message)
                            .setLights(Color.GREEN, 1000, 1000)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setOngoing(false)
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(res)
                            .setAutoCancel(true)
                            .build();
                }

                // The fixed tag together with the id hash identifies the slot, so later calls for
                // the same id update it in place.
                notificationManager.notify("Qunar", hascode, notify);
            }

        }
    }

    /**
     * Registered in initConfig for connect-state and notice-confirmed broadcasts. It acts only on
     * connect state, and only when network permission is granted.
     */
    protected static class netReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lantalio.dispatcher.MESSAGE_CONNECT_STATE".equals(intent.getAction())) {
                //判断网络是否有权限访问
                if (PermissionUtils.hasNetworkPermissions(context)) {
                    NetworkUtils.ConnectStatus status = NetworkUtils.isConnection(context);
                    // Disconnecting runs on the background executor, and the false LoginComplete
                    // it posts makes HandleLoginComplete run its presenter checks.
                    if (status == NetworkUtils.ConnectStatus.disconnected) {
                        BackgroundExecutor.execute(new Runnable() {
                            public void run() {
                                IMLogic.disconnetOnPause(true);
                                EventBus.getDefault().post(new EventBusEvent.LoginComplete(false));
                            }
                        });
                    } else {
                        final CurrentPreference pref = CurrentPreference.getInstance();
                        // Nothing is done when already logged in; otherwise a non-conflict
                        // ReloginEvent asks HandleLoginComplete to log in again, subject to its
                        // 5000 ms throttle.
                        if (pref.isLogin()) {

                        } else {
                            //设置多点登陆的状态为false
                            EventBus.getDefault().post(new EventBusEvent.ReloginEvent(false));
                        }
                    }
                }

            } else if ("com.lantalio.spider.MESSAGE_USER_NOTICE_CONFIRMED".equals(intent.getAction())) {//如果网络给过权限
            }
        }

    }

    /**
     * Handler bound to the main looper, so work posted to it runs on the UI thread.
     */
    public static final Handler commonHandler = new Handler(Looper.getMainLooper());

}
