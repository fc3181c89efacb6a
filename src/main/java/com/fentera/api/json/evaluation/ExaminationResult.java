/*
 * Serializable holder for one SolutionValue, which stays null until setValue is called.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

public class ExaminationResult implements Serializable {
    private SolutionValue value;

    public SolutionValue getValue() {
        return value;
    }

    public void setValue(SolutionValue value) {
        this.value = value;
    }
}
