/*
 * Message ids for the msgv1 classes. Ids 1 to 6 and 17 to 21 have the same values as in the msg
 * package, so either set gives the same number for those messages. This set drops the mic list
 * query ids 9 and 16, and adds troop list ids 7 and 8, mic mode and state ids 22 to 25, and troop
 * and user notify ids 32 to 35.
 */
package com.quadatra.voice.lib.model.msgv1;

public class MessageId {

    public static final int MSG_LOGIN = 1;
    public static final int MSG_LOGIN_RES = 2;
    public static final int MSG_LOGOUT = 3;
    public static final int MSG_LOGOUT_RES = 4;
    public static final int MSG_MIC_REQ = 5;
    public static final int MSG_MIC_REQ_RES = 6;

    /**
     * Request and reply pair for the troop list; these values are not declared in the msg package.
     */
    public static final int MSG_GET_TROOPS_LIST_REQ = 7;
    public static final int MSG_GET_TROOPS_LIST_RES = 8;


    //服务器广播起麦消息，麦 任务开始时的消息
    public static final int MSG_ACTION_NOTIFY = 17;

    public static final int MSG_MESSAGE = 18;

    public static final int MSG_MESSAGE_RES = 19;

    public static final int MSG_LOGIN_NOTIFY = 20;
    //退出队伍
    public static final int MSG_LOGOUT_NOTIFY = 21;
    //申请麦序模式
    public static final int MSG_MIC_MODE_SETTING = 22;
    //麦序模式回复
    public static final int MSG_MIC_MODE_SETTING_RES = 23;
    //麦序请求返回
    public static final int MSG_MIC_STATE_NOTIFY = 24;
    //模式变化
    public static final int MSG_MODE_CHANGE_NOTIFY = 25;

    /**
     * Declared ahead of 32 to 34, but ordering in the class has no effect; only the values do.
     */
    public static final int MSG_USER_STATE_NOTIFY = 35;

    //分组变化
    public static final int MSG_TROOPS_CHANGE_NOTIFY = 32;
    //分组用户踢出消息
    public static final int MSG_TROOPS_KICK_OUT_NOTIFY = 33;
    //分组模式变化
    public static final int MSG_TROOPS_MODE_CHANGE_NOTIFY = 34;



}
