/*
 * Shows the stored playlists and lets the user create a playlist, open one, or open its menu.
 * Creation goes through an input dialog. An empty title only shows a toast and leaves the dialog
 * open. A non-empty title is written through MusicUtils.create, tracked if that succeeds, and then
 * the list is reloaded and the dialog closed. onActivityCreated builds the panel, adapter and
 * listeners and does the first load, in that order. Load errors are logged and leave the list as
 * it was.
 */
package com.dalnovan.planktone.explorer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import asia.sonix.android.orm.AbatisException;

import com.dalnovan.common.dialog.InputDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.analytics.screen.ExplorerPlaylistListTracker;
import com.dalnovan.planktone.explorer.adapter.PlaylistAdapter;
import com.dalnovan.planktone.explorer.panels.ExplorerCreatePlaylistHolder;
import com.dalnovan.planktone.explorer.picker.ExplorerPickerBase;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Playlist;

import java.util.List;

/**
 * Lists playlists under a create row. Tapping a playlist opens PlaylistDetailFragment for it.
 */
public class PlaylistFragment extends ExplorerPickerBase {

    private ExplorerCreatePlaylistHolder playlistView;
    private PlaylistAdapter adapter;
    private PreferenceStore settings;
    private ExplorerPlaylistListTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be a PlankToneApplication, whose shared tracker backs this screen's
        // tracker.
        tracker = new ExplorerPlaylistListTracker(getActivity(), ((PlankToneApplication)getActivity().getApplication()).getTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited rootView field.
        rootView = inflater.inflate(R.layout.pt_explorer_playlist, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = new PreferenceStore(getContext());
        // The panel holds both the create row and the list, bound to the root_view child and
        // themed from preferences.
        playlistView = new ExplorerCreatePlaylistHolder(getActivity(), findViewById(R.id.root_view), settings.getCurrentTheme(),
                settings.getCurrentThemePackage());

        adapter = new PlaylistAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button's tag must be the Playlist itself. A null tag is ignored, but
                // any other type fails the cast.
                Playlist selectedPlaylist = (Playlist) v.getTag();
                if (selectedPlaylist != null) {
                    ((PTExplorerActivity) getActivity()).showPlaylistMenu(selectedPlaylist);
                }
            }
        });
        playlistView.listView.setAdapter(adapter);
        // Listeners are set before the first load, so the create row is usable even if loading
        // fails.
        setupListeners();
        refreshList();
    }

    private void setupListeners() {
        playlistView.createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap of the create row, so nothing typed carries
                // over between attempts.
                final InputDialog dialog = new InputDialog(getActivity(), getString(R.string.create_playlist),
                        getString(R.string.please_enter_a_playlist_title));
                dialog.setOkButton(getString(R.string.create), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String playlistTitle = dialog.getInputText();
                        // isEmpty is true for null or a zero-length string. A title of only spaces
                        // passes and is created.
                        if (TextUtils.isEmpty(playlistTitle)) {
                            // The dialog is not dismissed here, so the user can correct the title
                            // and press create again.
                            ToastUtils.showToast(getContext(), getString(R.string.please_enter_a_playlist_title));
                        } else {
                            try {
                                // For example, entering "Road Trip" creates a playlist with that
                                // title, and the reload below shows it in the list.
                                MusicUtils.create(getContext(), playlistTitle);
                                // The creation event is tracked only after create returns
                                // without throwing.
                                tracker.trackCreatePlaylist();
                            } catch (AbatisException e) {
                                Logger.logException(e.getMessage(), e);
                            }
                            // The reload and dismiss run whether creation succeeded or threw.
                            // After a failure the dialog closes and only the log records it.
                            refreshList();
                            dialog.dismiss();
                        }
                    }
                }, View.VISIBLE);

                dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the soft keyboard tied to the input view before the dialog goes
                        // away.
                        hideKeyboard(dialog.getInputView());
                        dialog.dismiss();
                    }
                }, View.VISIBLE);

                // Both buttons are configured before show, so the dialog appears with them ready.
                dialog.show();
            }
        });
        playlistView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Playlist playlist = adapter.getPlaylist(position);
                // Both the title and the id go to the detail screen. The host must be a
                // PTExplorerActivity to replace the fragment.
                PlaylistDetailFragment playlistDetailFragment = PlaylistDetailFragment.newInstance(playlist.playlist, playlist.playlistId);
                ((PTExplorerActivity) getActivity()).replaceFragment(playlistDetailFragment);
            }
        });

    }

    @Override
    public void refreshList() {
        try {
            // Reads every playlist each time, so a reload after creation picks up the new one.
            List<Playlist> readPlaylists = MusicUtils.getAllPlaylists(getContext());
            adapter.setPlaylists(readPlaylists);
        } catch (AbatisException e) {
            // On failure the error is logged and the adapter keeps its previous playlists.
            Logger.logException(e.getMessage(), e);
        }
    }

    @Override
    public void filterList(String keyword) {
        // Filtering is done by the adapter without another query.
        adapter.filter(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume.
        tracker.sendScreenView();
    }

    @Override
    public void trackAddSongsToPlaylist(int position) {
        // Positions from the base class go unchanged to this screen's tracker.
        tracker.trackAddSongsToPlaylist(position);
    }

    @Override
    public void trackRescan(int position) {
        tracker.trackRescan(position);
    }
}
