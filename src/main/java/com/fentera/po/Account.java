/*
 * ORMLite entity for table tb_account, keyed by an id the caller sets. Every field but members is
 * a column; members has no annotation, so it never goes to or comes from the table, and rows read
 * back leave it null. vipEndTime and members have no setters, so code outside can only read them.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 家庭账号，本地表，也由服务器 JSON 填充；members 只来自 JSON，不入表
 */
@DatabaseTable(tableName = "tb_account")
public class Account {
    @DatabaseField(id = true) private Integer id;
    @DatabaseField private String name;
    @DatabaseField private int level;
    @DatabaseField private int maxMember;
    @DatabaseField private String vipEndTime;
    @DatabaseField private String vipIconUrl;
    private List<User> members;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getMaxMember() { return maxMember; }
    public void setMaxMember(int maxMember) { this.maxMember = maxMember; }
    public String getVipEndTime() { return vipEndTime; }
    public String getVipIconUrl() { return vipIconUrl; }
    public void setVipIconUrl(String vipIconUrl) { this.vipIconUrl = vipIconUrl; }
    public List<User> getMembers() { return members; }
}
