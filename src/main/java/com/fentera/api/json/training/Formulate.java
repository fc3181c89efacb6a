/*
 * Custom plan data with a setter for every field, so it can be built field by field: client, name,
 * start and end time, targetId, duration and ability ids.
 */
package com.fentera.api.json.training;

import java.util.List;

/**
 * 定制计划
 */
public class Formulate {
    private int client;
    private String name;
    /**
     * startTime and endTime are plain strings; their format is whatever the caller writes.
     */
    private String startTime;
    private String endTime;
    private int targetId;
    private int duration;
    /**
     * Stays null until setAbilityList is called.
     */
    private List<Integer> abilityList;

    public int getClient() { return client; }
    public void setClient(int client) { this.client = client; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getTargetId() { return targetId; }
    public void setTargetId(int targetId) { this.targetId = targetId; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public List<Integer> getAbilityList() { return abilityList; }
    public void setAbilityList(List<Integer> abilityList) { this.abilityList = abilityList; }
}
