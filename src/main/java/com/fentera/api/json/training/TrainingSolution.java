/*
 * Serializable training plan: id, name, type, level, icon and description, plus its TraingConfig.
 * Plan wraps one as detail; only name can be changed after loading.
 */
package com.fentera.api.json.training;

import java.io.Serializable;

/**
 * 训练方案
 */
public class TrainingSolution implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int type;
    private int level;
    private String icon;
    private String description;
    private TraingConfig config;

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public int getLevel() { return level; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
    public TraingConfig getConfig() { return config; }
}
