/*
 * A search screen fragment that switches between a result list and a frame holding a child
 * profileViews fragment. While the box is empty the list shows saved searches read from a local
 * SQLite store. While it holds text, edits are debounced on the main looper and then sent to the
 * server through Retrofit, with further pages asked for by NoPaginate at offsets that step by 10.
 * Picking a result stores it among the saved searches and opens the profile through the parent
 * fragment, and speech input can fill the box. All paths share arrayList, which is the adapter's
 * backing list, together with the page counter count_num and the flags isFirst, resultPicked and
 * recyclerView_visibility.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.paginate.NoPaginate;

public class search_box extends Fragment {


    private EditText search_of_box_edit;
    private RecyclerView recyclerView;
    private TextView not_found;
    private FrameLayout frameLayout;
    private ImageView close;
    private listAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list of the adapter, so every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<login> arrayList;
    private FragmentActivity fragmentActivity;
    /**
     * True means the next focus on the box reloads the saved searches; closeResultsOnBack sets it
     * back to true.
     */
    private boolean isFirst =true;
    /**
     * Page index for the current query; the request offset is count_num*10.
     */
    private int count_num = 0;
    private NoPaginate noPaginate;
    private int user_id;
    private ImageView say_hello;
    private Handler handler;
    /**
     * Debounce wait in ms; it stays 0 until input_finish_checker first runs.
     */
    private int delay;
    private long last_text_edit;
    private Listener listener;
    /**
     * resultPicked lets focus loss after a pick keep the list showing; recyclerView_visibility
     * tells closeResultsOnBack whether the list is open.
     */
    private boolean resultPicked,recyclerView_visibility;
    private profileViews profileViews;


    public search_box() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The cast makes the host a FragmentActivity; any other host throws ClassCastException
        // here.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public interface Listener{
        void onClick(int id,String username,String name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.searchbox_fragment,container,false);

        recyclerView = view.findViewById(R.id.search_result);

        layoutManager = new LinearLayoutManager(fragmentActivity);
        search_of_box_edit = view.findViewById(R.id.search_on_box_edit);
        not_found = view.findViewById(R.id.not_found);
        close = view.findViewById(R.id.close);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        frameLayout = view.findViewById(R.id.frameLayout);

        arrayList = new ArrayList<>();

        user_id = linksAddress.getUser_id(fragmentActivity);

        say_hello = view.findViewById(R.id.say_hello);

        listAdapter = new listAdapter(recyclerView,arrayList);

        recyclerView.setAdapter(listAdapter);

        // Bound to the main looper, so the debounced runSearch runs on the UI thread where it may
        // touch views.
        handler = new Handler(fragmentActivity.getMainLooper());

        profileViews = (profileViews) getChildFragmentManager().findFragmentByTag("profileViews");

        // The profile views fragment fills the frame that is shown whenever the result list is
        // hidden. A view made again over restored children keeps the one it has.
        if (profileViews == null) {
            profileViews = new profileViews();
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(),profileViews,"profileViews").addToBackStack(null).commit();
        }

        listAdapter.setListener(new listAdapter.Listener() {
            @Override
            public void TouchItems(int id, String username, String name, String profile_pic) {

                // The keyboard is hidden and resultPicked is set before focus is lost, so the
                // focus listener keeps the list visible instead of swapping in the frame.
                InputMethodManager inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(search_of_box_edit.getWindowToken(),0);
                resultPicked = true;
                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                loginSqliteTable loginSqliteTable = new loginSqliteTable();
                loginSqliteTable.setUser_id(id);
                loginSqliteTable.setUsername(username);
                loginSqliteTable.setName(name);
                loginSqliteTable.setProfile_pic(profile_pic);
                // The delete for this user id runs before the insert with the same id.
                sqliteManager.deleteMethodOfSearches(loginSqliteTable);
                sqliteManager.insertSearchesData(loginSqliteTable);
                sqliteManager.close();
                search open;
                // The profile opens through the parent fragment; with no parent fragment the pick
                // is only saved.
                open = (search)getParentFragment();
                if (open != null) {
                    open.openProfile(id,name,username);
                }

            }
        });

        // Deleting a saved search asks first, then removes it from SQLite and reloads the whole
        // saved list, not only the given position.
        listAdapter.setListener2(new listAdapter.Listener2() {
            @Override
            public void deleteSearchSave(final int user_id,int position) {


                SweetAlertDialog sweetAlertDialog  = new SweetAlertDialog(fragmentActivity,SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("Delete user");
                sweetAlertDialog.setContentText("Are you sure?");
                sweetAlertDialog.setConfirmText("Yes,sure!");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                        loginSqliteTable loginSqliteTable = new loginSqliteTable();
                        loginSqliteTable.setUser_id(user_id);
                        sqliteManager.deleteMethodOfSearches(loginSqliteTable);
                        sqliteManager.close();
                        loadSavedSearches();
                    }
                }).setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                // Not cancelable, so only the two buttons dismiss the dialog.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();


            }
        });

       say_hello.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Speech input: the result comes back in onActivityResult under request code 1.
               Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
               intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
               try {
                   startActivityForResult(intent, 1);
               } catch (ActivityNotFoundException e) {
                   Toast.makeText(fragmentActivity, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
               }
           }
       });

       close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Emptying the text fires the TextWatcher's empty branch, which reloads the saved
               // searches; isFirst is cleared so the next focus doesn't load them again.
               search_of_box_edit.setText("");
               not_found.setVisibility(View.GONE);
               isFirst = false;
               // Stops the pager from asking for more pages of the query that was just cleared.
               noPaginate.setNoMoreItems(true);
           }
       });

        search_of_box_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty box shows the saved searches at once, with no debounce.
                if (TextUtils.isEmpty(charSequence.toString())){

                    close.setVisibility(View.GONE);
                    not_found.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    arrayList.clear();
                    listAdapter.notifyDataSetChanged();
                    loadSavedSearches();

                }else {
                    close.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Any pending search is cancelled here, and afterTextChanged posts it again,
                    // so at most one search is waiting per burst of edits.
                    handler.removeCallbacks(input_finish_checker);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box posts nothing, because the empty case was handled in onTextChanged.
                if (editable.length() > 0){
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }

            }
        });



        listener_of_search_box();
        paginationListener();

        return view;
    }

    /**
     * Debounce for the search box. Each edit cancels any pending run and posts this again, so only
     * the last edit in a burst reaches runSearch. delay is 0 until the first run, so the first
     * search fires at once; after that the wait is 600 ms.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {

            delay = 600;
            last_text_edit = 0;

            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                runSearch();

            }
        }
    };

    /**
     * Builds plain-text parts for the query, the offset and the user id, then sends them on a new
     * thread. Callbacks add a page to arrayList, mark the end of the results, or show an error.
     * The box text is read when the thread runs, so the query is whatever it holds at that moment.
     */
    public void loadSearchData(final int offset) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String query =  search_of_box_edit.getText().toString();
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"),query);
                RequestBody requestBody1 = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(offset));
                RequestBody requestBody2 = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(user_id));

                serviceApi serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);

                Call<List<login>> call = serviceApi.fetch_search_data(requestBody,requestBody1,requestBody2);

                call.enqueue(new Callback<List<login>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                        // The answer to a query the box no longer holds belongs to no list shown.
                        if (!query.equals(search_of_box_edit.getText().toString())) return;
                        if (response.isSuccessful() && response.body() != null){

                            if (response.body().isEmpty()){
                                if (offset == 0) not_found.setVisibility(View.VISIBLE);
                                noPaginate.setNoMoreItems(true);
                                listAdapter.notifyDataSetChanged();
                                return;
                            }

                            List<login> model = response.body();
                            // A page is appended to the rows already shown, never swapped in for
                            // them; runSearch clears the list before a new query.
                            arrayList.addAll(model);
                            listAdapter.notifyDataSetChanged();
                            noPaginate.showLoading(false);

                        }else {
                            Toast.makeText(fragmentActivity,"network is not available", Toast.LENGTH_SHORT).show();
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<List<login>> call, @NonNull Throwable t) {
                        if (!query.equals(search_of_box_edit.getText().toString())) return;

                        // A failure shows the pager's error row (an unsuccessful HTTP reply a toast
                        // too). count_num steps back, so the retry asks for this page again.
                        noPaginate.showError(true);
                        noPaginate.showLoading(false);
                        count_num--;
                    }
                });


            }
        });

        thread.start();
    }

    @Override
    public void onDestroy() {
        // Releases the pager bound to the RecyclerView in paginationListener.
        noPaginate.unbind();
        super.onDestroy();
    }


    /**
     * Sets up the pager that calls onLoadMore when the user scrolls within 3 rows of the end,
     * using custom error and loading rows.
     */
    private void paginationListener(){
        noPaginate = NoPaginate.with(recyclerView).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (search_of_box_edit.getText().toString().length() != 0){
                    noPaginate.showLoading(true);

                }


                // With no connection, only the error row is shown and count_num is left alone, so
                // the offset is not skipped.
                NetworkInfo info = linksAddress.networkInfo(fragmentActivity);
                if (info != null && info.isConnected()){

                    // With an empty box there is nothing to page, so the saved searches are shown
                    // instead.
                    if (search_of_box_edit.getText().toString().length() == 0){

                        close.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        arrayList.clear();
                        listAdapter.notifyDataSetChanged();
                        loadSavedSearches();
                    }else {
                        noPaginate.showError(false);
                        // The counter is raised before the request. After runSearch has fetched
                        // offset 0, the first load-more asks for 10 and the next for 20; a failure
                        // takes the counter back down.
                        count_num++;
                        listAdapter.setCancelCutOnSearches(false);
                        loadSearchData(count_num*10);
                    }


                }else {
                    noPaginate.showError(true);
                    noPaginate.showLoading(false);
                }
            }
        })

                .setLoadingTriggerThreshold(3)
                .setCustomErrorItem(new errorShowingClass())
                .setCustomLoadingItem(new searchLoadingRecyclerAdapter())
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void listener_of_search_box() {
        search_of_box_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // closeResultsOnBack reads this to decide whether a back press should close the
                // result list.
                recyclerView_visibility = b;

                if(b) {
                    recyclerView.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);

                    // Saved searches are loaded only on the first focus after creation or after
                    // closeResultsOnBack resets isFirst.
                    if (isFirst){
                        arrayList.clear();
                        listAdapter.notifyDataSetChanged();
                        loadSavedSearches();
                        isFirst = false;
                    }
                    resultPicked = false;

                }else {

                  // Focus was lost because a result was tapped, so the list stays in place and is
                  // still counted as open for the back press.
                  if (resultPicked){
                      recyclerView.setVisibility(View.VISIBLE);
                      frameLayout.setVisibility(View.GONE);
                      recyclerView_visibility = true;
                      resultPicked = false;
                  }else {
                      recyclerView.setVisibility(View.GONE);
                      frameLayout.setVisibility(View.VISIBLE);
                      resultPicked = false;
                  }


                }
            }
        });
    }

    /**
     * Reads the saved searches on a background thread and maps each row to a login object. The
     * rows are then handed to the UI thread, which puts them in place of the list contents.
     */
    private void loadSavedSearches(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                // The rows are read here and handed to the list on the main thread.
                final ArrayList<login> rows = new ArrayList<>();
                List<loginSqliteTable> loginSqliteTables = sqliteManager.getSearchesId();

                for (loginSqliteTable loginSq : loginSqliteTables){
                    login log = new login();

                    log.setName(loginSq.getName());
                    log.setUsername(loginSq.getUsername());
                    log.setProfile_pic(loginSq.getProfile_pic());
                    log.setId(loginSq.getUser_id());

                    rows.add(log);

                }
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        arrayList.clear();
                        listAdapter.setCancelCutOnSearches(true);
                        arrayList.addAll(rows);
                        listAdapter.notifyDataSetChanged();
                        // Saved searches are a single local list, so the pager is told there are
                        // no more items to load.
                        noPaginate.setNoMoreItems(true);
                        noPaginate.showLoading(false);

                    }
                });
                // Closing after posting is fine because the rows have already been copied into the
                // local list.
                sqliteManager.close();
            }
        });

        thread.start();

    }

    /**
     * Returns true when the list was open and has now been closed; false leaves the back press to
     * the caller.
     */
    public boolean closeResultsOnBack(){
        if (recyclerView_visibility) {
            // Emptied first: the TextWatcher shows the list for an empty box, and the lines below
            // hide it again.
            search_of_box_edit.setText("");
            search_of_box_edit.clearFocus();
            recyclerView.setVisibility(View.GONE);
            arrayList.clear();
            // Resetting isFirst makes the next focus on the box load the saved searches again.
            isFirst = true;
            recyclerView_visibility = false;
            listAdapter.notifyDataSetChanged();
            frameLayout.setVisibility(View.VISIBLE);
            return true;
        }else {
            return false;
        }
    }


    /**
     * Runs after the debounce. An empty box shows the saved searches again. Otherwise it resets to
     * page 0, clears the old results and not_found, fetches offset 0, and clears the pager's end,
     * loading and error states for the new query.
     */
    private void runSearch(){


        if (search_of_box_edit.getText().toString().length() == 0){

            close.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            arrayList.clear();
            listAdapter.notifyDataSetChanged();
            loadSavedSearches();

        }else {

           count_num =0;
           not_found.setVisibility(View.GONE);
           arrayList.clear();
           listAdapter.notifyDataSetChanged();
           loadSearchData(count_num*10);
           listAdapter.setCancelCutOnSearches(false);
           noPaginate.setNoMoreItems(false);
           noPaginate.showLoading(false);
            noPaginate.showError(false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches the one used for speech input. The first recognized string
        // replaces the box text, and the TextWatcher then starts the debounced search.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> voice = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String recognizedtxt = voice.get(0);
            search_of_box_edit.setText(recognizedtxt);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Delegates to the child profileViews fragment shown in frameLayout and returns its result.
     */
    public boolean refreshRecycler(){
        return profileViews.refreshRecycler();
    }


}
