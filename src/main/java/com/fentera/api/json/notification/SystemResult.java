/*
 * Page of system messages with its paging info. SystemMessage is serializable while the page
 * wrapper is not; SystemPageInfo holds the page count and the current page.
 */
package com.fentera.api.json.notification;

import java.io.Serializable;
import java.util.List;

/**
 * 系统消息分页
 */
public class SystemResult {
    private List<SystemMessage> system;
    private SystemPageInfo pageinfo;

    public List<SystemMessage> getSystem() { return system; }
    public SystemPageInfo getPageinfo() { return pageinfo; }

    public static class SystemMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        private int command;
        private String subject;
        private String content;
        /**
         * Boxed Long, null when absent, so unboxing needs a check.
         */
        private Long createDate;
        private String shareImgUrl;

        public int getCommand() { return command; }
        public String getSubject() { return subject; }
        public String getContent() { return content; }
        public Long getCreateDate() { return createDate; }
        public String getShareImgUrl() { return shareImgUrl; }
    }

    /**
     * Also the base of InvitesResult.InvitesPageInfo, so a change here changes invitation paging
     * too.
     */
    public static class SystemPageInfo {
        private int pageNum;
        private int nowPage;

        public int getPageNum() { return pageNum; }
        public int getNowPage() { return nowPage; }
    }
}
