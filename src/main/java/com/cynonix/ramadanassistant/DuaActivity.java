/*
 * Shows the duas in a vertical list. The adapter holds its own rows and nothing is loaded, so the
 * list is complete as soon as onCreate returns.
 */
package com.cynonix.ramadanassistant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonix.ramadanassistant.adapter.DuaListAdapter;

/**
 * The duas of the three ashras.
 */
public class DuaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new DuaListAdapter(this));
    }
}
