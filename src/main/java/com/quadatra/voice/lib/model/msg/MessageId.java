/*
 * Integer ids for the messages in this package; each message class passes one to its base
 * constructor.
 */
package com.quadatra.voice.lib.model.msg;

public class MessageId {

    public static final int MSG_LOGIN = 1;
    public static final int MSG_LOGIN_RES = 2;
    public static final int MSG_LOGOUT = 3;
    public static final int MSG_LOGOUT_RES = 4;
    public static final int MSG_MIC_REQ = 5;
    public static final int MSG_MIC_REQ_RES = 6;

    //查询队伍麦序
    public static final int MSG_MIC_QUERY_LIST = 9;

    //服务器广播起麦消息，麦 任务开始时的消息
    public static final int MSG_ACTION_NOTIFY = 17;

    public static final int MSG_MESSAGE = 18;

    public static final int MSG_MESSAGE_RES = 19;

    public static final int MSG_LOGIN_NOTIFY = 20;
    //退出队伍
    public static final int MSG_LOGOUT_NOTIFY = 21;
    //服务器返回麦序
    public static final int MSG_MIC_QUERY_LIST_RES = 16;



}
