/*
 * Serializable holder for a List of Program; the field is null until setValue stores the caller's
 * list reference.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;
import java.util.List;

/**
 * Program Model Result.
 *
 */
public class TestProgramResult implements Serializable {
    /**
     * (方案结果)
     */
    private List<Program> value;

    public void setValue(List<Program> value) {
        this.value = value;
    }

    public List<Program> getValue() {
        return value;
    }
}
