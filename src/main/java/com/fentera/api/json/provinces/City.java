/*
 * Middle level of the region tree: a Provinces entry holds Cities in child, and each City holds
 * its Counties in child; every field is settable.
 */
package com.fentera.api.json.provinces;

import java.util.List;

/**
 * 市
 */
public class City {
    private int id;
    private String name;
    private List<County> child;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<County> getChild() { return child; }
    public void setChild(List<County> child) { this.child = child; }
}
