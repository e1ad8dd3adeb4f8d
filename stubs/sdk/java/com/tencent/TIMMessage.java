// Stand-in for the Tencent IM SDK's TIMMessage: a message made of text parts. The sender and the
// conversation are set when TIMConversation.sendMessage stores it.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMTextElem> elems = new ArrayList<TIMTextElem>();
    private String sender;
    private TIMConversation conversation;

    public void addElement(TIMTextElem elem) {
        elems.add(elem);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMTextElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** True when the logged-in user sent it. */
    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }
}
