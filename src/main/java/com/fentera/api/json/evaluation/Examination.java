/*
 * Serializable exam paper: id, description, time text and its sections; an Examination holds
 * Sections, each holding Subjects, each wrapping one Excercise.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷
 */
public class Examination implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String description;
    private String time;
    private List<Section> sections;

    public int getId() { return id; }
    public String getDescription() { return description; }
    public String getTime() { return time; }
    public List<Section> getSections() { return sections; }
}
