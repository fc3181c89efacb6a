/*
 * Holds a plan's time settings and its split by ability, and lets callers look up and change one
 * ability's minutes. getMaxMinutes and setAblityTime both work on abilityList, so raising one
 * ability's time lowers what getMaxMinutes reports for the others.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 方案配置：训练时段、总时长、选中的游戏及各能力的时间与游戏
 */
public class TraingConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String startTime;
    private String endTime;
    private int duration;
    private int enableMore;
    private int selfTraining;
    private List<Integer> games;
    private List<AbilityDetail> abilityList;

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getEnableMore() { return enableMore; }
    public void setEnableMore(int enableMore) { this.enableMore = enableMore; }
    public int getSelfTraining() { return selfTraining; }
    public void setSelfTraining(int selfTraining) { this.selfTraining = selfTraining; }
    public List<Integer> getGames() { return games; }
    public List<AbilityDetail> getAbilityList() { return abilityList; }

    /** 指定能力的设置，没有时为 null */
    public AbilityDetail getAbilityGameById(int abId) {
        // Linear search; the first entry with this abId wins, and a null abilityList throws
        // NullPointerException.
        for (AbilityDetail a : abilityList) if (a.getAbId() == abId) return a;
        return null;
    }

    /** 指定能力最多可用的分钟数：总时长减去其他能力已占用的时间 */
    public int getMaxMinutes(int abId) {
        int max = duration;
        // Example: duration 60 with other abilities at 20 and 15 gives 60 - 35 = 25; if the others
        // exceed duration the result is negative.
        for (AbilityDetail a : abilityList) if (a.getAbId() != abId) max -= a.getTime();
        return max;
    }

    /**
     * Sets the minutes of the ability with this abId; an unknown abId changes nothing, and minutes
     * are not checked against getMaxMinutes here.
     */
    public void setAblityTime(int abId, int minutes) {
        AbilityDetail a = getAbilityGameById(abId);
        if (a != null) a.setTime(minutes);
    }
}
