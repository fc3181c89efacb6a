/*
 * Holds one smsKey string, null until set; unlike ValidPhoneModel, it is not Serializable.
 */
package com.fentera.api.json.system;

/**
 * 发送手机验证码数据
 */
public class SendSmsResult {
    /**
     * 发送验证码的 key
     */
    private String smsKey;
    
    public String getSmsKey() {
        return smsKey;
    }
    
    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }
    
}
