/*
 * Serializable holder for a List of Interactive, read and written through getValue and setValue.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;
import java.util.List;

public class InteractiveResult implements Serializable {
    private static final Long serialVersionUID = 1L;
    /**
     * Null until setValue runs, which stores the caller's list reference and not a copy.
     */
    private List<Interactive> value;

    public List<Interactive> getValue() {
        return value;
    }

    public void setValue(List<Interactive> value) {
        this.value = value;
    }
}
