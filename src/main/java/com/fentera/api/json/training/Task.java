/*
 * Training task: a completion value as float and its TrainingGame.
 */
package com.fentera.api.json.training;

/**
 * 训练任务
 */
public class Task {
    private float complete;
    private TrainingGame game;

    public float getComplete() { return complete; }
    public TrainingGame getGame() { return game; }
}
