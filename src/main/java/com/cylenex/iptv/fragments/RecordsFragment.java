/*
 * Lists recordings from RecordDatabase whose file exists and whose state is 1, and lets the user
 * play or delete them through RecordedAdapter callbacks. The adapter holds the same records list
 * this fragment edits, so every change is followed by notifyDataSetChanged. Playing hides the
 * header and adds a player fragment, which is released when this fragment is destroyed.
 */
package com.cylenex.iptv.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.RecordedAdapter;
import com.cylenex.iptv.core.RecordDatabase;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.models.channel.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends BaseFragment implements RecordedAdapter.RecordedActionListener {

    @BindView(R.id.records_msg)
    TextView msg;

    RecordedAdapter adapter;
    /**
     * Shared with the adapter and only changed in place through clear, add and remove, never
     * reassigned, so the adapter always sees the current contents.
     */
    List<Record> records = new ArrayList<>();
    PlayerFragment player;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_records;
    }

    @Override
    public void onItemClicked(int position) {
        ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
        player = (PlayerFragment) ((BaseActivity) activity).fragmentNavigator.addFragment("fragment_exoplayer", R.id.frame_content);
        // playRecord is deferred by 100 ms to a later main-loop turn instead of running right
        // after addFragment returns.
        new Handler().postDelayed(() -> playRecord(position), 100);
    }

    @Override
    public void initViews(View rootView) {
        RecyclerView recordsList = rootView.findViewById(R.id.list);
        recordsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new RecordedAdapter(records, this);
        recordsList.setAdapter(adapter);
        loadRecords();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((BaseActivity) activity).fragmentNavigator.showFragment("fragment_header");
    }

    /**
     * Deletes the file at the record's url if it exists, then drops the list entry. When the last
     * entry goes, the empty message becomes visible.
     */
    private void deleteRecord(int position, DialogInterface dialog, int which) {
        String url = records.get(position).getUrl();
        File file = new File(url);
        if (file.exists()) file.delete();
        records.remove(position);
        adapter.notifyDataSetChanged();
        if (records.size() < 1) msg.setVisibility(View.VISIBLE);
    }

    private void playRecord(int position) {
        player.playRecord(records.get(position));
    }

    @Override
    public void onRemoveRequested(int position) {
        DialogHelper.getInstance().showYesNo(activity, "Delete Record ?", (dialog, which) -> deleteRecord(position, dialog, which), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is set only after an item has been clicked, hence the null check.
        if (player != null) player.getPlayerController().releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) activity).fragmentNavigator.showFragment("fragment_header");
        // findFragment can return null when no header is present; the title is then left
        // unchanged.
        HeaderFragment fragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
        if (fragment != null) fragment.setLanguageText(getString(R.string.recordings_title));
    }

    /**
     * Rebuilds the list from the database on each call and sets the message visibility both ways.
     */
    void loadRecords() {
        records.clear();

        // Only finished records whose file still exists are listed
        for (Record record : new RecordDatabase(getContext()).getAllRecords()) {
            // The file is expected at <external files dir>/<recordsFolder>/<record id>. A record
            // in state 1 whose file is gone is skipped, and so is a record in any other state.
            boolean valid = new File(getContext().getExternalFilesDir(RecordDownloader.recordsFolder).getAbsolutePath() + "/" + record.getId()).exists() && record.getState() == 1;
            if (valid) records.add(record);
        }

        adapter.notifyDataSetChanged();
        if (records.size() < 1) msg.setVisibility(View.VISIBLE);
        else msg.setVisibility(View.GONE);
    }
}
