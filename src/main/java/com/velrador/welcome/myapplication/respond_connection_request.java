/*
 * Splits a comma-separated string from the dialog's "request" argument into a list, lets the user
 * pick rows, and reports the choice back through Listener before dismissing itself. Picks are kept
 * as row positions in listChoice and shown by shading the row. The add button sends the picked
 * values joined with commas, the add-all button sends the original string unchanged, and cancel
 * sends false with null. setListener must have been called before any button is pressed, since
 * each handler calls the listener directly.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class respond_connection_request extends DialogFragment {

    @NonNull private ListView listView;
    @NonNull private ArrayList<String> arrayList;
    @NonNull private FragmentActivity fragmentActivity;
    private String request;
    private TextView add_list,cancel_dialog,add_all;

    /**
     * Positions of the selected rows, in the order they were picked, each held at most once.
     */
    @NonNull private ArrayList<Integer> listChoice;
    private ArrayAdapter<String> arrayAdapter;
    private Listener listener;

    /**
     * Receives false with null on cancel, and true with a comma-separated string from either add
     * button.
     */
    public interface Listener{
        void listener(boolean isChecked,String value);
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.respond_connection_request,container,false);

        // The "request" argument must be set; without it request stays null and the split in
        // attach_array_on_array_adapter throws.
        Bundle bundle = getArguments();


        if (bundle!= null) {
            request = bundle.getString("request");
        }

        listView = linearLayout.findViewById(R.id.listView);
        arrayList = new ArrayList<>();
        listChoice = new ArrayList<>();
        add_list = linearLayout.findViewById(R.id.add_list);
        cancel_dialog = linearLayout.findViewById(R.id.cancel_dialog);
        add_all = linearLayout.findViewById(R.id.add_all);



        // The adapter wraps arrayList itself, so rows appear by filling that list and calling
        // notifyDataSetChanged.
        arrayAdapter = new ArrayAdapter<>(fragmentActivity,R.layout.list_xml,R.id.text,arrayList);
        listView.setAdapter(arrayAdapter);
        attach_array_on_array_adapter(request);
        cancel_dialog_active();
        listView_click_listener();
        add_request();
        add_all_request();
        return linearLayout;
    }

    private void add_all_request() {
        add_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole original string, not only the picked rows.
                listener.listener(true,request);
                dismiss();
            }
        });
    }

    private void add_request() {
        add_list.setOnClickListener(new View.OnClickListener() {
            private StringBuilder getData;
            @Override
            public void onClick(View v) {
                // With nothing picked, a tap does nothing and the dialog stays open.
                if (!listChoice.isEmpty()) {
                    getData = new StringBuilder();
                    // Values are taken in pick order, each followed by a comma. Picking rows 2
                    // then 0 of "a,b,c" sends "c,a,".
                    for (Integer i : listChoice) {
                        getData.append(arrayList.get(i)).append(",");
                    }
                    listener.listener(true,getData.toString());
                    dismiss();
                }
            }
        });
    }

    private void listView_click_listener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      // A second tap on a row unselects it. remove is given an Integer, so it
                      // removes that position by value, not the element at that index.
                      if (listChoice.contains(position)) {
                          view.setBackgroundColor(Color.parseColor("#ffffff"));
                          listChoice.remove(Integer.valueOf(position));
                      }
                      else {
                          listChoice.add(position);
                          view.setBackgroundColor(Color.parseColor("#e0e0e0"));
                      }
                      // The add button is enabled and brightened only while at least one row is
                      // picked.
                      if (listChoice.isEmpty()){
                          add_list.setEnabled(false);
                          add_list.setTextColor(Color.parseColor("#828282"));
                      }else{
                          add_list.setEnabled(true);
                          add_list.setTextColor(Color.parseColor("#ffffff"));
                      }
            }
        });
    }


    private void cancel_dialog_active() {
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.listener(false,null);
                dismiss();
            }
        });
    }

    private void attach_array_on_array_adapter(String get){
        // "a,b" gives the rows "a" and "b". split drops trailing empty strings, so "a,b," gives
        // the same two rows. Arrays.asList is fixed size, so its items are copied into arrayList,
        // which the adapter holds.
        List<String> stringList = Arrays.asList(get.split(","));
        arrayList.clear();
        arrayList.addAll(stringList);
        arrayAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }
}
