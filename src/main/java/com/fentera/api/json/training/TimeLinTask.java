/*
 * One timeline entry: time stamp, member's head and name, task name, time and remaining time,
 * score and completion, all read-only.
 */
package com.fentera.api.json.training;

/**
 * 训练时间线项
 */
public class TimeLinTask {
    /**
     * Boxed Long, null when absent, so check before unboxing.
     */
    private Long taskTime;
    private String head;
    private String name;
    private String taskName;
    private int time;
    private int remainingTime;
    private int score;
    private float complete;

    public Long getTaskTime() { return taskTime; }
    public String getHead() { return head; }
    public String getName() { return name; }
    public String getTaskName() { return taskName; }
    public int getTime() { return time; }
    public int getRemainingTime() { return remainingTime; }
    public int getScore() { return score; }
    public float getComplete() { return complete; }
}
