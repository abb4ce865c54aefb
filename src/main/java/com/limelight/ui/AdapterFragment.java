/*
 * Puts AppView's app grid into a fragment. It builds a GridView wired to the activity's adapter,
 * its item click listener and its context menu, so all grid behaviour stays in AppView.
 */
package com.limelight.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.limelight.AppView;

/** Shows AppView's app grid. */
public class AdapterFragment extends Fragment {
    /** Grid columns; 0 fits as many as the width takes. */
    public final int columns;

    public AdapterFragment(int columns) {
        this.columns = columns;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means the fragment can only be hosted by an AppView; any other activity throws
        // ClassCastException here.
        AppView appView = (AppView) getActivity();
        GridView grid = new GridView(appView);
        grid.setNumColumns(columns == 0 ? GridView.AUTO_FIT : columns);
        // This is 160 dp in pixels: at density 2.0 each column is 320 px wide. With AUTO_FIT, this
        // width decides how many columns fit.
        grid.setColumnWidth(Math.round(160 * getResources().getDisplayMetrics().density));
        grid.setAdapter(appView.adapter);
        grid.setOnItemClickListener(appView.gridListener);
        appView.registerForContextMenu(grid);
        return grid;
    }
}
