/*
 * Serializable answer option: an id, its title text and a media URL, all read-only.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

/**
 * 选项
 */
public class Answer implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private String mediaUrl;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getMediaUrl() { return mediaUrl; }
}
