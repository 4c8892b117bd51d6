/*
 * Shows RecordDownloader's static records list in a vertical RecyclerView. The adapter is created
 * in onCreateView, and refreshList tells it to redraw after that list changes.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.RecordAdapter;
import com.cylenex.iptv.core.RecordDownloader;

public class RecordingsFragment extends Fragment {

    private RecordAdapter adapter;



    /**
     * Needs onCreateView to have run first, since that is where the adapter is created.
     */
    public void refreshList(){
            adapter.notifyDataSetChanged();
    }

    /**
     * The context comes from the hosting activity and is null while the fragment is detached.
     */
    @Override
    public Context getContext()
    {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new RecordAdapter(RecordDownloader.records);
        View v =  inflater.inflate(R.layout.fragment_recordings, container, false);
        RecyclerView vList = v.findViewById(R.id.list);
        vList.setLayoutManager(new LinearLayoutManager(getContext()));
        vList.setAdapter(adapter);
        return v;
    }

}
