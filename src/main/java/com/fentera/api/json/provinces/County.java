/*
 * Leaf of the region tree, below City: an id and a name, both settable.
 */
package com.fentera.api.json.provinces;

/**
 * 区县
 */
public class County {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
