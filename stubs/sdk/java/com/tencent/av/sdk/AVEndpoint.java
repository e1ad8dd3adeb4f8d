// Stand-in for the Tencent AV SDK 1.x AVEndpoint, whose static calls ask the renderer for remote
// endpoints' video (requestViewList) and drop all of it (cancelAllView). There is no media
// stream to render here: a request succeeds when every identifier asked for is an endpoint in
// a room, and each answer reaches its callback on the main looper.
package com.tencent.av.sdk;

public class AVEndpoint {

    public static abstract class RequestViewListCompleteCallback {
        protected abstract void OnComplete(String[] identifierList, int count, int result);
    }

    public static abstract class CancelAllViewCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    /**
     * viewList is never read, so the stream and size asked for change nothing; the SDK uses them
     * to choose the video it renders.
     */
    public static int requestViewList(final String[] identifierList, AVView[] viewList, final int count,
                                      final RequestViewListCompleteCallback cb) {
        int result = AVError.AV_OK;
        for (int i = 0; i < count; i++) {
            if (!AVRoomMulti.hasEndpoint(identifierList[i])) {
                result = AVError.AV_ERR_ENDPOINT_NOT_EXIST;
            }
        }
        final int answer = result;
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(identifierList, count, answer);
            }
        });
        return AVError.AV_OK;
    }

    public static int cancelAllView(final CancelAllViewCompleteCallback cb) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }
}
