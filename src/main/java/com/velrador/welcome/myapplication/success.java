/*
 * Holds one JSON response decoded by Gson. Annotated fields take the named JSON keys, the rest
 * take keys equal to their field names, and callers read the values only through getters.
 */
package com.velrador.welcome.myapplication;

import com.google.gson.annotations.SerializedName;

public class success {
    @SerializedName("image_id")
    private int image_id;
    @SerializedName("type")
    private String type;
    @SerializedName("data_name")
    private String data_name;
    /**
     * The JSON key "success" is read into Rename, which getRename returns.
     */
    @SerializedName("success")
    private String Rename;
    /**
     * With no annotation, Gson fills this from a key named id; if the key is absent it stays 0.
     */
    private int id;

    public int getImage_id() {
        return image_id;
    }

    public String getRename() {
        return Rename;
    }

    public int getId() {
        return id;
    }

    public String getData_name() {
        return data_name;
    }

    public String getType() {
        return type;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * These fields are declared after the getters that read them; field order matters to neither
     * Java nor Gson.
     */
    private String gender;
    private String mobile;
    private String countryCode;
    private int user_id;
    private String profile_pic;
    private String name;

    public String getConnection() {
        return connection;
    }

    private String connection;
    private String status;
    private String tags;
    private String save;

    public String getTags() {
        return tags;
    }

    public String getSave() {
        return save;
    }

    public String getStatus() {
        return status;
    }
}
