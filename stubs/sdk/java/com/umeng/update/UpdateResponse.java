// Stand-in for the Umeng update SDK's UpdateResponse, the description of a newer version. No
// update server is reachable here, so none is ever made: listeners receive null.
package com.umeng.update;

public class UpdateResponse {
}
