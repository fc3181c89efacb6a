/*
 * Serializable exercise: an int type, title, media URL, the list of Answer options and the current
 * answer kept as a string, all read-only.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;
import java.util.List;

/**
 * 练习（题目内容与已答答案）
 */
public class Excercise implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int type;
    private String title;
    private String mediaUrl;
    private String currentAnswer;
    private List<Answer> answers;

    public int getId() { return id; }
    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getMediaUrl() { return mediaUrl; }
    public String getCurrentAnswer() { return currentAnswer; }
    public List<Answer> getAnswers() { return answers; }
}
