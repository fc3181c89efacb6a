/*
 * ORMLite entity for table tb_test, each row holding a name, a version, an oldVersion and a
 * download URL, all as strings. The id is generated by the database when left null, while
 * allowGeneratedIdInsert lets an id the caller sets be inserted as given. Every field has both a
 * getter and a setter.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地测评题库版本（名称、版本、下载地址）
 */
@DatabaseTable(tableName = "tb_test")
public class Test {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true) private Integer id;
    @DatabaseField private String name;
    @DatabaseField private String version;
    @DatabaseField private String oldVersion;
    @DatabaseField private String downloadUrl;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getOldVersion() { return oldVersion; }
    public void setOldVersion(String oldVersion) { this.oldVersion = oldVersion; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
}
