// Stand-in for the Tencent IM SDK's TIMConversation of a group: sends messages to the group's
// store in TIMGroupManager, which TIMManager announces to its listeners, and reads its latest
// messages. Only members may do either. Results arrive on the main looper.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String groupId;

    TIMConversation(String groupId) {
        this.groupId = groupId;
    }

    /** The group's id. */
    public String getPeer() {
        return groupId;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                TIMGroupManager groups = TIMGroupManager.getInstance();
                int err = groups.check(groupId);
                if (err != 0) {
                    cb.onError(err, TIMGroupManager.describe(err));
                } else {
                    msg.setSender(TIMManager.getInstance().getLoginUser());
                    msg.setConversation(TIMConversation.this);
                    groups.messages(groupId).add(msg);
                    TIMManager.getInstance().announce(msg);
                    cb.onSuccess(msg);
                }
            }
        });
    }

    /** The latest count messages, oldest first. */
    public void getMessage(final int count, final TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                TIMGroupManager groups = TIMGroupManager.getInstance();
                int err = groups.check(groupId);
                if (err != 0) {
                    cb.onError(err, TIMGroupManager.describe(err));
                    return;
                }
                List<TIMMessage> all = groups.messages(groupId);
                cb.onSuccess(new ArrayList<TIMMessage>(all.subList(Math.max(0, all.size() - count), all.size())));
            }
        });
    }
}
