/*
 * Training history: a list of Record entries. Record is serializable and is also the element type
 * of TraingGameRecord, so both replies share one entry shape.
 */
package com.fentera.api.json.training;

import java.io.Serializable;
import java.util.List;

/**
 * 训练历程
 */
public class TrainingRecord {
    private List<Record> records;

    public List<Record> getRecords() { return records; }

    public static class Record implements Serializable {
        private static final long serialVersionUID = 1L;
        private int type;
        private String name;
        private String description;
        private String icon;
        private String shareImgUrl;
        private int score;
        /**
         * overPercent is a float whose scale is not fixed here.
         */
        private float overPercent;
        /**
         * Boxed Long, null when no time is given.
         */
        private Long createTime;

        public int getType() { return type; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public String getIcon() { return icon; }
        public String getShareImgUrl() { return shareImgUrl; }
        public int getScore() { return score; }
        public float getOverPercent() { return overPercent; }
        public Long getCreateTime() { return createTime; }
    }
}
