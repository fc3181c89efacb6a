/*
 * Serializable holder for the personal center screen. It keeps identity fields, the current plan
 * name, training totals, the best evaluation score, a time unit, two integer curves, two AblityPie
 * distributions and two pass counts. Every method reads or writes exactly one field, and nothing
 * is derived, converted or validated. Int fields start at 0 and reference fields start at null
 * until set. Nothing ties the curve lengths to each other, or the totals to the sums of their
 * curves. List setters keep the caller's reference, so changes made to that list later are visible
 * through the getters.
 */
package com.fentera.api.json.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户个人中心中保存的信息
 */
public class MeCenter implements Serializable {

    /**
     * 自身id
     */
    private int targetId;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 头像
     */
    private String head;
    /**
     * 当前训练方案名称
     */
    private String detailName;
    /**
     * 总训练成绩
     */
    private int totalTrainingScore;
    /**
     * 总训练时间
     */
    private int totalTrainingTime;
    /**
     * 最佳当前能力
     */
    private int bestEvalScore;
    /**
     * 时间单位
     */
    private int timeUnit;
    /**
     * 分数曲线
     */
    private List<Integer> trainingScoreCurve;
    /**
     * 时间曲线
     */
    private List<Integer> trainingTimeCurve;
    /**
     * 获得分数分布
     */
    private List<AblityPie> scoreAbilityPie;
    /**
     * 获得时间分布
     */
    private List<AblityPie> timeAbilityPie;
    /**
     * 剩余通关数
     */
    private int passLimitless;
    /**
     * 共通关数
     */
    private int passMission;

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public int getTotalTrainingScore() {
        return totalTrainingScore;
    }

    public void setTotalTrainingScore(int totalTrainingScore) {
        this.totalTrainingScore = totalTrainingScore;
    }

    /**
     * Returned as a raw int; no code here applies timeUnit to it.
     */
    public int getTotalTrainingTime() {
        return totalTrainingTime;
    }

    public void setTotalTrainingTime(int totalTrainingTime) {
        this.totalTrainingTime = totalTrainingTime;
    }

    public int getBestEvalScore() {
        return bestEvalScore;
    }

    public void setBestEvalScore(int bestEvalScore) {
        this.bestEvalScore = bestEvalScore;
    }

    /**
     * Only stored and returned; this class does not use it to convert totalTrainingTime or
     * trainingTimeCurve.
     */
    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public List<Integer> getTrainingScoreCurve() {
        return trainingScoreCurve;
    }

    /**
     * Keeps the given list itself, not a copy. A null argument is stored as null.
     */
    public void setTrainingScoreCurve(List<Integer> trainingScoreCurve) {
        this.trainingScoreCurve = trainingScoreCurve;
    }

    public List<Integer> getTrainingTimeCurve() {
        return trainingTimeCurve;
    }

    public void setTrainingTimeCurve(List<Integer> trainingTimeCurve) {
        this.trainingTimeCurve = trainingTimeCurve;
    }

    /**
     * Null until set. The score pie and the time pie are independent lists, with no shared length
     * or ordering rule.
     */
    public List<AblityPie> getScoreAbilityPie() {
        return scoreAbilityPie;
    }

    public void setScoreAbilityPie(List<AblityPie> scoreAbilityPie) {
        this.scoreAbilityPie = scoreAbilityPie;
    }

    public List<AblityPie> getTimeAbilityPie() {
        return timeAbilityPie;
    }

    public void setTimeAbilityPie(List<AblityPie> timeAbilityPie) {
        this.timeAbilityPie = timeAbilityPie;
    }

    /**
     * Stored as given; nothing here checks it against passMission, so either may be larger.
     */
    public int getPassLimitless() {
        return passLimitless;
    }

    public void setPassLimitless(int passLimitless) {
        this.passLimitless = passLimitless;
    }

    public int getPassMission() {
        return passMission;
    }

    public void setPassMission(int passMission) {
        this.passMission = passMission;
    }
}
