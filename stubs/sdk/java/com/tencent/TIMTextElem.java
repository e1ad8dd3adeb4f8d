// Stand-in for the Tencent IM SDK's TIMTextElem: the text part of a message.
package com.tencent;

public class TIMTextElem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
