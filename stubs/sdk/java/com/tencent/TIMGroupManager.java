// Stand-in for the Tencent IM SDK's TIMGroupManager: joining, leaving and membership of groups.
// The groups (members and messages) are kept in this process; a group comes into being when its
// first member joins. Results arrive on the main looper.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
    private final Map<String, List<TIMMessage>> messages = new HashMap<String, List<TIMMessage>>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(final String groupId, String reason, final TIMCallBack cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                String user = TIMManager.getInstance().getLoginUser();
                if (user == null) {
                    cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    if (!members.containsKey(groupId)) {
                        members.put(groupId, new LinkedHashSet<String>());
                        messages.put(groupId, new ArrayList<TIMMessage>());
                    }
                    members.get(groupId).add(user);
                    cb.onSuccess();
                }
            }
        });
    }

    public void getSelfInfo(final String groupId, final TIMValueCallBack<TIMGroupSelfInfo> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                int err = check(groupId);
                if (err != 0) {
                    cb.onError(err, describe(err));
                } else {
                    cb.onSuccess(new TIMGroupSelfInfo());
                }
            }
        });
    }

    /** The app passes no callback. */
    public void quitGroup(final String groupId, TIMCallBack cb) {
        // cb is never called, on success or failure, unlike the SDK, which reports the result of
        // the quit to it.
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (check(groupId) == 0) {
                    members.get(groupId).remove(TIMManager.getInstance().getLoginUser());
                }
            }
        });
    }

    /** 0 when the logged-in user is a member of the group, else the error code. */
    int check(String groupId) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            return TIMManager.ERR_NOT_LOGGED_IN;
        }
        Set<String> set = members.get(groupId);
        return set != null && set.contains(user) ? 0 : TIMManager.ERR_NOT_GROUP_MEMBER;
    }

    static String describe(int err) {
        return err == TIMManager.ERR_NOT_LOGGED_IN ? "not logged in" : "not a member of the group";
    }

    List<TIMMessage> messages(String groupId) {
        return messages.get(groupId);
    }
}
