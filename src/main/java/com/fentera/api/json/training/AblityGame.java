/*
 * Serializable ability with the games that can be picked for it: id, name and a list of the nested
 * Game type.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 能力及其可选游戏
 */
public class AblityGame implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private List<Game> games;

    public int getId() { return id; }
    public String getName() { return name; }
    public List<Game> getGames() { return games; }

    /**
     * TrainingGame with nothing added, distinct from training.Game.
     */
    public static class Game extends TrainingGame {}
}
