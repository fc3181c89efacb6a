/*
 * Serializable interactive evaluation entry: title, description, icon and media URL, all read-only
 * strings with no other logic.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

/**
 * 互动测评
 */
public class Interactive implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String icon;
    private String mediaUrl;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getIcon() { return icon; }
    public String getMediaUrl() { return mediaUrl; }
}
