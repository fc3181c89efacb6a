/*
 * ORMLite entity for table tb_user, keyed by id, with one column per field. Being Serializable, a
 * user can be put in an Intent or Bundle. Nullable Integer columns sit beside primitive int ones:
 * an unset int reads back as 0, while an unset Integer stays null. isAdmin, email, isEmailValid,
 * phoneNum and isPhoneValid have getters only, so outside code cannot change them.
 */
package com.fentera.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户（账号成员），本地表，也由服务器 JSON 填充（字段名即 JSON 键）
 */
@DatabaseTable(tableName = "tb_user")
public class User implements Serializable {
    /**
     * Fixed explicitly so the serialized form does not depend on a hash computed from the class
     * shape; changing it makes users serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Supplied by the caller, not generated, so the table holds at most one row per id.
     */
    @DatabaseField(id = true) private Integer id;
    /**
     * A plain Integer column holding an Account id, not an ORMLite foreign field, so nothing is
     * joined or cascaded.
     */
    @DatabaseField private Integer accountId;
    @DatabaseField private String name;
    @DatabaseField private String nickname;
    @DatabaseField private String realName;
    @DatabaseField private String avatarUri;
    @DatabaseField private Integer gender;
    @DatabaseField private String birthDate;
    @DatabaseField private String identity;
    /**
     * Region, city and county each come as a name plus a primitive int id, so an unset id is
     * stored as 0, not null.
     */
    @DatabaseField private String region;
    @DatabaseField private int regionId;
    @DatabaseField private String city;
    @DatabaseField private int cityId;
    @DatabaseField private String county;
    @DatabaseField private int countyId;
    @DatabaseField private String liveArea;
    @DatabaseField private String gesturePass;
    /**
     * These Integer flags, like gender, can be null when the value was never given, unlike the int
     * fields pushMessage and status.
     */
    @DatabaseField private Integer isAdmin;
    @DatabaseField private Integer isCity;
    @DatabaseField private String email;
    @DatabaseField private Integer isEmailValid;
    @DatabaseField private String phoneNum;
    @DatabaseField private Integer isPhoneValid;
    @DatabaseField private String postAddress;
    @DatabaseField private String postCode;
    @DatabaseField private String qq;
    /**
     * Primitive ints: rows built without these values read back as 0.
     */
    @DatabaseField private int pushMessage;
    @DatabaseField private int status;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getAccountId() { return accountId; }
    public void setAccountId(Integer accountId) { this.accountId = accountId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getAvatarUri() { return avatarUri; }
    public void setAvatarUri(String avatarUri) { this.avatarUri = avatarUri; }
    public Integer getGender() { return gender; }
    public void setGender(Integer gender) { this.gender = gender; }
    public String getBirthDate() { return birthDate; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public int getRegionId() { return regionId; }
    public void setRegionId(int regionId) { this.regionId = regionId; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getCityId() { return cityId; }
    public void setCityId(int cityId) { this.cityId = cityId; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public int getCountyId() { return countyId; }
    public void setCountyId(int countyId) { this.countyId = countyId; }
    public String getLiveArea() { return liveArea; }
    public void setLiveArea(String liveArea) { this.liveArea = liveArea; }
    public String getGesturePass() { return gesturePass; }
    public void setGesturePass(String gesturePass) { this.gesturePass = gesturePass; }
    public Integer getIsAdmin() { return isAdmin; }
    public Integer getIsCity() { return isCity; }
    public void setIsCity(Integer isCity) { this.isCity = isCity; }
    public String getEmail() { return email; }
    public Integer getIsEmailValid() { return isEmailValid; }
    public String getPhoneNum() { return phoneNum; }
    public Integer getIsPhoneValid() { return isPhoneValid; }
    public String getPostAddress() { return postAddress; }
    public void setPostAddress(String postAddress) { this.postAddress = postAddress; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }
    public int getPushMessage() { return pushMessage; }
    public void setPushMessage(int pushMessage) { this.pushMessage = pushMessage; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
