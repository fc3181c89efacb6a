/*
 * Today's training: the plan's TraingConfig, the TrainingGame list to play and the remaining time
 * as an int.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 今日训练
 */
public class CenterNew implements Serializable {
    private static final long serialVersionUID = 1L;
    private TraingConfig config;
    private List<TrainingGame> games;
    private int remainingTime;

    public TraingConfig getConfig() { return config; }
    public List<TrainingGame> getGames() { return games; }
    public int getRemainingTime() { return remainingTime; }
}
