/*
 * Top of the region tree: id, name and the list of Cities in child, each of which holds its
 * Counties; every field is settable.
 */
package com.fentera.api.json.provinces;

import java.util.List;

/**
 * 省
 */
public class Provinces {
    private int id;
    private String name;
    private List<City> child;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<City> getChild() { return child; }
    public void setChild(List<City> child) { this.child = child; }
}
