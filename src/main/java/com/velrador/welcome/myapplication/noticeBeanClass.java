/*
 * Holds one row of notification or connection data and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle all 24 fields in one fixed order, so
 * any change to one must be made to the other in the same position. Getters expose the row's
 * values, and setters change request, seen, checked, ripple and notice state in place.
 */
package com.velrador.welcome.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class noticeBeanClass  implements Parcelable {

    private int id;
    private  String name,username;
    private  String profile_pic;
    private String mktime;
    private  String action;
    /**
     * A boxed Long, so the value can be absent. In a parcel it is preceded by a presence byte.
     */
    private  Long post;
    private int notification_id;
    private String notification_text;
    private int send_id;
    private String gender;
    private  boolean likes_method;
    private  String seen,user_seen;
    private boolean rippleEffect;
    private int user_id;
    private boolean isFirstNotice,checked;
    private  String str_request,accepting,accept_request;
    private  String connection_request;
    /**
     * myConnections treats any value above zero as a response when a checked toggle sends a
     * request.
     */
    private int follow_accept;
     /**
      * Gson reads this field from the JSON key accept_id. The other fields are matched to keys by
      * their own names.
      */
     @SerializedName("accept_id")
    private int accept_id;

    /**
     * Reads in exactly the order that writeToParcel writes. Swapping any two reads would shift
     * every value after them.
     */
    protected noticeBeanClass(Parcel in) {
        id = in.readInt();
        name = in.readString();
        username = in.readString();
        profile_pic = in.readString();
        // Byte 0 means post was null. Any other byte is followed by the long value.
        if (in.readByte() == 0) {
            post = null;
        } else {
            post = in.readLong();
        }
        notification_id = in.readInt();
        send_id = in.readInt();
        gender = in.readString();
        // Booleans travel as single bytes: 0 reads as false and any other value as true.
        likes_method = in.readByte() != 0;
        user_seen = in.readString();
        isFirstNotice = in.readByte() != 0;
        rippleEffect = in.readByte() != 0;
        connection_request = in.readString();
        accept_request = in.readString();
        accept_id = in.readInt();
        checked = in.readByte() != 0;
        accepting = in.readString();
        follow_accept = in.readInt();
        str_request = in.readString();
        action = in.readString();
        notification_text = in.readString();
        mktime = in.readString();
        user_id = in.readInt();
        seen = in.readString();
    }

    /**
     * Android uses createFromParcel to rebuild instances from a Parcel, and newArray to create
     * typed arrays of them.
     */
    public static final Creator<noticeBeanClass> CREATOR = new Creator<noticeBeanClass>() {
        @Override
        public noticeBeanClass createFromParcel(Parcel in) {
            return new noticeBeanClass(in);
        }

        @Override
        public noticeBeanClass[] newArray(int size) {
            return new noticeBeanClass[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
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

    public int getSend_id() {
        return send_id;
    }

    public String getConnection_request() {
        return connection_request;
    }

    public int getAccept_id() {
        return accept_id;
    }

    public void setFirstNotice(boolean firstNotice) {
        isFirstNotice = firstNotice;
    }

    public String getStr_request() {
        return str_request;
    }

    public boolean isFirstNotice() {
        return isFirstNotice;
    }

    public Long getPost() {
        return post;
    }

    public void setStr_request(String str_request) {
        this.str_request = str_request;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setConnection_request(String connection_request) {
        this.connection_request = connection_request;
    }

    public String getAccept_request() {
        return accept_request;
    }

    public String getAction() {
        return action;
    }

    public String getMktime() {
        return mktime;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNotification_text(){
        return notification_text;
    }

    public boolean isRippleEffect() {
        return rippleEffect;
    }

    public void setRippleEffect(boolean rippleEffect) {
        this.rippleEffect = rippleEffect;
    }

    public String getAccepting() {
        return accepting;
    }

    public int getFollow_accept() {
        return follow_accept;
    }

    public boolean isLikes_method() {
        return likes_method;
    }

    public void setLikes_method(boolean likes_method) {
        this.likes_method = likes_method;
    }

    public void setAccept_id(int accept_id) {
        this.accept_id = accept_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public void setAccepting(String accepting) {
        this.accepting = accepting;
    }

    public void setFollow_accept(int follow_accept) {
        this.follow_accept = follow_accept;
    }

    public String getUser_seen() {
        return user_seen;
    }

    public void setUser_seen(String user_seen) {
        this.user_seen = user_seen;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setAccept_request(String accept_request) {
        this.accept_request = accept_request;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field, including the
        // presence byte before post.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(profile_pic);
        // Writes 0 for a null post and skips the long. Otherwise it writes 1 and then the value.
        if (post == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(post);
        }
        dest.writeInt(notification_id);
        dest.writeInt(send_id);
        dest.writeString(gender);
        dest.writeByte((byte) (likes_method ? 1 : 0));
        dest.writeString(user_seen);
        dest.writeByte((byte) (isFirstNotice ? 1 : 0));
        dest.writeByte((byte) (rippleEffect ? 1 : 0));
        dest.writeString(connection_request);
        dest.writeString(accept_request);
        dest.writeInt(accept_id);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(accepting);
        dest.writeInt(follow_accept);
        dest.writeString(str_request);
        dest.writeString(action);
        dest.writeString(notification_text);
        dest.writeString(mktime);
        dest.writeInt(user_id);
        dest.writeString(seen);
    }
}
