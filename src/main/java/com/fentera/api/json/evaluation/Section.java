/*
 * Serializable part of an Examination: an id and the Subjects it contains.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷的部分
 */
public class Section implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private List<Subject> subjects;

    public int getId() { return id; }
    public List<Subject> getSubjects() { return subjects; }
}
