/*
 * Fills a grid from LanGridAdapter. A tap starts the activity class at the same position in the
 * adapter's classes array, so the grid's item order and that array's order must match.
 */
package com.brarero.fhp2.module.lantest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;

/**
 * The LAN tests: LanGridAdapter's grid, a tap opens the test of that entry.
 */
public class LanTestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_test);
        LanGridAdapter adapter = new LanGridAdapter(this);
        GridView grid = findViewById(R.id.lan_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, adapter.classes[position])));
    }
}
