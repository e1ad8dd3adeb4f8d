// Stand-in for the Tencent AV SDK's AVView: which stream (videoSrcType, 1 = camera) and at which
// size (viewSizeType) a remote endpoint's video is asked for in AVEndpoint.requestViewList.
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
