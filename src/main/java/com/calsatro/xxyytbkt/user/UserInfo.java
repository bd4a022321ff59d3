/*
 * Plain bean for one account: a string id and book_id, a unionid, a nickname and a head image URL.
 * SelectUserDialog fills it from server JSON with fastjson, stores it back as JSON and parses
 * book_id as an integer, so book_id must hold only digits there.
 */
package com.calsatro.xxyytbkt.user;

/**
 * The signed-in user's account, stored as JSON by SharedUtils.putUser.
 */
public class UserInfo {

    private String id;
    private String book_id;
    private String unionid;
    private String nickname;
    private String headimgurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

}
