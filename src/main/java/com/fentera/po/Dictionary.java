/*
 * ORMLite entity for table tb_dictionary mapping a string key, which is the primary key, to one
 * string value, so each key holds at most one row.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 键值字典
 */
@DatabaseTable(tableName = "tb_dictionary")
public class Dictionary {
    @DatabaseField(id = true) private String key;
    @DatabaseField private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
