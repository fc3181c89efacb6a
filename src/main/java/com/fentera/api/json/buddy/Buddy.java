/*
 * Friend or family member with rank and score figures; the like count and like flag are the only
 * fields with setters, so only they can change after loading.
 */
package com.fentera.api.json.buddy;

/**
 * 好友/家庭成员及其训练成绩
 */
public class Buddy {
    /**
     * Boxed Integer, so a missing user id reads as null, not 0.
     */
    private Integer userId;
    private String name;
    private String head;
    private int rank;
    private int totalScore;
    private int score;
    private int likes;
    private int likeFlag;
    private String coverUrl;

    public Integer getUserId() { return userId; }
    public String getName() { return name; }
    public String getHead() { return head; }
    public int getRank() { return rank; }
    public int getTotalScore() { return totalScore; }
    public int getScore() { return score; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public int getLikeFlag() { return likeFlag; }
    public void setLikeFlag(int likeFlag) { this.likeFlag = likeFlag; }
    public String getCoverUrl() { return coverUrl; }
}
