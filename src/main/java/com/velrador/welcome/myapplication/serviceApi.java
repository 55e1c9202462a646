/*
 * Declares the app's HTTP calls as a Retrofit interface. Retrofit builds an implementation at
 * runtime, as serviceOfProfile does with serviceGenerator.getRetrofit().create(serviceApi.class),
 * and each method returns a Call that the caller enqueues or executes. Every method is a POST to
 * one of six PHP scripts, and most scripts are shared by many methods, so a request is told apart
 * only by the field or part names it carries. Form-encoded methods send key-value fields,
 * multipart methods send RequestBody parts and file parts, and replies are converted into the
 * declared types by the Retrofit instance's converter.
 */
package com.velrador.welcome.myapplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface serviceApi {

    /**
     * Both fields use encoded = true, so Retrofit writes the values into the form body without
     * percent-encoding them; a raw & or = in a value would split the body into extra fields.
     */
    @FormUrlEncoded
    @POST("Login.php")
    Call<List<login>> getLoginDetails(
            @Field(value = "password", encoded = true) String password,
            @Field(value = "mobile", encoded = true) String username
    );

    /**
     * Sends one field to the same script as login, and only the field name distinguishes it from
     * the other Login.php calls.
     */
    @FormUrlEncoded
    @POST("Login.php")
    Call<success> MatchUsername(
            @Field(value = "usernameMatching", encoded = true) String matchUsername
    );

    /**
     * Retrofit writes parameters in declaration order, so the map entries come first and the
     * password last; the map values are percent-encoded by Retrofit, the password is not.
     */
    @FormUrlEncoded
    @POST("Login.php")
    Call<success> signUp(
            @FieldMap Map<String, String> map,
            @Field(value = "password", encoded = true) String password);

    //here Password is already in encoded form No Need to encode again.


    @FormUrlEncoded
    @POST("Login.php")
    Call<success> update_phone_number(
            @FieldMap Map<String, String> map
    );


    /**
     * This is the only method that posts to sendsms.php, and every field it sends comes from the
     * caller's map.
     */
    @FormUrlEncoded
    @POST("sendsms.php")
    Call<success> send_otp_to_specific_mobile(
            @FieldMap Map<String, String> map
    );


    /**
     * The reply must convert into a list of success objects rather than a single one, unlike the
     * neighbouring Login.php calls.
     */
    @FormUrlEncoded
    @POST("Login.php")
    Call<List<success>> get_mobile_and_country_code(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("Login.php")
    Call<success> validateMobileNumber(
            @Field(value = "mobileNumber_checker", encoded = true) String verify_mobile
    );

    @FormUrlEncoded
    @POST("Login.php")
    Call<success> check_password_matching(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("Login.php")
    Call<success> insert_new_password(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("Login.php")
    Call<success> friend_list(
            @FieldMap Map<String, String> map
    );

    @Multipart
    @POST("image_code.php")
    Call<success> uploadedPhoto(
            @Part MultipartBody.Part list,
            @Part("user_id") RequestBody user_id,
            @Part("identify") RequestBody identify,
            @Part("lastId") RequestBody lastId,
            @Part("nameOfMagic") RequestBody nameOfMagic,
            @Part("comment_box") RequestBody comment_box,
            @Part("mention[]") ArrayList<String> mention,
            @Part("hash_tag[]") ArrayList<String> hash_tag,
            @Part("mktime") RequestBody mkTime
    );

    /**
     * Many methods below post to insert_data.php, and a request differs from the others only in
     * the keys of its map.
     */
    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> savedImageVideosOnServer(
            @FieldMap Map<String, String> map
    );

    /**
     * This is the only method that posts to update_data.php.
     */
    @FormUrlEncoded
    @POST("update_data.php")
    Call<success> updateRequest(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<loginSqliteTable>> fetch_bio_website_cover_profile(
            @FieldMap Map<String, String> map
    );

    /**
     * Sends a single text part. serviceOfProfile fills it with the user id as text/plain and keeps
     * the reply body's getRename value as the connection list.
     */
    @Multipart
    @POST("fetchData.php")
    Call<success> fetch_connections(
            @Part("fetch_connection_from_user_id") RequestBody userId
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> fetch_all_pending_request(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_connection_data(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> countingRequest(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<imageOrVideoData>> fetch_likes_and_comment_count(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_delete_likes_on_comment(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<connectionOrFollow> fetch_connection_and_follow_request(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> delete_connection_request(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> delete_follow_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_follow_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> block_person(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_share_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> hide_show_data_from_fragment(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> fetch_all_followers_count(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> fetch_all_following_count(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> fetch_all_connections_count(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<success>> fetch_and_insert_show_data(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<home_bean_class>> fetch_home_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<tags_bean_class>> fetch_tags_data(
            @FieldMap Map<String, String> map
    );

    /**
     * Both parts are text bodies, and fetchRecoverImages below has the same shape except for the
     * first part's name.
     */
    @Multipart
    @POST("fetchData.php")
    Call<List<success>> fetchImages(
            @Part("fetchImagesOfProfile") RequestBody fetchImagesOfProfile,
            @Part("offset") RequestBody offset
    );

    @Multipart
    @POST("fetchData.php")
    Call<List<success>> fetchRecoverImages(
            @Part("fetchRecoverImagesOfProfile") RequestBody fetchRecoverImagesOfProfile,
            @Part("offset") RequestBody offset
    );

    /**
     * The parameter named fetchImagesOfProfile is sent under the part name fetch_hash_tags_data,
     * because Retrofit takes the name from the annotation, not from the Java parameter.
     */
    @Multipart
    @POST("fetchData.php")
    Call<List<success>> fetchSpecialImages(
            @Part("fetch_hash_tags_data") RequestBody fetchImagesOfProfile,
            @Part("user_id") RequestBody user_id,
            @Part("offset") RequestBody offset
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<loginSqliteTable>> fetch_bio_website_cover_Myprofile(
            @Field("fetch_bio_website_cover_Myprofile") String userName
    );

    @Multipart
    @POST("fetchData.php")
    Call<List<login>> fetch_search_data(
            @Part("search_result_on_android") RequestBody search_result_on_android,
            @Part("nextCountPagination") RequestBody nextCountPagination,
            @Part("user_id") RequestBody user_id
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_id_from_username(
            @FieldMap Map<String, String> map
    );


    /**
     * Each map key becomes the name of a part holding its RequestBody, and each element of
     * image_data is added as its own file part; an empty list adds no file parts.
     * updateInformationOfBugs sends the same shape but expects success instead of
     * loginSqliteTable.
     */
    @Multipart
    @POST("image_code.php")
    Call<loginSqliteTable> updateInformation(
            @PartMap Map<String, RequestBody> map,
            @Part List<MultipartBody.Part> image_data
    );

    @Multipart
    @POST("image_code.php")
    Call<success> updateInformationOfBugs(
            @PartMap Map<String, RequestBody> map,
            @Part List<MultipartBody.Part> image_data
    );


    /**
     * Sends only the map's parts, with no file. The reply converts to loginSqliteTable, as with
     * updateInformation.
     */
    @Multipart
    @POST("image_code.php")
    Call<loginSqliteTable> updateInformationWithoutImage(
            @PartMap Map<String, RequestBody> map
    );

    @Multipart
    @POST("image_code.php")
    Call<success> updateInformationWithoutImageOfBugs(
            @PartMap Map<String, RequestBody> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_mentions(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_data_from_server(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<loginSqliteTable>> fetch_profile_name_username(
            @FieldMap Map<String, String> map
    );

    @POST("fetchData.php")
    Call<login> fetchDataFromUserId(
            @Query("fetch_profile_user_id") String userId
    );

    /**
     * Each element of mention becomes a repeated mention[] field after the map entries, and an
     * empty list adds no such field. insert_commenting_without_mention sends the map alone.
     */
    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_commenting(
            @FieldMap Map<String, String> map,
            @Field(value = "mention[]") ArrayList<String> mention);


    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_commenting_without_mention(
            @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> fetch_notification_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> fetch_likes_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> setHideOrShowNotification(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_whole_data_of_reply_from_server(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_comment_likes_data_from_server(
            @FieldMap Map<String, String> map
    );

    /**
     * Unlike the other like calls, this one posts to image_code.php.
     */
    @FormUrlEncoded
    @POST("image_code.php")
    Call<success> getLikesOnAction(
            @FieldMap Map<String, String> map
    );

    /**
     * Follows the commenting pair: mention goes out as repeated fields here, and the next method
     * sends the map alone.
     */
    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> reply_edit_more_text_on_server(
            @FieldMap Map<String, String> map,
            @Field(value = "mention[]") ArrayList<String> mention
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> reply_edit_more_text_on_server_without_mention(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<app_version>> fetch_app_version_data(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> send_feedback_on_server(
            @FieldMap Map<String, String> map
    );

    /**
     * The two lists are written before the map entries because Retrofit keeps parameter order, and
     * each list element becomes its own field.
     */
    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> upload_hash_and_mention(
            @Field(value = "mention[]") ArrayList<String> mention,
            @Field(value = "hash_tags[]") ArrayList<String> hash_tags,
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> countingNotification(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insert_data_on_server(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> getAllConnectionsFromUser_id(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_connections_following_followers(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> setYesOnNotice(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> fetch_likes_and_comment(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<success>> fetch_data_of_success(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> get_All_Pending_Request(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<noticeBeanClass>> fetch_data_of_find_people(
            @FieldMap Map<String, String> map
    );


    /**
     * Posts to fetchData.php, like the read calls, and expects a single success reply.
     */
    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> deleteImageAndVideosFromServer(
            @FieldMap Map<String, String> map
    );

    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> update_status(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("fetchData.php")
    Call<List<login>> getAllBlockPerson(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> insertViewsForParticularImageId(
            @FieldMap Map<String, String> map
    );

    /**
     * The list is the whole form body. Retrofit turns each JSONObject into a string through its
     * string converter, which by default calls toString, and sends it as a repeated
     * offline_magic_likes_goes_on[] field.
     */
    @FormUrlEncoded
    @POST("insert_data.php")
    Call<success> likes_offline_magic(
            @Field(value = "offline_magic_likes_goes_on[]") ArrayList<JSONObject> list
    );

    @FormUrlEncoded
    @POST("fetchData.php")
    Call<success> match_page_name(
            @FieldMap Map<String, String> map
    );

}
