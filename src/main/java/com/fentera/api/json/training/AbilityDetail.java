/*
 * One ability's share of a plan: abId, its minutes in time and the chosen game ids. TraingConfig
 * finds these by abId and changes time through setTime.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 方案中一项能力的时间与游戏
 */
public class AbilityDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private int abId;
    private int time;
    private List<Integer> games;

    public int getAbId() { return abId; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public List<Integer> getGames() { return games; }
}
