/*
 * Holds an image id, a user id, a data name and a type, exposed only through getters; nothing here
 * sets the fields, so a new instance gives 0 and null.
 */
package com.velrador.welcome.myapplication;

public class tags_bean_class {
    private int image_id;
    private int user_id;
    private String data_name;
    private String type;

    public tags_bean_class() {
    }

    public int getImage_id() {
        return image_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getData_name() {
        return data_name;
    }

    public String getType() {
        return type;
    }
}
