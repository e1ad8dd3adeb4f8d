// Stand-in for the Tencent AV SDK's multi-person room (com.tencent.av.sdk.AVRoomMulti). The room
// service is kept in this process: every context that enters the same room id is one endpoint
// of it, and the others are told of each entry and exit through their Delegate on the main
// looper.
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti {
    public static final int EVENT_ID_ENDPOINT_ENTER = 1;
    public static final int EVENT_ID_ENDPOINT_EXIT = 2;

    public static abstract class Delegate {
        protected abstract void OnEnterRoomComplete(int result);

        protected abstract void OnExitRoomComplete(int result);

        protected abstract void OnEndpointsUpdateInfo(int eventid, String[] updateList);
    }

    /** Room id to its endpoints, in the order they entered. */
    private static final Map<Integer, List<AVRoomMulti>> ROOMS = new HashMap<Integer, List<AVRoomMulti>>();

    private final int roomId;
    private final String self;
    private final Delegate delegate;

    AVRoomMulti(int roomId, String self, Delegate delegate) {
        this.roomId = roomId;
        this.self = self;
        this.delegate = delegate;
    }

    public int getRoomId() {
        return roomId;
    }

    /** Identifiers of the endpoints in the room, self included, in the order they entered. */
    public String[] getEndpointList() {
        List<AVRoomMulti> list = ROOMS.get(roomId);
        String[] ids = new String[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).self;
        }
        return ids;
    }

    void enter() {
        List<AVRoomMulti> list = ROOMS.get(roomId);
        if (list == null) {
            list = new ArrayList<AVRoomMulti>();
            ROOMS.put(roomId, list);
        }
        notifyOthers(list, EVENT_ID_ENDPOINT_ENTER);
        list.add(this);
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                delegate.OnEnterRoomComplete(AVError.AV_OK);
            }
        });
    }

    void exit(boolean report) {
        List<AVRoomMulti> list = ROOMS.get(roomId);
        list.remove(this);
        if (list.isEmpty()) {
            ROOMS.remove(roomId);
        }
        notifyOthers(list, EVENT_ID_ENDPOINT_EXIT);
        if (report) {
            AVContext.post(new Runnable() {
                @Override
                public void run() {
                    delegate.OnExitRoomComplete(AVError.AV_OK);
                }
            });
        }
    }

    private void notifyOthers(List<AVRoomMulti> others, final int eventId) {
        final String[] ids = {self};
        for (final AVRoomMulti other : new ArrayList<AVRoomMulti>(others)) {
            AVContext.post(new Runnable() {
                @Override
                public void run() {
                    other.delegate.OnEndpointsUpdateInfo(eventId, ids);
                }
            });
        }
    }

    /** Whether an endpoint with this identifier is in any room. */
    static boolean hasEndpoint(String identifier) {
        for (List<AVRoomMulti> list : ROOMS.values()) {
            for (AVRoomMulti room : list) {
                if (room.self.equals(identifier)) {
                    return true;
                }
            }
        }
        return false;
    }
}
