/*
 * Serializable plan of one member for one day: the userId and a replaceable TrainingSolution in
 * detail.
 */
package com.fentera.api.json.training;

import java.io.Serializable;

/**
 * 成员某天的计划
 */
public class Plan implements Serializable {
    private static final long serialVersionUID = 1L;
    private int userId;
    private TrainingSolution detail;

    public int getUserId() { return userId; }
    public TrainingSolution getDetail() { return detail; }
    public void setDetail(TrainingSolution detail) { this.detail = detail; }
}
