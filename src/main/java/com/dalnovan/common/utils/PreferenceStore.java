/*
 * Wraps the private SharedPreferences file planktone_pref with typed getters and setters for
 * playback, equalizer, album-art and first-run settings. Flags are kept as Y/N strings, shuffle as
 * an int 0/1, longs as decimal strings and the global EQ as a comma list, so each key must be read
 * with the getter that matches how it was written. Every write opens a fresh editor and commits at
 * once. EQ favorites are stored as one JSON map that saveEqFavorite rewrites whole. getString,
 * which most getters go through, treats an empty stored value as missing.
 */
package com.dalnovan.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnovan.planktone.R;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.tone.ToneProfile.ToneType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class PreferenceStore {
	private Context appContext;
	private SharedPreferences prefs = null; 
	/**
	 * Holds only the editor of the latest write; each put or remove replaces it.
	 */
	private SharedPreferences.Editor editor = null; 
	
	public PreferenceStore(Context context) {
		this.appContext = context;
		
		this.prefs = context.getSharedPreferences("planktone_pref",
				Context.MODE_PRIVATE);
		
		// #NA marks a key that was never written; only then is is_first set to Y, so a later
		// markNotFirst survives new instances.
		String isFirstStr = this.prefs.getString("is_first", "#NA");
		if ( "#NA".equals(isFirstStr) ) {
			putString("is_first", "Y");
		}
	}
	
	/**
	 * Six built-in presets with ids 0 to 5; each localized name is both the favorite's label and
	 * what getEqPresetValues receives.
	 */
	private Map<Integer, EQFavorite> buildDefaultEqPresets(Context context) {
		Map<Integer, EQFavorite> retVal = new HashMap<Integer, EQFavorite>();
		
		String general = context.getString(R.string.eq_preset_general);
		retVal.put(0, new EQFavorite(general, MusicUtils.getEqPresetValues(context, general)));
		
		String pop = context.getString(R.string.eq_preset_pop);
		retVal.put(1, new EQFavorite(pop, MusicUtils.getEqPresetValues(context, pop)));
		
		String rock = context.getString(R.string.eq_preset_rock);
		retVal.put(2, new EQFavorite(rock, MusicUtils.getEqPresetValues(context, rock)));
		
		String hiphop = context.getString(R.string.eq_preset_hiphop);
		retVal.put(3, new EQFavorite(hiphop, MusicUtils.getEqPresetValues(context, hiphop)));
		
		String jazz = context.getString(R.string.eq_preset_jazz);
		retVal.put(4, new EQFavorite(jazz, MusicUtils.getEqPresetValues(context, jazz)));
		
		String classic = context.getString(R.string.eq_preset_classic);
		retVal.put(5, new EQFavorite(classic, MusicUtils.getEqPresetValues(context, classic)));
		
		return retVal;
	}
	
	@SuppressWarnings("unchecked")
	public Map<Integer, EQFavorite> getEqFavorites(Context context) {
		Map<Integer, EQFavorite> retVal = null;
		
		String eqFavoriteJson = getString("EQ_FAVORITE", null);
		
		Logger.log("eqFavoriteJson : " + eqFavoriteJson);
		
		// With no saved JSON, the built-in presets are returned; they are not written back until
		// saveEqFavorite runs.
		if ( eqFavoriteJson == null ) {
			retVal = buildDefaultEqPresets(context);
		} else {
			
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				Map<String, Object> m_eq_favorites_json = mapper.readValue(eqFavoriteJson,
						HashMap.class);
				
				retVal = new HashMap<Integer, EQFavorite>();
				
				Map<String, Object> favorite;
				
				// JSON object keys are strings, so each id is parsed back to an Integer; for
				// example {"2": {"eqFavoriteName": "Rock", "eqValue": [...]}} becomes entry 2.
				for ( String fKey : m_eq_favorites_json.keySet() ) {
					favorite = (Map) m_eq_favorites_json.get(fKey);
					ArrayList eqValue = (ArrayList) favorite.get("eqValue");
					
					retVal.put( Integer.parseInt(fKey), 
							new
							EQFavorite(
									(String) favorite.get("eqFavoriteName"),
									(Integer[]) eqValue.toArray(new Integer[eqValue.size()])
									)
							);
				}
				
			} catch (IOException ioe) {
				Logger.logException(ioe.getMessage(), ioe);
				
				retVal = buildDefaultEqPresets(context);
			} catch (NullPointerException npe) {
				Logger.logException(npe.getMessage(), npe);
				
				retVal = buildDefaultEqPresets(context);
			}
			
		}
		
		return retVal;
	}
	
	public int getInt(String key, int _default) {
		return this.prefs.getInt(key, _default);
	}
	
	public long getLong(String key, long _default) {
		// Longs are stored as strings; the default is turned into a string first so that an absent
		// key parses back to the default.
		return Long.parseLong( this.prefs.getString(key, String.valueOf(_default)) );
	}
	
	public String getCurrentTheme() {
		return getString("CUR_THEME", "Default");
	}
	
	public String getString(String key, String _default) {
		String val = this.prefs.getString(key, _default);
		
		// An empty stored string counts as absent; for example, TRACK_SOUND_ON saved as empty
		// reads as Y.
		if (val != null && !val.isEmpty()) return val;
		else return _default;
	}
	
	public int[] getGlobalEq() {
		String str = this.prefs.getString( "GLOBAL_EQ", "3,3,0,1,-1,1,1,1,2,3" );
		
		Logger.log( "eqStr : " + str );
		
		// The result always has ten bands, and a token that is not a number becomes 11; for
		// example, 3,x,0,... gives 11 for the second band. The default string holds exactly ten
		// values.
		int[] retVal = new int[10];
		
		String[] tokens = str.split(",");
		
		for (int i=0; i < retVal.length; i++) {
			try {
				retVal[i] = Integer.parseInt( tokens[i] );
			} catch ( NumberFormatException nfe ) {
				retVal[i] = 11;
			}
		}
		
		return retVal;
	}
	
	public String getGlobalPreampGain() {
		return getString( "GLOBAL_PREAMP_GAIN", "0" );
	}
	
	public String getGlobalTone() {
		return getString( "GLOBAL_TONE", String.valueOf( ToneType.ORIGINAL ) );
	}
	
	public int getGlobalTendency() {
		return getInt( "GLOBAL_TENDENCY", 2 );
	}
	
	public int getLoopMode() {
		return getInt( "LOOP_MODE", 0 );
	}
	
	public boolean isShuffle() {
		return (getInt("SHUFFLE", 0) == 1) ? true : false;
	}
	
	public long getShuffleSeed() {
		// With no saved seed, the current time is returned and changes on each call;
		// setShuffleSeed pins it.
		return getLong( "SHUFFLE_SEED", System.currentTimeMillis() );
	}
	
	public void setLoopMode( int loopMode ) {
		putInt( "LOOP_MODE", loopMode );
	}
	
	public void setShuffleSeed( long shuffleSeed ) {
		putLong( "SHUFFLE_SEED", shuffleSeed );
	}
	
	public void saveEqFavorite(Context context,
			int eqFavoriteId,
			String eqFavoriteName,
			int[] eqValues) {
		
		// Starts from the stored favorites, or from the six presets when none are saved, so the
		// first save persists the presets together with the new entry.
		Map<Integer, EQFavorite> eqFavorites = getEqFavorites(context);
		
		// An existing id is replaced and a new id is added.
		eqFavorites.put(eqFavoriteId,
				new EQFavorite(eqFavoriteName, eqValues));
		
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Integer map keys are written as JSON strings, which getEqFavorites parses back. On a
			// serialization failure the stored JSON stays as it was.
			String eqFavoriteJson = mapper.writeValueAsString(eqFavorites);
			Logger.log("eqFavoriteJson : " + eqFavoriteJson);
			
			putString("EQ_FAVORITE", eqFavoriteJson);
		} catch (IOException ioe) {
			Logger.logException(ioe.getMessage(), ioe);
		}
		
	}
	
	public void removeSetting(String key) {
		// commit writes synchronously, so the change is stored before the method returns.
		this.editor = this.prefs.edit(); 
		this.editor.remove(key); 
		this.editor.commit(); 
	}
	public void putInt(String key, int val) {
		this.editor = this.prefs.edit(); 
		this.editor.putInt(key, val); 
		this.editor.commit(); 
	}
	
	public void putLong(String key, long val) {
		this.editor = this.prefs.edit(); 
		// Stored as a string, to match getLong.
		this.editor.putString(key, String.valueOf(val)); 
		this.editor.commit(); 
	}
	
	public void putString(String key, String val) {
		this.editor = this.prefs.edit(); 
		this.editor.putString(key, val); 
		this.editor.commit(); 
	}
	
	public boolean isTrackSoundOn() {
		String tmp = getString("TRACK_SOUND_ON", "Y");
		return tmp.equals("Y") ? true : false;
	}
	
	
	public void setTrackSoundOn(boolean isOn) {
		putString("TRACK_SOUND_ON", isOn ? "Y" : "N");
	}
	
	public void setGlobalEq(int[] eqVal ) {
		
		StringBuilder builder = new StringBuilder();
		
		// Joins the values with commas and no trailing separator, so {1,-2,3} becomes 1,-2,3;
		// getGlobalEq reads exactly ten positions back.
		for (int i=0; i < eqVal.length; i++) {
			
			builder.append( String.valueOf( eqVal[i] ) );
			
			if ( i < eqVal.length - 1 ) {
				builder.append(",");
			}
		}
		
		putString(
				"GLOBAL_EQ", builder.toString() );
	}
	
	public String getCurrentThemePackage() {
		// Defaults to the app's own package name.
		return getString("CUR_THEME_PACKAGE", this.appContext.getPackageName() );
	}
	
	
	public void setSongId( String songId ) {
		putString("SONG_ID", songId);
	}
	
	public boolean isUseAutoStop() {
		String tmp = getString("USE_AUTO_STOP", "Y");
		return tmp.equals("Y") ? true : false;
	}
	
	public void setGlobalPreampGain( String preampGain ) {
		
		putString( "GLOBAL_PREAMP_GAIN", preampGain );
	}
	
	public void setUseLockScreen( boolean isOn ) {
		putString("USE_LOCK_SCREEN", isOn ? "Y" : "N");
	}
	
	public String getSongId() {
		return getString("SONG_ID", null);
	}

	public void clearSongId() {
		this.removeSetting("SONG_ID");
	}
	
	public void setGlobalTone( String tone ) {
		putString( "GLOBAL_TONE", tone );
	}
	
	
	public void setUseAutoStop(boolean isOn) {
		putString("USE_AUTO_STOP", isOn ? "Y" : "N");
	}
	
	
	
	
	/**
	 * Stored as an int, unlike the Y/N flags, and read back through getInt.
	 */
	public void setShuffle(boolean isOn) {
		if (isOn) {
			putInt("SHUFFLE", 1);
		} else {
			putInt("SHUFFLE", 0);
		}
	}
	
	
	
	public String getDefaultEncoding() {
		return getString("DEFAULT_ENCODING", "UTF-8");
	}
	
	public void setDoNotSendStat(boolean flag) {
		if (flag) {
			putString("DO_NOT_SEND_STAT", "Y");
		} else {
			putString("DO_NOT_SEND_STAT", "N");
		}
	}
	
	public void setAlbumArtFileFirst(boolean flag) {
		putString("ALBUMART_FILE_FIRST", flag ? "Y" : "N");
	}
	
	public boolean isUseLockScreen() {
		String tmp = getString("USE_LOCK_SCREEN", "Y");
		return tmp.equals("Y") ? true : false;
	}
	
	public void setUseAaFromDir(boolean flag) {
		putString("USE_AA_FROM_DIR", flag ? "Y" : "N");
	}
	
	public boolean isFirst() {
		// Defaults to Y, the same value the constructor seeds.
		String tmp = getString("is_first", "Y");
		return tmp.equals("Y") ? true : false;
	}
	
	public void markNotFirst() {
		putString("is_first", "N");
	}
	
	public boolean isFirstPopup() {
		String tmp = getString("is_first_popup", "Y");
		return tmp.equals("Y") ? true : false;
	}
	
	public void markFirstPopupShown() {
		putString("is_first_popup", "N");
	}

	public boolean isDoNotSendStat() {
		String doNotSendStat = getString("DO_NOT_SEND_STAT", "N");
		return "Y".equals(doNotSendStat) ? true : false ;
	}
	
	/**
	 * Both album-art flags default to Y, so a fresh install tries embedded art first and also uses
	 * folder images.
	 */
	public boolean isAlbumArtFileFirst() {
		String albumArtFileFirst = getString("ALBUMART_FILE_FIRST", "Y");
		return "Y".equals(albumArtFileFirst) ? true : false ;
	}
	
	public boolean isUseAaFromDir() {
		String useAAFromDir = getString("USE_AA_FROM_DIR", "Y");
		return "Y".equals(useAAFromDir) ? true : false ;
	}
	
	public boolean isEventShared() {
		String isShared = getString("EVENT_SHARED", "N");
		return "Y".equals(isShared) ? true : false;
	}
	
	public void markEventShared() {
		putString("EVENT_SHARED", "Y");
	}

	public boolean isFirstTrackSound() {
		String isFirstTrackSoundStr = getString("FIRST_TRACK_SOUND", "Y");
		return isFirstTrackSoundStr.equals("Y") ? true : false;
	}
	
	public void markFirstTrackSoundDone() {
		putString("FIRST_TRACK_SOUND", "N");
	}
}
