/*
 * Holds the data for one home-feed post: its poster (id, username, name, profile picture), timing
 * strings, image and upload ids, and like, comment, share and save counters. Only the like, save,
 * likes, image id, date and user id fields have setters, so the rest are read-only through this
 * class. home_class reads the upload id and data name to build image links and open the post.
 */
package com.velrador.welcome.myapplication;

public class home_bean_class {
    private String notice;
    private String type;
    private String data_name;
    private int user_id;
    private String username;
    private String name;
    private String profile_pic;
    private String date;
    private String mktime;
    private int image_id;
    /**
     * Total like count for the post; setLikes lets callers overwrite it.
     */
    private int likes;
    private int comments;
    private int share_user;
    private int liked_user;
    /**
     * home_class passes this id to linksAddress.getImageAddress to build each image's URL.
     */
    private int upload_id;
    private int save_user;

    public int getImage_id() {
        return image_id;
    }

    public String getType() {
        return type;
    }

    public String getData_name() {
        return data_name;
    }

    public String getNotice() {
        return notice;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public int getLiked_user() { return liked_user; }

    public int getSave_user() {
        return save_user;
    }

    public void setLiked_user(int liked_user) { this.liked_user = liked_user; }

    public void setSave_user(int save_user) {
        this.save_user = save_user;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getUpload_id() {
        return upload_id;
    }

    public String getMktime() {
        return mktime;
    }

    public int getShare_user() { return share_user; }

    public String getDate() { return date; }

    public void setImage_id(int image_id) { this.image_id = image_id; }

    public void setDate(String date) { this.date = date; }

    public void setUser_id(int user_id) { this.user_id = user_id; }
}
