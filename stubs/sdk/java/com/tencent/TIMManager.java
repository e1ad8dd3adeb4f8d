// Stand-in for the Tencent IM SDK's TIMManager (login, logout, conversations, message listeners).
// There is no IM server here: the logged-in user and the groups (TIMGroupManager) live in this
// process, and every result is handed to its callback later on the main looper, as the SDK
// delivers it; so is each new group message to the listeners.
// Any non-empty identifier and signature log in: sign-in is not rebuilt.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMManager {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NOT_GROUP_MEMBER = 10007;

    private static final TIMManager INSTANCE = new TIMManager();

    private String loginUser;
    private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                    cb.onError(ERR_INVALID_PARAMETERS, "identifier or userSig is empty");
                    return;
                }
                loginUser = identifier;
                cb.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (loginUser == null) {
                    cb.onError(ERR_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                loginUser = null;
                cb.onSuccess();
            }
        });
    }

    /** The logged-in identifier, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** The conversation of a group. */
    public TIMConversation getConversation(String groupId) {
        return new TIMConversation(groupId);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands a new message, on the main looper, to the listeners there are as it is stored. */
    void announce(TIMMessage msg) {
        final List<TIMMessageListener> told = new ArrayList<TIMMessageListener>(listeners);
        final List<TIMMessage> msgs = Collections.singletonList(msg);
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : told) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
