/*
 * Serializable report summary: task and user ids, nick, head, task name and time, and score;
 * Report extends it with more fields.
 */
package com.fentera.api.json.test;

import java.io.Serializable;

/**
 * 测评报告列表项
 */
public class TestReport implements Serializable {
    private static final long serialVersionUID = 1L;
    private int taskId;
    private int userId;
    /**
     * nick, taskName and score have setters and can be rewritten after loading; the ids, head and
     * taskTime cannot.
     */
    private String nick;
    private String head;
    private String taskName;
    private String taskTime;
    private int score;

    public int getTaskId() { return taskId; }
    public int getUserId() { return userId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getHead() { return head; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getTaskTime() { return taskTime; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
