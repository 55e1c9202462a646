/*
 * Holds one media post's counts, user ids, names and status as private fields read through
 * getters. The class declares no setters, so it offers read access only.
 */
package com.velrador.welcome.myapplication;

public class imageOrVideoData {

    private int id;
    private int count_likes;
    private int count_comment;
    private String username;
    private int save_people_data;
    private int likes_user_id;
    private String name;
    private String profile_pic;
    private int share_count;
    private int share_user_id;
    private String data_name;
    private String status;
    private int add_data_user_id;
    private int hide_comment_image_id;

    /**
     * Each getter returns its field unchanged; an int field that was never assigned reads 0, and a
     * String field reads null.
     */
    public int getId() {
        return id;
    }

    public int getCount_comment() {
        return count_comment;
    }

    public int getCount_likes() {
        return count_likes;
    }

    public String getUsername() {
        return username;
    }

    public int getSave_people_data() {
        return save_people_data;
    }

    public int getLikes_user_id() {
        return likes_user_id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getShare_count() {
        return share_count;
    }

    public int getShare_user_id() {
        return share_user_id;
    }

    public String getData_name() {
        return data_name;
    }

    public String getStatus() {
        return status;
    }

    public int getAdd_data_user_id() {
        return add_data_user_id;
    }

    public int getHide_comment_image_id() {
        return hide_comment_image_id;
    }
}
