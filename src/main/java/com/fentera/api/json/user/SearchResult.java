/*
 * User search reply: a list of SearchUser entries.
 */
package com.fentera.api.json.user;

import java.util.List;

/**
 * 用户搜索结果
 */
public class SearchResult {
    private List<SearchUser> users;

    public List<SearchUser> getUsers() { return users; }

    /**
     * Found user: id, nickname, avatar URI and two int flags, accountFlag and buddyFlag, all
     * read-only.
     */
    public static class SearchUser {
        private int id;
        private String nickname;
        private String avatarUri;
        private int accountFlag;
        private int buddyFlag;

        public int getId() { return id; }
        public String getNickname() { return nickname; }
        public String getAvatarUri() { return avatarUri; }
        public int getAccountFlag() { return accountFlag; }
        public int getBuddyFlag() { return buddyFlag; }
    }
}
