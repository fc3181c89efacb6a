/*
 * Serializable bean holding an smsKey string and an int alreadyExist flag, each reached through a
 * plain getter and setter.
 */
package com.fentera.api.json.system;

import java.io.Serializable;

public class ValidPhoneModel implements Serializable{
    /**
     * 发送验证码的 key
     */
    private String smsKey;
    /**
     * 验证的手机号是否已存在(1:手机已经存在 0 手机不存在)
     */
    private int alreadyExist;
    /**
     * 发送验证码的 key
     */
    public String getSmsKey() {
        return smsKey;
    }
    /**
     * 发送验证码的 key
     *
     * @param smsKey
     */
    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public int getAlreadyExist() {
        return alreadyExist;
    }

    /**
     * The field comment allows only 1 (number exists) and 0 (number absent), yet any int is stored
     * as given.
     */
    public void setAlreadyExist(int alreadyExist) {
        this.alreadyExist = alreadyExist;
    }
}
