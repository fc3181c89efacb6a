/*
 * Page of invitations and friend requests: a list of messages and the paging data. Each message
 * carries the inviting User and an Account, both from com.fentera.po; InvitesPageInfo reuses
 * SystemResult's page fields unchanged.
 */
package com.fentera.api.json.notification;

import com.fentera.po.Account;
import com.fentera.po.User;
import java.util.List;

/**
 * 邀请/好友请求分页
 */
public class InvitesResult {
    private List<InvitesMessage> invites;
    private InvitesPageInfo pageinfo;

    public List<InvitesMessage> getInvites() { return invites; }
    public InvitesPageInfo getPageinfo() { return pageinfo; }

    public static class InvitesMessage {
        private Integer id;
        private int type;
        /**
         * Boxed, so it can be null; the only field with a setter, so it can be changed in place
         * after loading.
         */
        private Integer status;
        private String message;
        /**
         * Boxed Long; check for null before unboxing.
         */
        private Long createDate;
        private User inviter;
        private Account account;

        public Integer getId() { return id; }
        public int getType() { return type; }
        public Integer getStatus() { return status; }
        public void setStatus(Integer status) { this.status = status; }
        public String getMessage() { return message; }
        public Long getCreateDate() { return createDate; }
        public User getInviter() { return inviter; }
        public Account getAccount() { return account; }
    }

    public static class InvitesPageInfo extends SystemResult.SystemPageInfo {}
}
