/*
 * Serializable question slot: its id and the one Excercise it wraps.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

/**
 * 题目
 */
public class Subject implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private Excercise excercise;

    public int getId() { return id; }
    public Excercise getExcercise() { return excercise; }
}
