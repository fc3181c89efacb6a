/*
 * Serializable training game: display text, icon and download URIs, appKey, version and level, and
 * the abilities it belongs to. abId holds TrainingAbility objects, not plain ids.
 */
package com.fentera.api.json.training;

import com.fentera.api.json.TrainingAbility;
import java.io.Serializable;
import java.util.List;

/**
 * 训练游戏
 */
public class TrainingGame implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Integer, so null if unset.
     */
    private Integer id;
    private String name;
    private String description;
    private String iconUri;
    private String downloadUri;
    private String appKey;
    private String version;
    private int level;
    private List<TrainingAbility> abId;

    public Integer getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getIconUri() { return iconUri; }
    public String getDownloadUri() { return downloadUri; }
    public String getAppKey() { return appKey; }
    public String getVersion() { return version; }
    public int getLevel() { return level; }
    public List<TrainingAbility> getAbId() { return abId; }
}
