/*
 * Holds int constants that label push message types, each described by a Chinese doc comment; the
 * class has no state and no methods.
 */
package com.fentera.api.json.push;

/**
 * The codes are 1001 through 1009, plus 1011 and the five-digit 10001; 1010 is unused here, so
 * check any new code against all of these to avoid a duplicate.
 */
public class PushCommand {
    /***
     * 赠送VIP
     */
    public static final int BUY_VIP = 1001;
    /**
     * VIP过期
     */
    public static final int EXPIRE_VIP = 1002;
    /**
     * 测评报告生成提醒
     */
    public static final int EVAL_REPORT_CREATEED = 1003;
    /**
     * 任务中断
     */
    public static final int MISSION_BREAK = 1004;
    /**
     * 无限训练新纪录
     */
    public static final int UNLIMIT_NEW_RECORD = 1005;
    /**
     * 新测评方案已生成
     */
    public static final int NEW_EVAL_SOLUTION = 1006;
    /**
     * 新训练结果已生成
     */
    public static final int NEW_TRAINING_SOLUTION = 1007;
    /**
     *绑定后首次注册赠送VIP
     */
    public static final int TYPE_BEFORE_REGIST_FREE_VIP = 1008;

    /**
     * 注册后赠送VIP
     */
    public static final int TYPE_REGIST_FREE_VIP = 1009;

    /***
     ** *消息中心
     */
    public static final int TYPE_MSG_CENTER = 10001;
    /**
     * 支付VIP
     */
    public static final int TYPE_PAY_VIP = 1011;
}
