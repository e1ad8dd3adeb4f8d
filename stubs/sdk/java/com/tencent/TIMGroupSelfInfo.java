// Stand-in for the Tencent IM SDK's TIMGroupSelfInfo: handed to TIMGroupManager.getSelfInfo's
// callback when the logged-in user is a member of the group. The code reads none of its fields.
package com.tencent;

public class TIMGroupSelfInfo {
    TIMGroupSelfInfo() {
    }
}
