/*
 * Mutable holder with a getter and a setter per field, filled one field at a time. Until set, both
 * strings stay null and count stays 0, which is the same state the class comment gives for the
 * case where no row was found.
 */
package com.velrador.welcome.myapplication;

/**
 * One row of sqliteManager's connection_list table: a user's connection kinds (friend_list_value,
 * a comma list). count is the number of columns read, 0 when no row was found.
 */
public class profileSqliteBeanClass {
    private String user_id;
    private String friend_list_value;
    private int count;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFriend_list_value() {
        return friend_list_value;
    }

    public void setFriend_list_value(String friend_list_value) {
        this.friend_list_value = friend_list_value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
