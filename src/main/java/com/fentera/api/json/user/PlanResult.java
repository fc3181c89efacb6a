/*
 * Carries a single TraingConfig under config, read and replaced through one getter and setter
 * pair. It is null until set.
 */
package com.fentera.api.json.user;

import com.fentera.api.json.training.TraingConfig;

import java.io.Serializable;

/**
 * 最新方案设置的json对象
 *
 */
public class PlanResult implements Serializable {
    private TraingConfig config;

    public TraingConfig getConfig() {
        return config;
    }

    public void setConfig(TraingConfig config) {
        this.config = config;
    }
}
