/*
 * Serializable ability with its games; TrainingAbility extends it unchanged. id is a boxed Integer
 * and can be null.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 能力及其游戏
 */
public class Ability implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private List<Game> games;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Game> getGames() { return games; }
}
