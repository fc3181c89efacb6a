/*
 * Today's test task: its id and count, and the TestExamination items that make it up.
 */
package com.fentera.api.json.test;

import java.util.List;

/**
 * 当日测评
 */
public class DailyTest {
    private int taskId;
    private int taskCount;
    private List<TestExamination> exams;

    public int getTaskId() { return taskId; }
    public int getTaskCount() { return taskCount; }
    public List<TestExamination> getExams() { return exams; }
}
