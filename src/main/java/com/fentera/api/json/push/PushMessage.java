/*
 * Serializable push payload: an int command code and its msg text; nothing here checks the command
 * value.
 */
package com.fentera.api.json.push;

import java.io.Serializable;

/**
 * 推送消息（command 见 PushCommand）
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private int command;
    private String msg;

    public int getCommand() { return command; }
    public String getMsg() { return msg; }
}
