/*
 * Pairs a User with a boolean follow flag, read with isAttention() and written with
 * setAttention(), which is false until set.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 搜索好友
 */
public class SearchFriends {

    boolean isAttention;

    User user;

    public boolean isAttention() {
        return isAttention;
    }

    public void setAttention(boolean attention) {
        isAttention = attention;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


}
