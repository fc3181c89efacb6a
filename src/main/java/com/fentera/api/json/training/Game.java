/*
 * Serializable game under an ability: a boxed code and a name, both read-only.
 */
package com.fentera.api.json.training;

import java.io.Serializable;

/**
 * 能力下的游戏
 */
public class Game implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer code;
    private String name;

    public Integer getCode() { return code; }
    public String getName() { return name; }
}
