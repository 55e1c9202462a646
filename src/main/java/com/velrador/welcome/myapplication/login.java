/*
 * Holds the fields of one row in the comments list, covering user fields, comment text and ids,
 * reply and like counts, and display flags, and can travel through an Android Parcel.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * because a Parcel stores values without names, so a new field has to go into the same place in
 * both. The nullable post goes in as a presence byte, followed by the long only when it is
 * present. setCheckedStar starts true unless a Parcel says otherwise.
 */
package com.velrador.welcome.myapplication;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class login implements Parcelable {
    private String name, mktime;
    private Long post;
    private int id;
    /**
     * user_id is read and set through getUserLikes_id and setUserLikes_id; the comment list sets
     * it to the liking user and back to 0 when the like is removed.
     */
    private int count_person_likes, user_id;
    private boolean isShownProgress, setCheckedStar;
    private String profile_pic, register, username, gender, mobile;
    private int count_reply;
    private String sub_title;
    private String comment_text;
    private int comment_id, reply_id;
    private int search_id;
    private String hash_tag_name;
    private int count_hash_tag;
    private boolean isNotShowHighlight;


    /**
     * Every field except setCheckedStar keeps its Java default: 0, false or null.
     */
    protected login(){
        setCheckedStar = true;
    }


    /**
     * Reads fields in the exact order writeToParcel writes them; each boolean comes back from one
     * byte, with nonzero meaning true.
     */
    protected login(@NonNull Parcel in) {
        setCheckedStar = true;
        name = in.readString();
        mktime = in.readString();
        id = in.readInt();
        profile_pic = in.readString();
        register = in.readString();
        count_reply = in.readInt();
        search_id = in.readInt();
        isNotShowHighlight = in.readByte() != 0;
        sub_title = in.readString();
        isShownProgress = in.readByte() != 0;
        username = in.readString();
        // Presence byte: 0 means post was null and no long follows; any other value means a long
        // follows.
        if (in.readByte() == 0) {
            post = null;
        } else {
            post = in.readLong();
        }
        gender = in.readString();
        mobile = in.readString();
        // Replaces the default set above with the stored value.
        setCheckedStar = in.readByte() != 0;
        reply_id = in.readInt();
        count_person_likes = in.readInt();
        user_id = in.readInt();
        comment_text = in.readString();
        comment_id = in.readInt();
        hash_tag_name = in.readString();
        count_hash_tag = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild single login objects and arrays of them from a Parcel.
     */
    public static final Creator<login> CREATOR = new Creator<login>() {
        @Override
        public login createFromParcel(Parcel in) {
            return new login(in);
        }

        @Override
        public login[] newArray(int size) {
            // Array slots start as null.
            return new login[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getSearch_id() {
        return search_id;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public boolean isShownProgress() {
        return isShownProgress;
    }

    public String getMktime() {
        return mktime;
    }

    public void setCount_person_likes(int count_person_likes){
        this.count_person_likes = count_person_likes;
    }

    public void setShownProgress(boolean shownProgress) {
        isShownProgress = shownProgress;
    }

    public int getCount_reply() {
        return count_reply;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getCount_person_likes(){
        return count_person_likes;
    }

    public int getUserLikes_id(){
        return user_id;
    }

    public void setUserLikes_id(int user_id){
        this.user_id = user_id;
    }

    public int getReply_id() {
        return reply_id;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public Long getPost() {
        return post;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getId() {
        return id;
    }

    public void setSetCheckedStar(boolean set){
        setCheckedStar = set;
    }

    public boolean isSetCheckedStar(){
        return setCheckedStar;
    }

    public void setCount_reply(int count_reply) {
        this.count_reply = count_reply;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public void setMktime(String mktime){
        this.mktime = mktime;
    }

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setNotShowHighlight(boolean notShowHighlight) {
        isNotShowHighlight = notShowHighlight;
    }

    public String getHash_tag_name() {
        return hash_tag_name;
    }

    public int getCount_hash_tag() {
        return count_hash_tag;
    }

    public boolean isNotShowHighlight() {
        return isNotShowHighlight;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back; any change must be mirrored
        // there.
        dest.writeString(name);
        dest.writeString(mktime);
        dest.writeInt(id);
        dest.writeString(profile_pic);
        dest.writeString(register);
        dest.writeInt(count_reply);
        dest.writeInt(search_id);
        dest.writeByte((byte) (isNotShowHighlight ? 1 : 0));
        dest.writeString(sub_title);
        dest.writeByte((byte) (isShownProgress ? 1 : 0));
        dest.writeString(username);
        // Example: a null post writes only byte 0, while post 42 writes byte 1 and then the long
        // 42.
        if (post == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(post);
        }
        dest.writeString(gender);
        dest.writeString(mobile);
        dest.writeByte((byte) (setCheckedStar ? 1 : 0));
        dest.writeInt(reply_id);
        dest.writeInt(count_person_likes);
        dest.writeInt(user_id);
        dest.writeString(comment_text);
        dest.writeInt(comment_id);
        dest.writeString(hash_tag_name);
        dest.writeInt(count_hash_tag);
    }
}
