// Stand-in for the Tencent IM SDK's TIMManager (login, logout, conversations). There is no IM
// server here: the logged-in user and the groups (TIMGroupManager) live in this process, and
// every result is handed to its callback later on the main looper, as the SDK delivers it.
// Any non-empty identifier and signature log in: sign-in is not rebuilt.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMManager {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NOT_GROUP_MEMBER = 10007;

    private static final TIMManager INSTANCE = new TIMManager();

    private String loginUser;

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

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
