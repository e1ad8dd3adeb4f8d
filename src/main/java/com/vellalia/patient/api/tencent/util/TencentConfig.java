package com.vellalia.patient.api.tencent.util;

/**
 * config
 * Default app configuration
 */
public class TencentConfig {
    /**Tencent Cloud IM identity (SDK_APP_ID, UserSig); fill in your own account values*/
    //the id of the app in Tencent Cloud, can be got from the cloud console
    public static final int SDK_APP_ID = 0; // YOUR_SDK_APP_ID
    //account type of the app
    public static final String ACCOUNT_TYPE = "YOUR_ACCOUNT_TYPE";
    /**Business account identity used to log in to Tencent Cloud messaging*/
    public static String IDENTIFIER = "YOUR_IDENTIFIER";
    /**
     * Account identity user security signature
     */
    public static String USER_SIG = "YOUR_USER_SIG";
    /**The room number of the remote medical treatment*/
    public static String EXTRA_VIDEO_ROOM_ID = "";
    /**If the chat board is needed, pass the board group id, otherwise pass empty*/
    public static String EXTRA_CHAT_GROUP_ID = "";
    /**The account of the doctor login*/
    public static String EXTRA_VIDEO_USERNAME = "";
    /**Room page's title*/
    public static String EXTRA_VIDEO_TITLE = "";
    /**ECG order diagnosis record id**/
    public static String EXTRA_VIDEO_RECORD_ID = "";
    /**
     * Not final, so any caller can reassign it; the single value is shared by every user of this
     * class and lasts as long as the class stays loaded, so reads see whatever was last written.
     */
    public static String EXTRA_VIDEO_ORDER_ID = "";

}
