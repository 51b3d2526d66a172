/*
 * A list screen that shows one fixed set of audio tracks and lets the user play them through a
 * bound playback service, set one as ringtone, notification or alarm sound, share it, view its
 * tags and manage cached downloads. The playlist is either built from resource arrays in onCreate
 * or, when expandable, loaded and expanded by Audio44076_PlaylistManager, whose broadcasts are
 * matched by receivers registered in onStart and unregistered in onStop. Playback commands go out
 * as startService intents built from the service's action strings, and direct calls on
 * audioService or cacheService happen only while those references are non-null. Repeat mode lives
 * in three places (the playlist, the service and shared preferences), so setRepeatMode updates all
 * of them together. Track-info dialogs read fields filled while the info loads, and these survive
 * recreation through the saved instance state.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio44076 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so the up-arrow choice that ActionBarThemer caches on the first onCreate is reused
	 * by every later instance of this screen in the same process.
	 */
	private static ActionBarThemer styleSettings = new ActionBarThemer();
	/**
	 * At most one cache refresh runs: updateCacheDisplay cancels the previous task before starting
	 * another, and onStop cancels and clears it.
	 */
	private CacheRefreshTask2 cacheRefreshTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, written in onSaveInstanceState only while that
	 * dialog is showing and defaulting to 0 when restored.
	 */
	int trackInfoScrollY;
	/**
	 * Tag values shown by dialog 2; onPrepareDialog hides the heading, line and text views of any
	 * value that is null or empty, and all of them are carried across recreation in the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item picked for the info dialog in context group 6; onPrepareDialog starts its loader, and
	 * it is saved as "GettingTrackInfo" so a recreated activity knows an info load was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Loader for trackInfoItem, kept so onDestroy can cancel it.
	 */
	MediaLoadTask trackInfoTask;
	/**
	 * True when the track resources need a managed playlist; it chooses between the manager path
	 * and building the playlist in place, and it decides whether onStop saves and onRestart
	 * reloads.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, initListView starts track 0 once both the playlist and the service are present
	 * and then clears it; onCreate always starts it as false.
	 */
	boolean playWhenListReady;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, so onDestroy and
	 * onUserLeaveHint leave playback running across a configuration change.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState, applied once in onResume and then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * Menu item whose action view turns into the progress spinner; it is null before the options
	 * menu exists and also when no refresh action is wanted.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a progress request made before refreshItem existed, so onCreateOptionsMenu can start
	 * the spinner once the item is there.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists and
	 * saved in the bundle.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	Playlist playlist;
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private String statusText;
	AudioService audioService;
	/**
	 * Each receiver field is null while unregistered; onStart registers only the null ones and
	 * onStop unregisters and nulls them, so no receiver is ever registered twice.
	 */
	private Audio44076$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio44076$SetRingtoneReceiver setRingtoneReceiver;
	private Audio44076$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio44076$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Position of this screen in ActionBarHelper's navigation list, found from the class name in
	 * onCreate; -1 until then.
	 */
	int screenIndex = -1;
	/**
	 * One Toast reused by setRepeatMode, so quick taps replace its text instead of queuing a row
	 * of toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBound decides whether onStop unbinds; bindPending stops onStart and playTrack from
	 * requesting a second bind while one is already in flight, and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * Feature switches: a false value leaves its entry out of the context menu and makes its
	 * handler do nothing.
	 */
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;
	private boolean showShareAction = true;
	boolean showTimeOnBlink = false;
	private final Handler handler = new Handler();
	/**
	 * Display rotation at creation; onPause compares it with the current rotation to tell a
	 * rotation apart from leaving the screen.
	 */
	private int rotation = -1;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	private ListenerWrapper blinkHandler = new ListenerWrapper(new BlinkRunnable(this));
	Runnable updateRunnable = new ProgressUpdater(this);

	static String formatTime(int i) {
		return TimeFormatter.format(i);
	}

	// Builds "title (artist, album, year)" for sharing, falling back to the track's URI
	private String getShareText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only the parts that are present are joined; for example title T with artist A
				// and year Y but no album gives "T (A, Y)", and with no parts the title stands
				// alone.
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// A shareable URI is appended after a space, so the example becomes "T (A, Y)
				// uri".
				if (item.hasShareableUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title, the URI alone is used, or an empty string when there is no URI
				// either.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Non-empty text is wrapped in the listening_to format; empty text is returned unchanged
		// so callers can fall back to the screen title.
		return text.length() > 0 ? getString(R.string.listening_to, text) : text;
	}

	/**
	 * Checks run in order (external storage mounted, a playlist, a valid index, not a live stream,
	 * and for ringtones a device with telephony), and the first failure shows its own toast. On
	 * success SetRingtoneService receives the item, the playlist folder and the type, and
	 * setRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks Audio44076_PlaylistManager to load the saved JSON playlist with the caller's max age.
	 * The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, not as a
	 * return value.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.LOAD", null, this,
				Audio44076_PlaylistManager.class);
		intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44076_playlist.json");
		intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Does nothing for a null view. The adapter is created only once; later calls swap the new
	 * playlist into the existing adapter so the list view keeps its state.
	 */
	final void initListView(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio44076));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// Restores the row and offset written by saveListPosition; with nothing saved the list
			// starts at row 0 with no offset.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (playWhenListReady && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the service is idle, or when
				// it is paused on a different playlist; a service paused on this same playlist is
				// left alone. The flag is cleared either way, so the check runs only once.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				playWhenListReady = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the playlist, then saves its enum name as
	 * "REPEAT_MODE", where getRepeatMode reads it back. A null or empty message skips the toast;
	 * the options-menu paths pass null.
	 */
	private void setRepeatMode(PlaylistChangeListener repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.dalridex.tonosparawhatsapp.SoundBoardActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Keeps the text for onSaveInstanceState and looks up the title view lazily; playTrack and
	 * onStop null the cached view so the next call finds it again.
	 */
	final void setStatusText(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static void refreshPlayerState() {
	}

	/**
	 * False when the cache service is not bound or the URI is empty; otherwise true only if the
	 * file at the cache service's path for that URI exists.
	 */
	static boolean hasCachedFile(Audio44076 audio, String uri) {
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist cursor first. Then, only if the adapter has an item at that index and the
	 * service is bound, it hands over the playlist and sends the play intent with the index. When
	 * not yet bound, it also binds with the same intent and sets bindPending so onStart does not
	 * bind a second time.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(1);
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", index);
			startService(intent);
			// Forget the cached title view so setStatusText looks it up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track that is currently playing
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// If the service already holds this activity's playlist object, only the playback
				// state is copied over; if it holds an unrelated playlist, the service is left as
				// it is.
				if (!current.isSameAs(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's index is reused only if it still points at the
					// service's current item; otherwise the new playlist is searched for that
					// item, then for its URI, giving -1 when nothing matches.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index such as -1 leaves the new playlist's cursor where it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist yet; in that case the new one is
			// handed over without any index or state carried across.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(1);
		}
	}

	final void updatePlaybackControls() {
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value; setAsRingtone passes only these three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String string;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				string = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				string = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				string = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return string;
	}

	final void updateNowPlayingText() {
	}

	static void clearTrackInfoItem(Audio44076 audio) {
		audio.trackInfoItem = null;
	}

	/**
	 * Cancels any previous refresh before starting a fresh CacheRefreshTask2 tied to this
	 * activity, so two refreshes never run at once.
	 */
	final void updateCacheDisplay() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheRefreshTask2();
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	static void resetTrackInfoScroll(Audio44076 audio) {
		audio.trackInfoScrollY = 0;
	}

	/**
	 * Builds a playlist without tracks, using the current shuffle and repeat modes, and hands it
	 * to the manager through setCurrentPlaylist. It then sends EXPAND with the track resource ids
	 * and SAVE_AFTER_EXPANDING, so the expanded result is written to the same JSON file that
	 * loadPlaylist reads. The spinner stays until hideProgressIndicator runs.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio44076_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio44076/playlist_368543_400249_44076")
				.setExpandPolicy(ExpandPolicy.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio44076_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio44076_track_files);
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio44076_track_titles);
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio44076_track_descriptions);
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio44076_track_types);
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
					"Audio44076_playlist.json");
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// If the builder returns null, the list is set up again with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			initListView(getListView());
		}
	}

	static void clearTrackInfoTask(Audio44076 audio) {
		audio.trackInfoTask = null;
	}

	/**
	 * The stored preference wins. A missing key defaults to OFF, and a stored name that matches no
	 * constant makes valueOf throw IllegalArgumentException. The playlist, service and OFF
	 * fallbacks below are used only when the preferences object is null.
	 */
	final PlaylistChangeListener getRepeatMode() {
		PlaylistChangeListener repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.dalridex.tonosparawhatsapp.SoundBoardActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = PlaylistChangeListener.valueOf(
					sharedPreferences.getString("REPEAT_MODE", PlaylistChangeListener.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = PlaylistChangeListener.OFF;
			}
		}
		return repeatMode;
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Records the first visible row and its top pixel offset so initListView can restore them with
	 * setSelectionFromTop; an empty list has no child, so the offset saved is 0. These values go
	 * to the activity's own preferences, not the shared file that holds REPEAT_MODE.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View childAt = getListView().getChildAt(0);
		int top = childAt == null ? 0 : childAt.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				editor.commit();
			}
		}
	}

	/**
	 * Same lazy lookup and caching as setStatusText, applied to the current-time view.
	 */
	static void setCurrentTimeText(Audio44076 audio, String text) {
		if (audio.currentTimeView == null) {
			audio.currentTimeView = (TextView) audio.findViewById(R.id.time_current);
		}
		if (audio.currentTimeView != null) {
			audio.currentTimeView.setText(text);
		}
	}

	/**
	 * True only when the service holds the same playlist shown here; prev and next use it to
	 * choose between sending commands to the service and moving the local cursor.
	 */
	final boolean isActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
	 * phone. This controls the ringtone menu entry and the ringtone check in setAsRingtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager systemService = (TelephonyManager) getSystemService("phone");
		return systemService == null || systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The first source that gives text wins: a prepared service's now-playing text (ignored when
	 * it equals the no_track string) plus a shareable URI; then the playlist's current item
	 * through getShareText; then the screen title. For example, a prepared service with no usable
	 * now-playing text but a shareable URI shares the bare URI without the listening_to wrapper.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getShareText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getScreenTitle(this, screenIndex)) : text;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	// The refresh item may not exist yet; remember to show progress once it does
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Also drops any pending request, so a menu built later does not start the spinner again.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * The intent carries only the filename; the playlist itself is handed over through
	 * Audio44076_PlaylistManager.setCurrentPlaylist, which is set before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.SAVE", null, this,
				Audio44076_PlaylistManager.class);
		intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44076_playlist.json");
		Audio44076_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void playFirstTrack(Audio44076 audio) {
		audio.playTrack(0);
	}

	static void clearPlayWhenListReady(Audio44076 audio) {
		audio.playWhenListReady = false;
	}

	static void clearCacheService(Audio44076 audio) {
		audio.cacheService = null;
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Plays the playlist's current index, or 0 when there is no playlist, after handing
			// the playlist to the service; PLAYER_TYPE 1 matches setPlayerType(1).
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(1);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// With the service playing this playlist, prev goes to the service; otherwise only
				// the local cursor moves and the list is redrawn to show it.
				if (isActive()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvancePolicy.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_repeat_box) {
				PlaylistChangeListener repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(PlaylistChangeListener.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(PlaylistChangeListener.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(PlaylistChangeListener.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position, as set in onCreateContextMenu, and the group id
		// chooses the action; an id of -1 or an unknown group goes to the superclass. Groups 1 to
		// 3 set a sound of the matching RingtoneManager type, and group 4 shares the row's item,
		// falling back to the screen title when getShareText gives nothing.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int position = itemId;
			switch (item.getGroupId()) {
				case 1:
					if (canSetRingtone) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (canSetNotification) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (canSetAlarm) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (canShare) {
						Intent intent;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(position);
							if (selected != null) {
								String text = getShareText(selected);
								String shareText = text.length() == 0
										? getString(R.string.listening_to, ActionBarHelper.getScreenTitle(this, screenIndex))
										: text;
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Remembers the item and opens dialog 3, whose onPrepareDialog starts the info
				// loader.
				case 6:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							trackInfoItem = selected;
							showDialog(3);
						}
					}
					break;
				// With the cache service bound, the download starts directly and the break skips
				// the intent; otherwise a DOWNLOAD intent starts the service. AUTOPLAY is true
				// here and false in group 12. Live streams and items that cannot be downloaded are
				// ignored.
				case 11:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(selected.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isDownloadable() && !selected.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(selected.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				// Cancelling needs a bound cache service; unlike download and delete, there is no
				// intent fallback.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							cacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				// Groups 14 and 15 both simply play the row.
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause in group 16 and stop in group 17 act only when the row is the service's
				// current track in this same playlist.
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(1);
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(1);
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// Restart: for the current track, seek to 0 and clear its saved progress; for any
				// other row, only clear the saved progress, which needs the cache service. The
				// list is redrawn only when something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.setPlayerType(1);
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(selected.getUri());
								break;
							}
							Intent intent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		// The screen index is looked up only once per instance.
		if (screenIndex == -1) {
			screenIndex = ActionBarHelper.getScreenIndex(this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			// Passing "classic" makes isHomeAsUp return false, so no up arrow appears; list
			// navigation starts on this screen's index.
			ActionBarHelper.setupActionBar(supportActionBar, false, styleSettings.isHomeAsUp(this, "classic"));
			ActionBarHelper.setupListNavigation(this, supportActionBar, screenIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio44076_background_image);
		}
		boolean restoringTrackInfo;
		// Restores the fields written by onSaveInstanceState; the key names here must match the
		// ones used there.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// A pending info load or a visible info dialog both count as restoring track info.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		playWhenListReady = false;
		// When the manager is not already loading, the playlist source is chosen now: expandable
		// resources go through the manager, and others are built at once from the resource arrays
		// and shown.
		if (!Audio44076_PlaylistManager.isLoading(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio44076_track_types,
					R.array.Audio44076_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A saved playlist older than a day is reloaded unless track info is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setPath("Audio44076/playlist_368543_400249_44076")
						.setTracks(this, R.array.Audio44076_track_files, R.array.Audio44076_track_titles,
								R.array.Audio44076_track_descriptions, R.array.Audio44076_track_types)
						.setExpandPolicy(ExpandPolicy.MANUAL).setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				initListView(listView);
			}
		} else {
			// A load is already running and its result will arrive by broadcast. A fresh start
			// recomputes the flags that a saved bundle would otherwise supply, and an expansion in
			// progress brings back the spinner.
			if (bundle == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio44076_track_types,
						R.array.Audio44076_track_files);
			}
			if (Audio44076_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AnalyticsHelper.start(this);
		// Rotation is recorded here for onPause to compare against.
		Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		int position = menuInfo.position;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && hasTelephony()) {
				menu.add(1, menuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, menuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, menuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, menuInfo.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is the about dialog, 2 is track info, and 3 is an indeterminate progress
		// dialog shown while the info loads.
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
						.setOnCancelListener(new OnCancelResetListener(this)).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadListener2(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.soundboard_list_options_menu, menu);
		// The share provider receives an intent built now, so the shared text reflects the state
		// when the menu was created.
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a progress request made
		// before the menu existed is started here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Playback stops unless the activity is being recreated for a configuration change. The
		// info loader is cancelled and the background drawables are released so the image is not
		// held after destruction.
		if (audioService != null && !retainingInstance && audioService.isPlaying()) {
			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView view, View itemView, int position, long id) {
		// Negative positions are not played.
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(view, itemView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Repeat items count as handled only when there is a playlist. Anything unhandled goes to
		// ActionBarHelper.handleOptionsItem (the about dialog and up navigation) and then to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so initListView can return to it after the
				// expansion.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(PlaylistChangeListener.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(PlaylistChangeListener.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(PlaylistChangeListener.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		if (audioService != null && audioService.isPlaying()) {
			Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
			if (defaultDisplay != null) {
				int currentRotation = defaultDisplay.getRotation();
				// Playback is only stopped when leaving, not on a rotation
				if (rotation == currentRotation) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
		}
		// The scroll position is saved on every pause. retainingInstance is cleared here and set
		// again by onRetainNonConfigurationInstance when a configuration change follows.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each tag shows its heading, line and text views only when it is non-empty; otherwise
			// all three are hidden. A missing title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the UI thread rather than run inline, so it
							// happens after the current pass that fills the dialog.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3 the loader depends on the item's source: live streams use RemoteLoader,
			// assets use AssetLoader on an opened file descriptor, and anything else uses
			// StreamLoader with the URI. Each one is stored in trackInfoTask so onDestroy can
			// cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					MetadataListener streamListener = new AlternateStreamMetadataHandler(this, item);
					RemoteLoader streamTask = new RemoteLoader(streamListener);
					trackInfoTask = streamTask;
					streamTask.execute(new String[]{item.getUri()});
				} else {
					trackInfoItem = item;
					TrackInfoListener infoListener = new PlaylistTrackCallback(this, item);
					if (item.isAsset()) {
						AssetLoader assetTask = new AssetLoader(infoListener);
						trackInfoTask = assetTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio44076/playlist_368543_400249_44076";
							// The asset path is the folder, "/", then the URI; for example folder
							// F and uri a.mp3 give F/a.mp3, and a null or empty folder uses the
							// URI alone.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException ex) {
							// If the asset cannot be opened, the load state is cleared and
							// PlaylistTrackRunnable is posted instead.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PlaylistTrackRunnable(this, item));
							}
						}
					} else {
						StreamLoader fileTask = new StreamLoader(infoListener);
						trackInfoTask = fileTask;
						fileTask.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				// With no item, the error runnable is posted rather than run inline.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the repeat submenu entry that matches the current mode; OFF and any other value
		// check repeat_mode_off.
		int checkedId = R.id.repeat_mode_off;
		MenuItem item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistChangeListener repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's status decides what happens: EXPANDED repeats the
		// expansion, SAVED reloads with the same max age onCreate uses, and any other status does
		// nothing.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus state = Audio44076_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The list state is only stored here; onResume applies it and then clears it, so it is
		// applied only once.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change so onDestroy and onUserLeaveHint keep
		// playback going.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Writes every key that onCreate reads back. The info dialog's scroll offset is read from
		// the view only while the dialog is showing; otherwise the key is left out and onCreate
		// restores 0.
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenIndex);
		// Binds the playback service only when there is no binding and none pending; PLAYER_TYPE 1
		// matches the type used by playTrack and onClick.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.dalridex.tonosparawhatsapp.soundboard.action.START", null, this,
					SoundboardService.class);
			intent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache binding is made on every start and undone on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		// Each receiver is created and registered only while its field is null, pairing every
		// registration with one unregister in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio44076$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio44076$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio44076$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DELETED");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.LOADED");
			filter.addAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioCacheServiceReceiver = new Audio44076$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved unless the manager is busy, so a running load or
		// expansion is not overwritten.
		if (playlistIsExpandable && !Audio44076_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinds only when bound; clearing bindPending lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
		unbindService(cacheServiceConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so they are looked up again, and the spinner and any pending
		// request are cleared.
		trackTitleView = null;
		progressBar = null;
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Stops playback when the user leaves for another app, except during a configuration
		// change.
		if (audioService != null && !retainingInstance && audioService.isPlaying()) {
			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
	}
}
