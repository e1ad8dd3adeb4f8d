// Stand-in for the Tencent IM SDK's TIMMessageListener: told of the new messages of the groups, as
// TIMManager hands them on the main looper.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** True when this listener has used the messages, so that later listeners are not told. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
