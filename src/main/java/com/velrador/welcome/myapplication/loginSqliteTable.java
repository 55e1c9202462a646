/*
 * Plain data holder for one login or profile record. loginAccount fills gender, name, user_id,
 * username, profile_pic and string_key through the setters before passing it to sqliteManager. The
 * other fields have getters only, so they get values only from reflection-based mapping such as
 * Gson, which the SerializedName annotations target.
 */
package com.velrador.welcome.myapplication;

import com.google.gson.annotations.SerializedName;

public class loginSqliteTable {

    private String gender;
    private String name;
    /**
     * Filled from the server row id in loginAccount, which only saves rows whose id is above 0.
     */
    private int user_id;
    private String username;
    private String profile_pic;
    /**
     * Holds a key built as "SpecialId:" plus the user id, e.g. "SpecialId:42", as set in
     * loginAccount.
     */
    private String string_key;
    /**
     * The JSON key is the same as the field name, so this annotation does not change the mapping.
     */
    @SerializedName("accept_id")
    private int accept_id;
    private String connection_request;
    private String success;
    private String tags;
    private String save;
    private String accept_request;
    private String accepting;
    private String connection;
    private int send_id;

    public String getWebsite() {
        return website;
    }

    /**
     * Gson fills bio from a JSON key spelled exactly "FROM_BASE64(bio)", not from "bio".
     */
    @SerializedName("FROM_BASE64(bio)")
    private String bio;
    private String cover_pic;
    private int search_id;
    private String website;
    private String sub_title;

    public String getBio() {
        return bio;
    }

    public int getSearch_id() {
        return search_id;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setString_key(String string_key) {
        this.string_key = string_key;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getString_key() {
        return string_key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAccept_id() {
        return accept_id;
    }

    public String getConnection_request() {
        return connection_request;
    }

    public String getSuccess() {
        return success;
    }

    public String getTags() {
        return tags;
    }

    public String getSave() {
        return save;
    }

    public String getAccept_request() {
        return accept_request;
    }

    public String getAccepting() {
        return accepting;
    }

    public String getConnection() {
        return connection;
    }

    public int getSend_id() {
        return send_id;
    }
}
