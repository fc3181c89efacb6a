/*
 * Holds share and invitation settings: three description strings, plus registerAmount and
 * awardPercent as doubles. Each field has its own getter and setter, with no range or null checks.
 * Unlike the other holders here, this class does not implement Serializable.
 */
package com.fentera.api.json.voucher;

/**
 * 分享配置
 */
public class ShareConfig {

	private String shareDesc;
    private String inviteSmsDesc;;
    private String inviteAwardDesc;
    private double registerAmount;
    /**
     * Stored exactly as given; nothing here decides whether 5 means five percent or 0.05, or
     * rejects negative values.
     */
    private double awardPercent;

    public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getInviteSmsDesc() {
        return inviteSmsDesc;
    }

    public void setInviteSmsDesc(String inviteSmsDesc) {
        this.inviteSmsDesc = inviteSmsDesc;
    }

    public String getInviteAwardDesc() {
        return inviteAwardDesc;
    }

    public void setInviteAwardDesc(String inviteAwardDesc) {
        this.inviteAwardDesc = inviteAwardDesc;
    }

    public double getRegisterAmount() {
        return registerAmount;
    }

    public void setRegisterAmount(double registerAmount) {
        this.registerAmount = registerAmount;
    }

    public double getAwardPercent() {
        return awardPercent;
    }

    public void setAwardPercent(double awardPercent) {
        this.awardPercent = awardPercent;
    }

}
