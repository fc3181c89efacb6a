/*
 * Holds a user's plan data: a list of TrainingSolution entries in details, a config, all games,
 * abilities, the plan, and defaultDetailId. defaultDetailId picks which entry in details counts as
 * current. Each lookup walks details from the start and compares ids, so the first match wins when
 * ids repeat. details must be set before any lookup, because each lookup calls details.size() and
 * a null list throws NullPointerException.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

public class UserPlanResult implements Serializable {
    /**
     * Id of the details entry that getCurrentSolution and isSystemSolution treat as current. It is
     * 0 until set.
     */
    private int defaultDetailId;

    private List<TrainingSolution> details;
    private TraingConfig config;
    private List<TrainingGame> allGames;
    private Plan plan;
    private List<AblityGame> abilities;

    public Plan getPlan() {
        return plan;
    }

    public List<AblityGame> getAbilities() {
        return abilities;
    }

    /**
     * @return id对应的方案，没有时为null
     */
    public TrainingSolution getSolutionById(int id) {
        // Linear scan over details; with duplicate ids, the earliest entry is returned.
        for (int i = 0; i < details.size(); i++) {
            if (id == details.get(i).getId()) {
                return details.get(i);
            }
        }
        return null;
    }

    /**
     * @return 当前id对应的方案名称
     */
    public String getNameById(int id) {
        for (int i = 0; i < details.size(); i++) {
            if (id == details.get(i).getId()) {
                return details.get(i).getName();
            }
        }
        // An unknown id gives an empty string, while getSolutionById gives null for the same case.
        return "";
    }

    public int getDefaultDetailId() {
        return defaultDetailId;
    }

    public void setDefaultDetailId(int defaultDetailId) {
        this.defaultDetailId = defaultDetailId;
    }

    public List<TrainingSolution> getDetails() {
        return details;
    }

    /**
     * @return 返回当前唯一方案
     */
    public TrainingSolution getCurrentSolution(){
        for (int i = 0; i < details.size(); i++) {
            if (defaultDetailId==details.get(i).getId()){
                return details.get(i);
            }
        }
        return  null;
    }

    /**
     * Stores the list reference itself, so later changes to that list show up in every lookup.
     */
    public void setDetails(List<TrainingSolution> details) {
        this.details = details;
    }

    public TraingConfig getConfig() {
        return config;
    }

    public void setConfig(TraingConfig config) {
        this.config = config;
    }

    public List<TrainingGame> getAllGames() {
        return allGames;
    }

    public void setAllGames(List<TrainingGame> allGames) {
        this.allGames = allGames;
    }

    /**
     * 判断当前唯一方案是否是系统方案
     *
     * @return true 系统方案 false 用户方案
     */
    public boolean isSystemSolution() {

        for (int i = 0; i < details.size(); i++) {
            if (defaultDetailId==details.get(i).getId()){
                // Any type other than 2 counts as a system solution. For example, type 1 returns
                // true and type 2 returns false.
                return details.get(i).getType()!=2;
            }
        }
        // When no entry matches defaultDetailId, the result is false, the same answer as for a
        // user solution.
        return false;
    }


}
