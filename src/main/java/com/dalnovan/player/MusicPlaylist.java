/*
 * Keeps the now-playing queue as a process-wide singleton with four in-memory views of the same
 * tracks kept in step: the stored order, a filtered view that listeners see, a play order that is
 * either a copy or a seeded shuffle of the stored order, and an id lookup. Loading, adding, moving
 * and removing tracks change these views in memory and write the result through MusicUtils or the
 * database, reporting store failures as ErrorCodeException codes. Next and previous walk the play
 * order under the stored loop mode, then tell the SoundPlayer and the registered PlayerCallback
 * listeners. createInstance must run before getInstance returns anything, and a selection keyed by
 * track id drives bulk removal.
 */
package com.dalnovan.player;

import android.content.Context;
import android.os.Handler;

import asia.sonix.android.orm.AbatisException;
import asia.sonix.android.orm.AbatisService;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.R;
import com.dalnovan.player.core.ErrorCodeException;
import com.dalnovan.player.event.PlayerCallback;
import com.dalnovan.player.orm.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MusicPlaylist {
    private static MusicPlaylist instance;
    private Context context;
    /**
     * Filtered view of allMusic produced by filterMusic; index arguments such as those of
     * removeMusicAt and toggleSelectionAt are positions in this list, not in the stored order.
     */
    public List<Music> visibleMusic;
    /**
     * Stored queue order; updateSortOrder writes its positions as npSortOrder, and loadMusic
     * replaces the whole list object.
     */
    private List<Music> allMusic;
    /**
     * Play order used by next, previous and advanceCurrentMusic; rebuilt from allMusic by
     * rebuildPlayOrder and patched in place by the add, move and remove methods.
     */
    private List<Music> shuffledMusic;
    /**
     * Selection keyed by track id, so selecting the same track twice keeps one entry.
     */
    private Map<String, Music> selectedMusic;
    private Map<String, Music> musicById;
    private List<PlayerCallback> listeners;
    private PreferenceStore settings;
    private Music currentMusic;
    private SoundPlayer player;

    private MusicPlaylist(Context context, SoundPlayer player) {
        // The singleton outlives any caller, so it keeps the application context rather than the
        // one passed in.
        this.context = context.getApplicationContext();
        this.player = player;

        settings = new PreferenceStore(this.context);

        allMusic = new ArrayList<Music>();
        visibleMusic = new ArrayList<Music>();
        shuffledMusic = new ArrayList<Music>();
        selectedMusic = new HashMap<String, Music>();
        musicById = new HashMap<String, Music>();
        listeners = new ArrayList<PlayerCallback>();
    }

    public static MusicPlaylist getInstance() {
        // Returns null until createInstance has run.
        return instance;
    }

    /**
     * Only the first call builds the playlist; later calls ignore their arguments and return the
     * existing instance.
     */
    protected static MusicPlaylist createInstance(Context context, SoundPlayer player) {
        if (instance == null) {
            synchronized (MusicPlaylist.class) {
                instance = new MusicPlaylist(context, player);
            }
        }
        return instance;
    }

    /**
     * Seeding Random with the stored seed makes repeated rebuilds of the same list give the same
     * shuffled order, so reloading the queue does not reshuffle it; only setShuffle changes the
     * seed.
     */
    private void rebuildPlayOrder() {
        shuffledMusic.clear();
        shuffledMusic.addAll(allMusic);
        if (settings.isShuffle() == true) {
            Collections.shuffle(shuffledMusic, new Random(settings.getShuffleSeed()));
        }
    }

    /**
     * Each listener gets the track's position in visibleMusic, which is -1 when a filter hides it.
     */
    public void notifyIndexChanged(Music nextMusic) {
        Iterator<PlayerCallback> itr = listeners.iterator();
        while (itr.hasNext()) {
            PlayerCallback listener = itr.next();
            if (listener != null) {
                // Null entries are pruned through the iterator, which avoids a
                // ConcurrentModificationException that list.remove would raise mid-loop.
                listener.onIndexChanged(indexOfMusic(nextMusic));
            } else {
                itr.remove();
            }
        }
    }

    /**
     * The player is told first so it can load or start the new track before listeners redraw for
     * it.
     */
    public void notifyCurrentMusic(boolean isForcePlay) {
        player.onMusicChanged(isForcePlay);
        Iterator<PlayerCallback> itr = listeners.iterator();
        while (itr.hasNext()) {
            PlayerCallback listener = itr.next();
            if (listener != null) {
                listener.onMusicChanged(currentMusic);
            } else {
                itr.remove();
            }
        }
    }

    private void notifyListChanged() {
        Iterator<PlayerCallback> itr = listeners.iterator();
        while (itr.hasNext()) {
            PlayerCallback listener = itr.next();
            if (listener != null) {
                listener.onPlaylistChanged(visibleMusic);
            } else {
                itr.remove();
            }
        }
    }

    public void notifyListenersUpdated() {
        Iterator<PlayerCallback> itr = listeners.iterator();
        while (itr.hasNext()) {
            PlayerCallback listener = itr.next();
            if (listener != null) {
                listener.onCurrentMusicUpdated();
            } else {
                itr.remove();
            }
        }
    }

    public void notifyListenersComplete() {
        Iterator<PlayerCallback> itr = listeners.iterator();
        while (itr.hasNext()) {
            PlayerCallback listener = itr.next();
            if (listener != null) {
                listener.onComplete();
            } else {
                itr.remove();
            }
        }
    }

    private void stopPlayer() {
        player.stopAll();
    }

    /**
     * Loads the stored queue and turns the empty-store case into a normal empty state instead of
     * an error.
     */
    public void restoreMusic() {
        try {
            loadMusic();
        } catch (Exception ex) {
            // loadMusic reports its error codes as ErrorCodeException
            if (!(ex instanceof ErrorCodeException)) {
                // ErrorCodeException is the only checked exception loadMusic declares, so only
                // unchecked ones reach this rethrow.
                throw (RuntimeException) ex;
            }
            ErrorCodeException e = (ErrorCodeException) ex;
            // Any other code, such as 101 from a failed read, returns here with no state change
            // and no listener call.
            if (e.getCode() == 102) {
                // No music stored.
                visibleMusic.clear();
                visibleMusic.addAll(allMusic);
                rebuildPlayOrder();
                currentMusic = null;
                final String musicId = settings.getSongId();
                musicById.clear();
                for (Music music : allMusic) {
                    music.tagForList = music.title + " " + music.artist;
                    music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
                    music.tagForList = music.tagForList.replaceAll(
                            "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
                    musicById.put(music.id, music);
                    if (music.id.equals(musicId)) {
                        currentMusic = music;
                    }
                }

                if (currentMusic == null && allMusic.size() > 0) {
                    currentMusic = allMusic.get(0);
                    refreshCurrent();
                } else if (currentMusic == null) {
                    player.stop();
                    notifyListenersUpdated();
                } else {
                    notifyListenersUpdated();
                }
                notifyListChanged();
            }
        }
    }

    /**
     * Throws 101 when reading the store fails and 102 when it is empty; in the second case
     * allMusic has already been replaced by the empty list.
     */
    public void loadMusic() throws ErrorCodeException {
        try {
            this.allMusic = MusicUtils.loadNowPlaying(context);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
            throw new ErrorCodeException(101);
        }

        if (allMusic.size() == 0) {
            throw new ErrorCodeException(102);
        }
        visibleMusic.clear();
        visibleMusic.addAll(allMusic);
        rebuildPlayOrder();
        currentMusic = null;
        // The stored song id picks the current track; if no track matches, the first stored track
        // is used and refreshCurrent tells the player about it.
        final String musicId = settings.getSongId();
        musicById.clear();
        for (Music music : allMusic) {
            // The search tag is title and artist, lower-cased, with everything but digits, ASCII
            // letters, spaces and the listed Hangul ranges stripped, so "Don't Stop" by "Queen!"
            // becomes "dont stop queen".
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
            music.tagForList = music.tagForList.replaceAll(
                    "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
            musicById.put(music.id, music);
            if (music.id.equals(musicId)) {
                currentMusic = music;
            }
        }

        if (currentMusic == null) {
            currentMusic = allMusic.get(0);
            refreshCurrent();
        } else {
            notifyListenersUpdated();
        }
        notifyListChanged();
    }

    public void addListener(PlayerCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerCallback listener) {
        listeners.remove(listener);
    }

    /**
     * The index is a position in the filtered visibleMusic list.
     */
    public void removeMusicAt(int index) throws ErrorCodeException {
        removeMusic(visibleMusic.get(index));
    }

    public void removeMusic(Music music) throws ErrorCodeException {
        allMusic.remove(music);
        visibleMusic.remove(music);
        // The replacement is chosen before the track leaves shuffledMusic, because
        // advanceCurrentMusic locates the current track's position there.
        if (currentMusic != null && music.id.equals(currentMusic.id)) {
            advanceCurrentMusic();
            refreshCurrent();
        }
        shuffledMusic.remove(music);
        musicById.remove(music.id);

        try {
            // If the store removal fails, 103 is thrown after the in-memory lists have already
            // changed and before listeners hear of it.
            MusicUtils.removeFromNowPlaying(context, music);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
            throw new ErrorCodeException(103);
        }
        notifyListChanged();
    }

    /**
     * An unknown id does nothing; otherwise it follows the same steps as removeMusic but writes
     * through the list-based store call.
     */
    public void removeMusicById(String id) throws ErrorCodeException {
        Music music = musicById.get(id);
        if (music != null) {
            allMusic.remove(music);
            visibleMusic.remove(music);
            if (currentMusic != null && music.id.equals(currentMusic.id)) {
                advanceCurrentMusic();
                refreshCurrent();
            }
            shuffledMusic.remove(music);
            musicById.remove(music.id);
            try {
                List<Music> removeList = new ArrayList<Music>();
                removeList.add(music);
                MusicUtils.removeListFromNowPlaying(context, removeList);
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
                throw new ErrorCodeException(103);
            }
            notifyListChanged();
        }
    }

    public void searchMusic(final String keyword) {
        filterMusic(keyword, context.getString(R.string.all));
    }

    /**
     * A keyword containing a space after cleaning must appear as a substring of the tag, while a
     * single word need only start one of the tag's space-separated words; for the tag "let it be
     * the beatles", "bea" matches via "beatles" and "it be" matches as a substring.
     */
    public void filterMusic(final String keyword, String filtering) {
        String compare = keyword.toLowerCase(Locale.getDefault()).trim();
        // The keyword is trimmed before stripping, so "abc !" becomes "abc " and, holding a space,
        // is matched as a substring.
        compare = compare.replaceAll("[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
        visibleMusic.clear();
        // An empty cleaned keyword shows every track whatever the filter value.
        if (compare.length() == 0) {
            visibleMusic.addAll(allMusic);
        } else {
            for (Music music : allMusic) {
                if (music.tagForList == null) {
                    music.tagForList = music.title + " " + music.artist;
                    music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
                    music.tagForList = music.tagForList.replaceAll(
                            "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
                }
                // The filter value is compared with localized string resources; a value matching
                // none of the three adds no tracks.
                if (context.getString(R.string.all).equals(filtering)) {
                    if (compare.indexOf(" ") >= 0) {
                        if (music.tagForList.contains(compare)) {
                            visibleMusic.add(music);
                        }
                    } else {
                        String[] split = music.tagForList.split(" ");
                        for (String s : split) {
                            if (s.startsWith(compare)) {
                                visibleMusic.add(music);
                                break;
                            }
                        }
                    }
                } else if (context.getString(R.string.song).equals(filtering)) {
                    // Title and artist tags are rebuilt on each call rather than cached like
                    // tagForList.
                    String titleTag = music.title.toLowerCase(Locale.getDefault());
                    titleTag = titleTag.replaceAll(
                            "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
                    if (compare.indexOf(" ") >= 0) {
                        if (titleTag.contains(compare)) {
                            visibleMusic.add(music);
                        }
                    } else {
                        String[] split = titleTag.split(" ");
                        for (String s : split) {
                            if (s.startsWith(compare)) {
                                visibleMusic.add(music);
                                break;
                            }
                        }
                    }
                } else if (context.getString(R.string.artist).equals(filtering)) {
                    String artistTag = music.artist.toLowerCase(Locale.getDefault());
                    artistTag = artistTag.replaceAll(
                            "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
                    if (compare.indexOf(" ") >= 0) {
                        if (artistTag.contains(compare)) {
                            visibleMusic.add(music);
                        }
                    } else {
                        String[] split = artistTag.split(" ");
                        for (String s : split) {
                            if (s.startsWith(compare)) {
                                visibleMusic.add(music);
                                break;
                            }
                        }
                    }
                }
            }
        }
        notifyListChanged();
    }

    public boolean isSelected(final String id) {
        return selectedMusic.containsKey(id);
    }

    /**
     * New tracks go just before the current track in each of the three lists, keeping their given
     * order; with no current track, or one not in a list, they go to the front, so with allMusic
     * [A, B, C], current B, adding [X, Y] gives [A, X, Y, B, C].
     */
    public void addMusic(final List<Music> musicList) throws ErrorCodeException {
        int currentIndex = 0;
        for (int i = 0; i < allMusic.size(); i++) {
            if (currentMusic != null && allMusic.get(i).id.equals(currentMusic.id)) {
                currentIndex = i;
                break;
            }
        }

        for (Music music : musicList) {
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
            music.tagForList = music.tagForList.replaceAll(
                    "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");
            // Inserting at currentIndex and then incrementing keeps the batch in order ahead of
            // the current track.
            allMusic.add(currentIndex, music);
            musicById.put(music.id, music);
            currentIndex++;
        }
        int visibleCurrentIndex = 0;
        for (int i = 0; i < visibleMusic.size(); i++) {
            if (currentMusic != null && visibleMusic.get(i).id.equals(currentMusic.id)) {
                visibleCurrentIndex = i;
                break;
            }
        }

        for (Music music : musicList) {
            visibleMusic.add(visibleCurrentIndex, music);
            visibleCurrentIndex++;
        }
        int shuffleCurrentIndex = 0;
        for (int i = 0; i < shuffledMusic.size(); i++) {
            if (currentMusic != null && shuffledMusic.get(i).id.equals(currentMusic.id)) {
                shuffleCurrentIndex = i;
                break;
            }
        }

        for (Music music : musicList) {
            shuffledMusic.add(shuffleCurrentIndex, music);
            shuffleCurrentIndex++;
        }

        try {
            // The whole stored order is written; notifyListChanged runs in finally so listeners
            // see the in-memory change even when the write fails with 105.
            MusicUtils.setNowPlayingFromList(context, allMusic);
        } catch (AbatisException e) {
            throw new ErrorCodeException(105);
        } finally {
            notifyListChanged();
        }
    }

    /**
     * The order index is a position in visibleMusic. In the stored and play orders the track goes
     * just after the visible track that now precedes it, or first when there is none. The store
     * update is posted to run later on this thread's Looper, which new Handler() requires.
     */
    public void insertMusic(final Music music, final int order) {
        // The track is taken out of all three lists first, so order counts positions without it;
        // moving D to 1 in visible [A, B, C, D] makes A the previous track and gives allMusic [A,
        // D, B, C].
        allMusic.remove(music);
        visibleMusic.remove(music);
        shuffledMusic.remove(music);

        Music previous = order > 0 ? visibleMusic.get(order - 1) : null;
        allMusic.add(allMusic.indexOf(previous) + 1, music);
        visibleMusic.add(order, music);
        shuffledMusic.add(shuffledMusic.indexOf(previous) + 1, music);

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    updateSortOrder();
                } catch (ErrorCodeException e) {
                    Logger.logException(e.getMessage(), e);
                }
            }
        });
        notifyListChanged();
    }

    /**
     * Swaps in the new object at the same position in each list by matching id, so order and play
     * position are kept.
     */
    public void updateMusic(Music music) {
        {
            int index = 0;
            for (Music item : allMusic) {
                if (item.id.equals(music.id)) {
                    allMusic.remove(index);
                    allMusic.add(index, music);
                    break;
                }
                index++;
            }
        }
        {
            int index = 0;
            for (Music item : visibleMusic) {
                if (item.id.equals(music.id)) {
                    visibleMusic.remove(index);
                    visibleMusic.add(index, music);
                    break;
                }
                index++;
            }
        }
        {
            int index = 0;
            for (Music item : shuffledMusic) {
                if (item.id.equals(music.id)) {
                    shuffledMusic.remove(index);
                    shuffledMusic.add(index, music);
                    break;
                }
                index++;
            }
        }
        // The id map is only updated for tracks already present, so an unknown track is never
        // added here.
        if (musicById.containsKey(music.id)) {
            musicById.remove(music.id);
            musicById.put(music.id, music);
        }
        notifyListChanged();
    }

    public void prependMusic(final List<Music> musicList) throws ErrorCodeException {
        // Walking the input backwards while inserting at 0 leaves the tracks in their given order
        // at the front, so [X, Y] before [A] gives [X, Y, A].
        for (int i = musicList.size() - 1; i >= 0; i--) {
            Music music = musicList.get(i);
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
            music.tagForList = music.tagForList.replaceAll(
                    "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

            allMusic.add(0, music);
            visibleMusic.add(0, music);
            shuffledMusic.add(0, music);
            musicById.put(music.id, music);
        }
        try {
            MusicUtils.setNowPlayingFromList(context, allMusic);
        } catch (AbatisException e) {
            throw new ErrorCodeException(105);
        } finally {
            notifyListChanged();
        }
    }

    /**
     * Persists first, then reloads. The reload can still throw 101 or 102.
     */
    public void replaceMusicList(List<Music> musicList) throws ErrorCodeException {
        try {
            MusicUtils.setNowPlayingFromList(context, musicList);
            // loadMusic rebuilds every view from the stored list and notifies the player and
            // listeners.
            loadMusic();
        } catch (AbatisException e) {
            throw new ErrorCodeException(105);
        }
    }

    public void appendMusic(final List<Music> musicList) throws ErrorCodeException {
        for (Music music : musicList) {
            // A track already queued is removed first, so appending it again moves it to the end;
            // the stored instance is passed so the list removal matches it.
            if (musicById.containsKey(music.id)) {
                Music existing = musicById.get(music.id);

                allMusic.remove(existing);
                visibleMusic.remove(existing);
                shuffledMusic.remove(existing);
            }
            music.tagForList = music.title + " " + music.artist;
            music.tagForList = music.tagForList.toLowerCase(Locale.getDefault());
            music.tagForList = music.tagForList.replaceAll(
                    "[^\\d\u3131-\u314e\u314f-\u3163\uac00-\ud7a3A-Za-z ]", "");

            allMusic.add(music);
            visibleMusic.add(music);
            shuffledMusic.add(music);
            musicById.put(music.id, music);
        }
        try {
            MusicUtils.setNowPlayingFromList(context, allMusic);
        } catch (AbatisException e) {
            throw new ErrorCodeException(105);
        } finally {
            notifyListChanged();
        }
    }

    /**
     * Matches by id within visibleMusic only, so a track hidden by the filter gives -1.
     */
    public int indexOfMusic(Music music) {
        int index = 0;
        for (Music item : visibleMusic) {
            if (item.id.equals(music.id)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public void toggleSelectionAt(int index) {
        Music music = visibleMusic.get(index);
        if (selectedMusic.containsKey(music.id)) {
            selectedMusic.remove(music.id);
        } else {
            selectedMusic.put(music.id, music);
        }
    }

    public void toggleSelection(Music music) {
        if (music != null) {
            if (selectedMusic.containsKey(music.id)) {
                selectedMusic.remove(music.id);
            } else {
                selectedMusic.put(music.id, music);
            }
        }
    }

    /**
     * An empty visible list leaves the current selection untouched and returns its size.
     */
    public int selectAll() {
        if (visibleMusic.size() > 0) {
            selectedMusic.clear();
            for (Music music : visibleMusic) {
                selectedMusic.put(music.id, music);
            }
        }
        return selectedMusic.size();
    }

    public int getSelectedCount() {
        return selectedMusic.size();
    }

    public List<Music> getSelectedMusic() {
        // Returns a new list sorted with Music.TitleComparator, so callers can change it without
        // touching the selection.
        final List<Music> result = new ArrayList<Music>(selectedMusic.values());
        Collections.sort(result, new Music.TitleComparator());
        return result;
    }

    public void clearSelection() {
        selectedMusic.clear();
    }

    /**
     * Removes at most 100 selected tracks per call, in the sorted order from getSelectedMusic; the
     * rest stay selected for a later call. It does not move the current track or notify listeners,
     * and returns whether the current track was among those removed.
     */
    public boolean removeSelectedMusic() throws ErrorCodeException {
        boolean isCurrentMusic = false;
        final List<Music> musicList = getSelectedMusic();
        Logger.logDebug("removeSelectedMusic10 : " + musicList.size());
        if (musicList != null && musicList.size() != 0) {
            final List<Music> removeList = new ArrayList<Music>();

            Iterator<Music> iterator = musicList.iterator();

            while (iterator.hasNext()) {
                Music music = iterator.next();

                allMusic.remove(music);
                visibleMusic.remove(music);
                if (currentMusic != null && music.id.equals(currentMusic.id)) {
                    isCurrentMusic = true;
                }

                shuffledMusic.remove(music);
                musicById.remove(music.id);

                removeList.add(music);

                iterator.remove();
                selectedMusic.remove(music.id);
                // The cap bounds how many tracks go into one store removal.
                if(removeList.size() >= 100){
                    break;
                }
            }
            try {
                MusicUtils.removeListFromNowPlaying(context, removeList);
            } catch (Exception e) {
                Logger.logException(e.getMessage(), e);
                throw new ErrorCodeException(103);
            }
        }
        return isCurrentMusic;
    }

    /**
     * Picks the track to play instead of the current one when that one is about to be removed;
     * callers run it while the current track is still in shuffledMusic and non-null.
     */
    public void advanceCurrentMusic() {
        if (shuffledMusic.size() == 0) {
            // With no track or only one, the one left is the track being removed, so nothing can
            // follow it.
            currentMusic = null;
        } else if (shuffledMusic.size() == 1) {
            currentMusic = null;
        } else {
            for (int i = 0; i < shuffledMusic.size(); i++) {
                if (shuffledMusic.get(i).id.equals(currentMusic.id)) {
                    if (i == shuffledMusic.size() - 1) {
                        // At the end of the play order, loop modes 0 and 1 step back one track and
                        // mode 2 wraps to the first; with [A, B, C] and current C this gives B or
                        // A.
                        switch (settings.getLoopMode()) {
                            case 0:
                                currentMusic = shuffledMusic.get(i - 1);
                                return;
                            case 1:
                                currentMusic = shuffledMusic.get(i - 1);
                                return;
                            case 2:
                                currentMusic = shuffledMusic.get(0);
                                return;
                        }
                    } else {
                        currentMusic = shuffledMusic.get(i + 1);
                        return;
                    }
                }
            }
            // Reached when the current track is not in the play order, or sits last under a loop
            // mode other than 0 to 2.
            currentMusic = shuffledMusic.get(0);
        }
    }

    /**
     * Returns the track now current, or null when playback ends or the current track is not in the
     * play order.
     */
    protected Music playNextMusic(boolean isForcePlay) {
        Logger.logDebug("goNextMusic isForcePlay : " + isForcePlay);
        if (shuffledMusic.size() == 0) {
            currentMusic = null;
            notifyCurrentMusic(isForcePlay);
            return currentMusic;
        }

        if (this.currentMusic == null) {
            currentMusic = shuffledMusic.get(0);
            notifyCurrentMusic(isForcePlay);
            return currentMusic;
        }

        for (int i = 0; i < shuffledMusic.size(); i++) {
            if (shuffledMusic.get(i).id.equals(currentMusic.id)) {
                if (i == shuffledMusic.size() - 1) {
                    // At the last track, loop modes 0 and 1 stop the player without notifying
                    // listeners and leave currentMusic unchanged; mode 2 wraps to the first track.
                    switch (settings.getLoopMode()) {
                        case 0:
                            stopPlayer();
                            return null;
                        case 1:
                            stopPlayer();
                            return null;
                        case 2:
                            currentMusic = shuffledMusic.get(0);
                            notifyCurrentMusic(isForcePlay);
                            return currentMusic;
                    }
                } else {
                    currentMusic = shuffledMusic.get(i + 1);
                    notifyCurrentMusic(isForcePlay);
                    return currentMusic;
                }
            }
        }
        // Reached when the current track is not in the play order or the loop mode is outside 0 to
        // 2; listeners are told but nothing changes.
        notifyCurrentMusic(isForcePlay);
        return null;
    }

    protected Music playPrevMusic(boolean isForcePlay) {
        if (shuffledMusic.size() == 0) {
            currentMusic = null;
            notifyCurrentMusic(isForcePlay);
            return currentMusic;
        }

        if (this.currentMusic == null) {
            currentMusic = shuffledMusic.get(0);
            notifyCurrentMusic(isForcePlay);
            return currentMusic;
        }

        for (int i = 0; i < shuffledMusic.size(); i++) {
            if (shuffledMusic.get(i).id.equals(currentMusic.id)) {
                if (i == 0) {
                    // At the first track, loop modes 0 and 1 keep the current track and notify
                    // again, returning null; mode 2 wraps to the last track.
                    switch (settings.getLoopMode()) {
                        case 0:
                            notifyCurrentMusic(isForcePlay);
                            return null;
                        case 1:
                            notifyCurrentMusic(isForcePlay);
                            return null;
                        case 2:
                            currentMusic = shuffledMusic.get(shuffledMusic.size() - 1);
                            notifyCurrentMusic(isForcePlay);
                            return currentMusic;
                    }
                } else {
                    currentMusic = shuffledMusic.get(i - 1);
                    notifyCurrentMusic(isForcePlay);
                    return currentMusic;
                }
            }
        }
        notifyCurrentMusic(isForcePlay);
        return null;
    }

    /**
     * A track not yet queued is added just before the current one; the current track then becomes
     * the queued instance from musicById.
     */
    public void playMusic(final Music music, boolean isForcePlay) throws ErrorCodeException {
        if (!musicById.containsKey(music.id)) {
            List<Music> list = new ArrayList<Music>();
            list.add(music);
            addMusic(list);
        }
        this.currentMusic = musicById.get(music.id);
        notifyCurrentMusic(isForcePlay);
    }

    /**
     * Same as playMusic without telling the player or listeners.
     */
    public void setCurrentMusic(final Music music, boolean isForcePlay) throws ErrorCodeException {
        if (!musicById.containsKey(music.id)) {
            List<Music> list = new ArrayList<Music>();
            list.add(music);
            addMusic(list);
        }
        this.currentMusic = musicById.get(music.id);
    }

    public int getRepeatMode() {
        return settings.getLoopMode();
    }

    public void setRepeatMode(int repeat) {
        settings.setLoopMode(repeat);
    }

    /**
     * Has side effects: a null current track becomes the first in play order, and an empty play
     * order clears it.
     */
    public Music getCurrentMusic() {

        if (shuffledMusic.size() == 0) {
            currentMusic = null;
            return currentMusic;
        }

        if (this.currentMusic == null) {
            currentMusic = shuffledMusic.get(0);
            return currentMusic;
        }

        return currentMusic;
    }

    public void refreshCurrent() {
        notifyCurrentMusic(false);
    }

    /**
     * A new time-based seed on every call means enabling shuffle again gives a different order.
     */
    public void setShuffle(boolean isShuffle) {
        settings.setShuffleSeed(System.currentTimeMillis());
        settings.setShuffle(isShuffle);

        rebuildPlayOrder();
        notifyListChanged();
    }

    public void setFavorite(boolean isFavorite) throws ErrorCodeException {
        Music music = getCurrentMusic();

        // The in-memory favorite flag changes only after the store write succeeds; a failure is
        // reported as 108.
        if (music != null) {
            try {
                MusicUtils.setMusicFavorite(context, music, isFavorite);
                music.isFavorite = isFavorite ? "Y" : "N";
            } catch (AbatisException e) {
                Logger.logException(e.getMessage(), e);
                throw new ErrorCodeException(108);
            }
            notifyListenersUpdated();
        }
    }

    public boolean isShuffleEnabled() {
        return settings.isShuffle();
    }

    /**
     * Numbers allMusic positions from 1, so three tracks get 1, 2 and 3; the in-memory npSortOrder
     * values are set before the batch runs, even if it fails with 104.
     */
    public void updateSortOrder() throws ErrorCodeException {
        List<String> query = new ArrayList<String>();
        for (int i = 0; i < allMusic.size(); i++) {
            Music music = allMusic.get(i);
            music.npSortOrder = i + 1;
            // quotes in the id are doubled so the literal stays intact
            query.add("UPDATE nowplaying SET npSortOrder = " + (i + 1) + " WHERE id = '"
                    + String.valueOf(music.id).replace("'", "''") + "';");
        }
        AbatisService db = AbatisService.getInstance(context);
        try {
            db.executeBatchWithQueryIgnoreException(query);
        } catch (AbatisException e) {
            Logger.logException(e.getMessage(), e);
            throw new ErrorCodeException(104);
        }
    }
}
