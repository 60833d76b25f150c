/*
 * Loads every folder through MusicUtils into a FolderAdapter. Each tap flips the tapped folder's
 * use flag and records the change with the screen tracker. It then reloads the whole list so the
 * row shows the stored state. Database errors are only logged.
 */
package com.dalnovan.planktone.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.adapter.FolderAdapter;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.ChooseFolderTracker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Folder;

/**
 * Music folder screen: lists the library's folders, and a tap switches a folder's use on or off.
 * The library lists show only the music of the folders in use.
 */
public class PTChooseFolderActivity extends PTBaseActivity {
    private FolderAdapter folderAdapter;
    private ChooseFolderTracker folderTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_choose_folder);
        folderTracker = new ChooseFolderTracker(this, ((PlankToneApplication) getApplication()).getTracker());

        folderAdapter = new FolderAdapter();
        ListView folderList = (ListView) findViewById(R.id.choose_folder_listview);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folder folder = folderAdapter.getFolder(position);
                try {
                    // isUse is "Y" for a folder in use; any other value, null included, is treated
                    // as not in use, so a tap on such a folder turns it on.
                    MusicUtils.setFolderUsed(PTChooseFolderActivity.this, folder.folderPath, !"Y".equals(folder.isUse));
                    // The tracker hears of the switch only when the database write went through.
                    folderTracker.trackChooseFolder();
                } catch (AbatisException e) {
                    Logger.logException(e.getMessage(), e);
                }
                // Reloads even after a failed write, so the list shows what the database holds
                // rather than an assumed new state.
                loadFolders();
            }
        });

        findViewById(R.id.setting_actionbar_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First fill of the list; the click listener refills it after each tap.
        loadFolders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        folderTracker.sendScreenView();
    }

    private void loadFolders() {
        try {
            // When the select fails, setFolders is skipped and the adapter keeps the folders it
            // had.
            folderAdapter.setFolders(MusicUtils.selectAllFolders(this));
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }
}
