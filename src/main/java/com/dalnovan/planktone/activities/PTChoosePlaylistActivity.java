/*
 * Playlist chooser. The list comes from MusicUtils.getAllPlaylists. Both a tap on a row and a
 * playlist made in the input dialog end in choosePlaylist. That method either adds the song named
 * by the "id" extra or hands the playlist back as the result, then closes the screen. musicId,
 * read once in onCreate, decides which of the two happens.
 */
package com.dalnovan.planktone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.InputDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.adapter.PlaylistAdapter;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.ExplorerPlaylistChooserTracker;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Playlist;

/**
 * Playlist chooser. Started for a result (request code 11224), it returns RESULT_OK with the
 * extras "playlistId" and "playlist". Started with the extra "id" (a song id), it adds that song
 * to the chosen playlist itself.
 */
public class PTChoosePlaylistActivity extends PTBaseActivity {
    private PlaylistAdapter playlistAdapter;
    private ExplorerPlaylistChooserTracker chooserTracker;
    private String musicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_choose_playlist);
        chooserTracker = new ExplorerPlaylistChooserTracker(this, ((PlankToneApplication) getApplication()).getTracker());
        // Null when the extra is absent, which puts the screen in pick-and-return mode.
        musicId = getIntent().getStringExtra("id");

        playlistAdapter = new PlaylistAdapter();
        ListView playlistList = (ListView) findViewById(R.id.choose_playlist_listview);
        playlistList.setAdapter(playlistAdapter);
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Playlist playlist = playlistAdapter.getPlaylist(position);
                choosePlaylist(playlist.playlistId, playlist.playlist);
            }
        });

        findViewById(R.id.choose_playlist_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });

        findViewById(R.id.choose_playlist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Filled only here; the list is not reloaded after a playlist is created.
        loadPlaylists();
    }

    @Override
    protected void onResume() {
        super.onResume();
        chooserTracker.sendScreenView();
    }

    private void loadPlaylists() {
        try {
            playlistAdapter.setPlaylists(MusicUtils.getAllPlaylists(this));
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    private void showCreateDialog() {
        final InputDialog dialog = new InputDialog(this, getString(R.string.create_playlist),
                getString(R.string.please_enter_a_playlist_title));
        dialog.setOkButton(getString(R.string.create), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = dialog.getInputText();
                // An empty title keeps the dialog open and shows the hint again, so the user can
                // retype.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast(PTChoosePlaylistActivity.this, getString(R.string.please_enter_a_playlist_title));
                    return;
                }
                try {
                    // The new row's id goes straight to choosePlaylist, so creating a playlist
                    // also chooses it.
                    long playlistId = MusicUtils.create(PTChoosePlaylistActivity.this, title);
                    chooserTracker.trackCreatePlaylist();
                    // Dismissed before choosePlaylist, which may finish the activity.
                    dialog.dismiss();
                    choosePlaylist(playlistId, title);
                } catch (AbatisException e) {
                    Logger.logException(e.getMessage(), e);
                    ToastUtils.showToast(PTChoosePlaylistActivity.this, getString(R.string.err_fail_to_playlist));
                    // On failure the dialog closes but the activity stays open, and nothing is
                    // chosen.
                    dialog.dismiss();
                }
            }
        }, View.VISIBLE);
        dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, View.VISIBLE);
        dialog.show();
    }

    /**
     * With a song id, the song is added here; otherwise the playlist goes back to the caller.
     */
    private void choosePlaylist(long playlistId, String title) {
        // In add mode a failed insert shows an error and returns before finish, leaving the
        // chooser open for another pick.
        if (musicId != null) {
            try {
                MusicUtils.addSongToPlaylist(this, playlistId, title, musicId);
                chooserTracker.trackAddSongToPlaylist();
                // add_result_msg is filled with the count 1 and the playlist title, since exactly
                // one song is added.
                ToastUtils.showToast(this, String.format(getString(R.string.add_result_msg), 1, title));
            } catch (AbatisException e) {
                Logger.logException(e.getMessage(), e);
                ToastUtils.showToast(this, getString(R.string.err_fail_to_playlist));
                return;
            }
        } else {
            Intent result = new Intent();
            result.putExtra("playlistId", playlistId);
            result.putExtra("playlist", title);
            // The caller reads playlistId as a long and playlist as the title. RESULT_OK is set
            // only here, so leaving by the back arrow gives the caller Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK, result);
        }
        // Reached in pick mode and after a successful add.
        finish();
    }
}
