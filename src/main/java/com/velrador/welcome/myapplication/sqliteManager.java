/*
 * Keeps the app's local SQLite data (saved login accounts, connection lists, recent searches and
 * offline likes). Every stored value except the row ids is AES-encrypted and Base64-encoded. Each
 * insert, update or delete encrypts its inputs through encrypt, and each read decrypts through
 * decrypt; both get the same key from the password field through generate. Lookups compare a
 * freshly encrypted id with the stored cipher text, so they find rows only when encrypt gives
 * identical output for identical input. Most methods catch crypto exceptions, print them and
 * return an empty or zero result; insertConnectionData, updateLoginDataOnAndroid and
 * insertLoginData pass them to the caller.
 */
package com.velrador.welcome.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class sqliteManager extends SQLiteOpenHelper {
    /**
     * Source of the AES key for every encrypt and decrypt call; changing it makes every stored row
     * unreadable and unmatchable by the lookups.
     */
    private String password;
    /**
     * Algorithm name used both for Cipher.getInstance and for the SecretKeySpec, so the key and
     * the cipher always agree.
     */
    private String AES;
    /**
     * Needed by insertSearchesData and getSearchesId to read the signed-in user's id through
     * linksAddress.
     */
    private Context ctx;
    private static final String DATABASE_NAME ="optieagle";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * and recreates every table.
     */
    private static final int DATABASE_VERSION =18;
    private static final String TABLE_NAME ="loginAccounts";
    private static final String TABLE_NAME_CONNECTION ="connection_list";
    private static final String TABLE_CONNECTION_OFFLINE_ADD ="connection_offline";
    private static final String TABLE_PROFILE_VIEWS ="person_views";
    private static final String TABLE_SEARCH ="search_profile";
    private static final String TABLE_APP_VERSION ="app_version";
    private static final String TABLE_LIKES_SAVED ="likes_saved";



    public sqliteManager(Context context) {
        // Passing null as the cursor factory gives the default cursors; the database file itself
        // is opened only on the first getReadableDatabase or getWritableDatabase call.
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        password ="DB_ENCRYPTION_PASSWORD";
        AES="AES";
        ctx=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from id, every column holds Base64 text from encrypt, which is why even user_id is
        // a text column here.
        String sqQuery="CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id VARCHAR," +
                "name VARCHAR," +
                "string_key TEXT," +
                "gender TEXT,"+
                "username TEXT,"+
                "profile_pic TEXT"+
                ")";
        // onCreate runs only when the database file does not exist yet, or from onUpgrade after
        // the drops.
        db.execSQL(sqQuery);

        String sqQueryConnection="CREATE TABLE " + TABLE_NAME_CONNECTION + " (friendlist_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id VARCHAR," +
                "friend_list_value TEXT"+
                ")";
        db.execSQL(sqQueryConnection);


        String sqQueryConnectionOfflineAdd="CREATE TABLE " + TABLE_CONNECTION_OFFLINE_ADD+ " (connection_offline_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER," +
                "person_id INTEGER," +
                "friend_list_value TEXT"+
                ")";
        db.execSQL(sqQueryConnectionOfflineAdd);



        String sqQueryProfileViews="CREATE TABLE " + TABLE_PROFILE_VIEWS+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER," +
                "name VARCHAR," +
                "username TEXT"+
                ")";
        db.execSQL(sqQueryProfileViews);



        String sqSearch="CREATE TABLE " + TABLE_SEARCH + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id VARCHAR," +
                "user_id_search VARCHAR," +
                "name VARCHAR," +
                "username TEXT,"+
                "profile_pic TEXT"+
                ")";
        db.execSQL(sqSearch);



        String sqAppVersion="CREATE TABLE " + TABLE_APP_VERSION + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "app_num VARCHAR," +
                "force_app VARCHAR," +
                "details TEXT"+
                ")";
        db.execSQL(sqAppVersion);



        String sqQueryLikesOffline="CREATE TABLE " + TABLE_LIKES_SAVED + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "value VARCHAR," +
                "image_id VARCHAR,"+
                "user_id VARCHAR,"+
                "date VARCHAR"+
                ")";
        db.execSQL(sqQueryLikesOffline);




    }
    /**
     * Stores one connection row with the user id and the friend list both encrypted; a null field
     * is stored as "". Unlike most writers here it lets crypto exceptions reach the caller.
     */
    void  insertConnectionData(profileSqliteBeanClass profs) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException {
        ContentValues cv=new ContentValues();
        cv.put("user_id",encrypt(profs.getUser_id(),password));
        cv.put("friend_list_value",encrypt(profs.getFriend_list_value(),password));
        this.getWritableDatabase().insert(TABLE_NAME_CONNECTION, null, cv);
    }




    /**
     * Returns the Base64 text of the AES cipher text of value's bytes, or "" when value is null so
     * that nullable bean fields still fit the columns. A new Cipher is built on every call, so no
     * cipher state is shared between calls.
     */
    private String encrypt(String value, String dynamicPassword) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        if(value!=null) {
            SecretKeySpec key = generate(dynamicPassword);
            Cipher c = Cipher.getInstance(AES);
            c.init(Cipher.ENCRYPT_MODE, key);
            // getBytes without a charset uses the platform default; decrypt rebuilds the String
            // with the same default, so the round trip gives back the same text.
            byte[] encryptVal = c.doFinal(value.getBytes());
            // Where clauses elsewhere compare against this exact string, so the same input must
            // always encode to the same text with the same flags.
            return Base64.encodeToString(encryptVal, Base64.DEFAULT);
        }
        else {
            return "";
        }

    }
    /**
     * Reverses encrypt: it Base64-decodes value, decrypts it with the key made from password and
     * rebuilds the text. Any crypto exception goes to the caller; the read methods here catch it.
     */
    private String decrypt(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // encrypt stores a null value as "", which has no cipher text to decrypt.
        if (value.isEmpty()) {
            return "";
        }
        // Always uses the password field, so only values written with that same password can be
        // read back.
        SecretKeySpec key = generate(password);
        Cipher c = Cipher.getInstance(AES);
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedValue = Base64.decode(value, Base64.DEFAULT);
        byte[] decvalue = c.doFinal(decodedValue);

        return new String(decvalue);
    }


    // Derives the AES key from the SHA-256 hash of the password.
    private SecretKeySpec generate(String dynamicPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // SHA-256 always yields 32 bytes, so a password of any length becomes a 256-bit AES key.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // UTF-8 is fixed here, so the key does not depend on the device charset, unlike the value
        // bytes in encrypt.
        byte[] Key = dynamicPassword.getBytes("UTF-8");
        sha.update(Key, 0, Key.length);
        byte[] finalkey = sha.digest();
        return new SecretKeySpec(finalkey,AES);
    }

    /**
     * Counts the rows in likes_saved with a count query instead of loading them; returns 0 when
     * the table is empty.
     */
    long getSavedLikesCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, TABLE_LIKES_SAVED);
        db.close();
        return count;
    }
    /**
     * Queues one like for later. All four values are encrypted and a null one becomes ""; on a
     * crypto failure no row is inserted and only a stack trace is printed.
     */
    void  insert_likes_saved_data(String user_id,String value,String image_id,String date)  {
        try {
            ContentValues cv=new ContentValues();
            cv.put("user_id",encrypt(user_id,password));
            cv.put("image_id",encrypt(image_id,password));
            cv.put("value",encrypt(value,password));
            cv.put("date",encrypt(date,password));
            this.getWritableDatabase().insert(TABLE_LIKES_SAVED, null, cv);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Removes the saved like rows that match both the user and the image and returns how many
     * went. It returns 0 both when nothing matched and when encryption failed.
     */
    int deleteMethodOfLikes(String user_id,String image_id){
        int deletedrows=0;
        SQLiteDatabase db=this.getWritableDatabase();
        try {
            // Both arguments are encrypted the same way as on insert, because the columns hold
            // cipher text and a plain id would match nothing.
            deletedrows=db.delete(TABLE_LIKES_SAVED,"user_id=? AND image_id=?",new String[]{encrypt(user_id,password),encrypt(image_id,password)});
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return deletedrows;
    }
    /**
     * A null where clause deletes every row in the table, for all users.
     */
    void delete_all_query_likes_offline(){
        SQLiteDatabase db2=this.getWritableDatabase();
        db2.delete(TABLE_LIKES_SAVED,null,null);
    }

    /**
     * Empties connection_list for all users, not just the current one.
     */
    void  delete_all_query_CONNECTION(){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(TABLE_NAME_CONNECTION,null,null);
    }


    /**
     * Returns every saved like as a JSONObject with image_id, user_id, date and value decrypted,
     * in the order the table returns its rows.
     */
    ArrayList<JSONObject> getAllLikes(){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<JSONObject> arrayList=new ArrayList<>();
        try(Cursor cursor= db.rawQuery("SELECT * FROM "+TABLE_LIKES_SAVED,null)){

            while (cursor.moveToNext()){
                int column_image_id=cursor.getColumnIndex("image_id");
                int column_user_id=cursor.getColumnIndex("user_id");
                int column_date_time=cursor.getColumnIndex("date");
                int column_val=cursor.getColumnIndex("value");
                String value_image_id=cursor.getString(column_image_id);
                String value_user_id=cursor.getString(column_user_id);
                String value_date=cursor.getString(column_date_time);
                String value_val=cursor.getString(column_val);
                JSONObject jsonObjects=new JSONObject();
                // If a decrypt fails partway, the exception is printed and the object is still
                // added with only the keys put before the failure; for example, a bad date leaves
                // just image_id and user_id.
                try {
                    jsonObjects.put("image_id",decrypt(value_image_id));
                    jsonObjects.put("user_id",decrypt(value_user_id));
                    jsonObjects.put("date",decrypt(value_date));
                    jsonObjects.put("value",decrypt(value_val));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                arrayList.add(jsonObjects);
            }

        }
        return arrayList;
    }
    /**
     * Rewrites name and username for the account whose encrypted user_id matches. profile_pic
     * changes only when photoUpdate is true and otherwise keeps its stored value. With no match,
     * nothing is updated and no error is raised.
     */
    void  updateLoginDataOnAndroid(loginSqliteTable lst,boolean photoUpdate) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        ContentValues contentValues=new ContentValues();
        contentValues.put("name",encrypt(lst.getName(),password));
        contentValues.put("username",encrypt(lst.getUsername(),password));
        if(photoUpdate){
            contentValues.put("profile_pic",encrypt(lst.getProfile_pic(),password));
        }
        // The int id is turned into text first so that it encrypts to the same cipher text
        // insertLoginData stored.
        this.getWritableDatabase().update(TABLE_NAME,contentValues,"user_id=?",
                new String[]{encrypt(String.valueOf(lst.getUser_id()),password)});

    }


    /**
     * Looks up the connection rows for the given id. Each matching row overwrites the bean, so the
     * last row read wins; with no match, an untouched bean is returned.
     */
    profileSqliteBeanClass getConnectionList(String id){
        SQLiteDatabase db=this.getReadableDatabase();
        profileSqliteBeanClass profs=new profileSqliteBeanClass();

        try {
            try (Cursor cursor = db.query(TABLE_NAME_CONNECTION, null, "user_id=?", new String[]{encrypt(id,password)}, null, null, null)) {
                while (cursor.moveToNext()) {
                    // The stored count is the cursor's column count, which is 3 for this table,
                    // not the number of matching rows.
                    int columnCount = cursor.getColumnCount();
                    int column_friend_list_value=cursor.getColumnIndex("friend_list_value");
                    String friend_list_value=cursor.getString(column_friend_list_value);
                    profs.setFriend_list_value(decrypt(friend_list_value));
                    profs.setCount(columnCount);

                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return profs;

    }

    /**
     * Adds one saved account with every field encrypted and reports true unless SQLite's insert
     * returned -1 to signal failure; crypto exceptions go to the caller.
     */
    boolean insertLoginData(loginSqliteTable lst) throws NoSuchPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        ContentValues content=new ContentValues();
        content.put("user_id",encrypt(String.valueOf(lst.getUser_id()),password));
        content.put("name",encrypt(lst.getName(),password));
        content.put("string_key",encrypt(lst.getString_key(),password));
        content.put("gender",encrypt(lst.getGender(),password));
        content.put("username",encrypt(lst.getUsername(),password));
        content.put("profile_pic",encrypt(lst.getProfile_pic(),password));
        long result=this.getWritableDatabase().insert(TABLE_NAME,null,content);
        if(result!=-1){
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Records a profile the signed-in user searched for: the profile's fields, plus user_id_search
     * holding the searcher's id from linksAddress. Returns false when the insert fails or a crypto
     * exception is caught.
     */
    boolean insertSearchesData(loginSqliteTable lst){
        boolean status=false;
        try {
            ContentValues content=new ContentValues();
            content.put("user_id",encrypt(String.valueOf(lst.getUser_id()),password));
            content.put("username",encrypt(lst.getUsername(),password));
            content.put("profile_pic",encrypt(lst.getProfile_pic(),password));
            content.put("user_id_search",encrypt(String.valueOf(linksAddress.getUser_id(ctx)),password));
            content.put("name",encrypt(lst.getName(),password));
            long result = this.getWritableDatabase().insert(TABLE_SEARCH, null, content);
            if (result != -1) {
                status = true;
            } else {
                status = false;
            }
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return status;
    }
    /**
     * Deletes every search row whose user_id is the given profile's id, whichever user searched
     * for it. Returns the count, or 0 after a crypto failure.
     */
    int deleteMethodOfSearches(loginSqliteTable lsl){
        int deletedrows=0;
        try {
            SQLiteDatabase db2 = this.getWritableDatabase();
            deletedrows = db2.delete(TABLE_SEARCH, "user_id=?", new String[]{encrypt(String.valueOf(lsl.getUser_id()), password)});
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deletedrows;
    }
    /**
     * Fills username, gender, name and profile_pic from the account row whose user_id matches;
     * user_id itself is not set, and with several matches the last row wins. With no match, or
     * after a crypto failure, the fields keep the bean's defaults.
     */
    loginSqliteTable getSpecialId(String user_id){
        SQLiteDatabase db=this.getReadableDatabase();
        loginSqliteTable loginTable= new loginSqliteTable();
        try {
            try (Cursor cursor = db.query(TABLE_NAME, null, "user_id=?", new String[]{encrypt(user_id, password)}, null, null, null)) {
                while (cursor.moveToNext()) {

                    int column_username = cursor.getColumnIndex("username");
                    int column_name = cursor.getColumnIndex("name");
                    int column_gender=cursor.getColumnIndex("gender");
                    int column_profile_pic=cursor.getColumnIndex("profile_pic");


                    String encrypted_username=cursor.getString(column_username);
                    String encrypt_name=cursor.getString(column_name);
                    String encrypted_gender=cursor.getString(column_gender);
                    String encrypted_profile_pic=cursor.getString(column_profile_pic);

                    String username=decrypt(encrypted_username);
                    String name=decrypt(encrypt_name);
                    String gender=decrypt(encrypted_gender);
                    String profile_pic=decrypt(encrypted_profile_pic);

                    loginTable.setUsername(username);
                    loginTable.setGender(gender);
                    loginTable.setName(name);
                    loginTable.setProfile_pic(profile_pic);


                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }


        return loginTable;
    }
    /**
     * Lists every saved account with its id, name and profile picture. On a crypto failure the
     * accounts read so far are returned and the rest are skipped.
     */
    public ArrayList<loginSqliteTable> getLoginAccounts(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<loginSqliteTable> accounts = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null)) {
            while (cursor.moveToNext()) {
                int column_user_id = cursor.getColumnIndex("user_id");
                int column_username = cursor.getColumnIndex("username");
                int column_profile_pic=cursor.getColumnIndex("profile_pic");
                loginSqliteTable loginTable = new loginSqliteTable();

                String encrypted_id=cursor.getString(column_user_id);
                String encrypted_username=cursor.getString(column_username);
                String profile_pic=cursor.getString(column_profile_pic);


                String decrypt_id=decrypt(encrypted_id);
                String decrypted_username=decrypt(encrypted_username);
                String decrypt_profile_pic=decrypt(profile_pic);

                // The id was stored as the text of an int, so it is parsed back to an int here.
                loginTable.setUser_id(Integer.parseInt(decrypt_id));
                // The username column fills the entry's name field; the entry's username is left
                // unset.
                loginTable.setName(decrypted_username);
                loginTable.setProfile_pic(decrypt_profile_pic);

                accounts.add(loginTable);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return accounts;

    }
    /**
     * Returns the signed-in user's recent searches, newest first because of the id DESC ordering.
     * Rows are matched on the encrypted user_id_search that insertSearchesData wrote.
     */
    ArrayList<loginSqliteTable> getSearchesId(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<loginSqliteTable> searches = new ArrayList<>();

        try (Cursor cursor=db.query(TABLE_SEARCH,null,"user_id_search=?",new String[]{encrypt(String.valueOf(linksAddress.getUser_id(ctx)),password)},null,null,"id DESC")){
            while (cursor.moveToNext()) {
                int column_user_id = cursor.getColumnIndex("user_id");
                int column_username = cursor.getColumnIndex("username");
                int column_name = cursor.getColumnIndex("name");
                int column_profile_pic=cursor.getColumnIndex("profile_pic");
                loginSqliteTable loginTable = new loginSqliteTable();

                String encrypted_id=cursor.getString(column_user_id);
                String encrypted_username=cursor.getString(column_username);
                String encrypt_name=cursor.getString(column_name);
                String profile_pic=cursor.getString(column_profile_pic);


                // trim strips whitespace around the stored Base64 text before it is decoded.
                String decrypt_id=decrypt(encrypted_id.trim());
                String decrypted_username=decrypt(encrypted_username);
                String decrypted_name=decrypt(encrypt_name);
                String decrypt_profile_pic=decrypt(profile_pic);

                loginTable.setUser_id(Integer.parseInt(decrypt_id));
                loginTable.setUsername(decrypted_username);
                loginTable.setName(decrypted_name);
                loginTable.setProfile_pic(decrypt_profile_pic);


                searches.add(loginTable);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return searches;

    }

    /**
     * Removes every connection row for the bean's user id. Neither the delete count nor a crypto
     * failure is reported to the caller.
     */
    void  deleteConnectionList(profileSqliteBeanClass profs){
        SQLiteDatabase db2 = this.getWritableDatabase();
        try {
            db2.delete(TABLE_NAME_CONNECTION, "user_id=?", new String[]{encrypt(String.valueOf(profs.getUser_id()), password)});
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the saved account whose encrypted user_id matches and returns the number of rows
     * deleted, which is 0 if none matched or encryption failed.
     */
    int deleteLoginData(loginSqliteTable loginTable){
        int deletedrows=0;
        try {
            SQLiteDatabase db2 = this.getWritableDatabase();
            deletedrows = db2.delete(TABLE_NAME, "user_id=?", new String[]{encrypt(String.valueOf(loginTable.getUser_id()), password)});
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deletedrows;

    }

    /**
     * Runs on any version change and drops all seven tables before rebuilding them empty, so every
     * locally stored account, connection, search and like is lost. IF EXISTS lets it proceed when
     * a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CONNECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTION_OFFLINE_ADD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE_VIEWS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_VERSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIKES_SAVED);
        // Recreates the schema with the same statements a fresh install uses.
        onCreate(db);
    }
}
