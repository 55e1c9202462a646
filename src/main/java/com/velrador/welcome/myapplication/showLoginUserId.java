/*
 * Lets the user pick one of the accounts stored in the local database, shown in a grid, or remove
 * one. Picking stores the account's id under "SpecialId" in the "optieagle" preferences and starts
 * MainActivity in a fresh task. Removing asks for confirmation, deletes the row, then rebuilds the
 * whole list from the database and notifies the adapter.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

/**
 * Account chooser laid out in a 3-column grid. Index 0 is always the "Add Account" entry, followed
 * by the rows from sqliteManager.getLoginAccounts().
 */
public class showLoginUserId extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<loginSqliteTable>arrayList_login_id;
    private sqliteManager sqLiteDatabase;
    private ImageView manage_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_login_user_id);

        // The database is opened only for this read and closed straight after it.
        sqLiteDatabase = new sqliteManager(this);
         arrayList_login_id = new ArrayList<>();
        loginSqliteTable loginSqliteTable = new loginSqliteTable();
        loginSqliteTable.setName("Add Account");
        arrayList_login_id.add(loginSqliteTable);
        arrayList_login_id.addAll(sqLiteDatabase.getLoginAccounts());
        sqLiteDatabase.close();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        manage_login = (ImageView) findViewById(R.id.manage_login_user);
        // The adapter gets the list built above; the delete handler later refills this same list
        // before notifying it.
        final activeAccountAdapter activeAccountAdapter = new activeAccountAdapter(arrayList_login_id);
        activeAccountAdapter.setListener(new activeAccountAdapter.Listener() {
            @Override
            public void click(int user_id) {
                // apply() writes in the background, but the in-memory preferences already hold the
                // id when the next activity reads them.
                SharedPreferences sharedPreferences= getSharedPreferences("optieagle",MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SpecialId",user_id);
                editor.apply();
                Intent intent= new Intent(showLoginUserId.this,MainActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so Back from MainActivity
                // does not return to this chooser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void delete(final loginSqliteTable loginSqliteTable) {
                // The row is deleted only from the confirm button; cancel just closes the dialog.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(showLoginUserId.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Delete user").setContentText("Are you sure?")
                        .setConfirmText("Yes,Delete it!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // A separate helper instance is opened for the delete and closed
                                // once the list has been rebuilt.
                                sqliteManager sqLiteDatabase = new sqliteManager(showLoginUserId.this);
                                sqLiteDatabase.deleteLoginData(loginSqliteTable);
                                // The list is cleared and refilled rather than edited in place, so
                                // it follows the database's order after the delete.
                                arrayList_login_id.clear();
                                // The re-added "Add Account" entry also gets a profile picture,
                                // which the entry built in onCreate does not.
                                loginSqliteTable loginSqliteTable = new loginSqliteTable();
                                loginSqliteTable.setProfile_pic("https://upload.wikimedia.org/wikipedia/commons/thumb/9/9e/Plus_symbol.svg/200px-Plus_symbol.svg.png");
                                loginSqliteTable.setName("Add Account");
                                arrayList_login_id.add(loginSqliteTable);
                                arrayList_login_id.addAll(showLoginUserId.this.sqLiteDatabase.getLoginAccounts());
                                activeAccountAdapter.notifyDataSetChanged();
                                sqLiteDatabase.close();
                            }
                        }).setCancelButton("cancel",new SweetAlertDialog.OnSweetClickListener(){

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                // Not cancelable, so Back or a touch outside leaves the dialog open; only its two
                // buttons close it.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
        // Three accounts per row.
        GridLayoutManager gridLayoutManager= new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(activeAccountAdapter);

    }
}
