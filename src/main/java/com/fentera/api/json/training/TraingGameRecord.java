/*
 * Today's game records, sharing the TrainingRecord.Record entry type.
 */
package com.fentera.api.json.training;

import java.util.List;

/**
 * 当日游戏记录
 */
public class TraingGameRecord {
    private List<TrainingRecord.Record> records;

    public List<TrainingRecord.Record> getRecords() { return records; }
}
