/*
 * Shows the user's stored fasts as a list. onCreate starts a GetFastList task with this activity
 * as its listener, and the list form of onResult puts the delivered list into a
 * CalendarListAdapter.
 */
package com.cynonix.ramadanassistant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.adapter.CalendarListAdapter;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTaskListener;
import com.cynonix.ramadanassistant.asyncTask.GetFastList;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.util.List;

/**
 * All stored fasts of the user's location and fiqh.
 */
public class CalendarActivity extends AppCompatActivity implements GetFastDayAsyncTaskListener {

    private RecyclerView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mList = findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));

        // The list arrives later, on the main thread, through onResult. Until then the
        // RecyclerView has no adapter, which is what CalendarActivityTest waits on.
        GetFastList getFastList = new GetFastList(this);
        getFastList.addListener(this);
        getFastList.execute();
    }

    /**
     * Only the list form of the listener is used here, so a single-fast result is ignored.
     */
    @Override
    public void onResult(SingleFast fast) {
    }

    @Override
    public void onResult(List<SingleFast> list) {
        mList.setAdapter(new CalendarListAdapter(this, list));
    }
}
