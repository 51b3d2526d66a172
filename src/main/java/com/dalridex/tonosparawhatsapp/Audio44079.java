package com.dalridex.tonosparawhatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

/**
 * Displays a list and lets the user listen to or set any of a number of audio
 * clips as the phone's ringtone, notification sound or alarm sound.
 */
public class Audio44079 extends SherlockListActivity implements View.OnClickListener {
	private static boolean initialized = true;

	/** Theme helper */
	private static ActionBarThemer themeHelper = new ActionBarThemer();

	/** This screen's index in the action bar's navigation list */
	int screenIndex = -1;

	/** Cache for toasts */
	private Toast statusToast = null;

	/**
	 * Whether we are currently bound to the audio service
	 */
	boolean serviceBound = false;

	/**
	 * Whether we've requested binding to the audio service
	 */
	private boolean bindRequested = false;

	/**
	 * Whether setting ringtones is enabled
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Whether setting notification sounds is enabled
	 */
	private boolean notificationEnabled = true;

	/**
	 * Whether setting alarm sounds is enabled
	 */
	private boolean alarmEnabled = true;

	/**
	 * Whether sharing the track to contacts is enabled
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether we show the share action
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Whether we're currently showing the track info dialog. This is used if
	 * the screen is rotated or the Activity goes through a configuration
	 * change.
	 */
	boolean showingTrackInfo;

	boolean showTimeOnBlink = false;

	/**
	 * The track whose info is being fetched. Used to remember the selection
	 * if the screen rotates or the Activity goes through a configuration
	 * change.
	 */
	AudioItem trackInfoItem;

	/**
	 * The Handler used to post stuff to the UI Thread from other threads.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * The track information dialog's content view
	 */
	private View trackInfoView;

	/**
	 * Returns a "listening to" description of the given track
	 *
	 * @param audioItem
	 *            The AudioItem containing information to use for the track
	 *            description
	 * @return The track description, or an empty string if the track has no
	 *         title or URI
	 */
	private String getTrackDescription(AudioItem audioItem) {
		String trackDescription = "";
		if (audioItem != null) {
			trackDescription = audioItem.getTitle();
			// Without a title the URI alone is used, with no album, artist or year.
			if (trackDescription == null || trackDescription.length() <= 0) {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackDescription = audioItem.getUri();
				} else {
					trackDescription = "";
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Present fields are joined with ", " inside parentheses, e.g. title "Song", album
				// "Live" and artist "Band" give "Song (Live, Band)".
				if (hasAlbum || hasArtist || hasYear) {
					trackDescription += " (";
					if (hasAlbum) {
						trackDescription += album;
						if (hasArtist) {
							trackDescription += ", " + artist;
						}
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasArtist) {
						trackDescription += artist;
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					}
					trackDescription += ")";
				}
				// A shareable URI is appended after a space.
				if (audioItem.hasShareableUri()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += audioItem.getUri();
				}
			}
		}
		// Only a non-empty description is wrapped in the listening_to text; the empty string is
		// returned as it is.
		if (trackDescription.length() > 0) {
			trackDescription = getString(R.string.listening_to, trackDescription);
		}
		return trackDescription;
	}

	/**
	 * Prepares to use the selected track as the phone's default ringtone,
	 * notification sound or alarm sound
	 *
	 * @param position
	 *            The list position
	 * @param type
	 *            The type of sound to set: RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION or
	 *            RingtoneManager.TYPE_ALARM
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		// Sounds can be set only while external storage is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item != null) {
				// Live streams cannot be used as sounds.
				if (item.getSource().isLiveStream()) {
					String typeName = getRingtoneTypeName(type);
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG)
							.show();
				} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
					Intent rintent = new Intent(this, SetRingtoneService.class);
					rintent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
					rintent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					rintent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE", type);
					startService(rintent);
				} else {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist
	 *
	 * @param maxAge
	 *            The maximum age of the saved playlist, in milliseconds
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent pintent = new Intent("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.LOAD", null,
				this, Audio44079_PlaylistManager.class);
		pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44079_playlist.json");
		pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(pintent);
	}

	/**
	 * Local instance of the AudioService, which we use to control music
	 * playback
	 */
	AudioService audioService;

	/**
	 * Connection to the service
	 */
	private ServiceConnection playerConnection = new PlaylistServiceConnection3(this);

	/**
	 * Connection to the AudioCacheService
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	/**
	 * Optional local instance of the AudioCacheService.
	 */
	AudioCacheService cacheService;

	/**
	 * Whether we're bound to the caching service
	 */
	boolean cacheBound;

	/**
	 * Blinks the current time text while the player is paused.
	 */
	ListenerWrapper blinkHandler = new ListenerWrapper(new BlinkRunnable3(this));

	/**
	 * The AudioService Service Broadcast receiver
	 */
	private Audio44079$AudioServiceReceiver audioServiceReceiver;

	/**
	 * The SetRingtoneService Broadcast Receiver
	 */
	private Audio44079$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * The PlaylistManager Broadcast Receiver
	 */
	private Audio44079$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The refresh menu item, which shows the progress indicator
	 */
	private MenuItem refreshItem;

	/**
	 * Whether or not a progress indicator needs to be displayed. Set to true
	 * if trying to show the progress indicator before the menu item is ready.
	 * Set to false when the indicator is shown.
	 */
	private boolean progressPending;

	/**
	 * Whether the "Refresh" action item is shown.
	 */
	private boolean needRefreshAction;

	/**
	 * The saved ListView state, restored in onResume().
	 */
	private Parcelable listState;

	/**
	 * The list adapter offset, used if the list shows an index.
	 */
	private int listOffset;

	/**
	 * A TextView that displays the track's title text
	 */
	private TextView trackTitleView;

	/**
	 * Posted by the seek bar to update it while playing
	 */
	Runnable seekRunnable = new ProgressUpdater3(this);

	/**
	 * The seek bar
	 */
	SeekBar seekBar;

	/**
	 * The "current time" text View
	 */
	TextView currentTimeView;

	/**
	 * The "total time" text View
	 */
	private TextView totalTimeView;

	/**
	 * The background image
	 */
	private ImageView backgroundImage;

	/**
	 * The play button
	 */
	private ImageButton playButton;

	/**
	 * The pause button
	 */
	private ImageButton pauseButton;

	/**
	 * The type of player to use. The value is set in onStart() to what
	 * appears in the preferences.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * The playlist, which contains the list of music clips to play
	 */
	Playlist playlist;

	/**
	 * Whether the playlist is expandable and loaded by the playlist manager
	 */
	private boolean playlistExpandable;

	/**
	 * Whether the playlist should be synchronized with the audio service
	 * once it is shown
	 */
	boolean pendingPlaylistSync;

	/**
	 * The task that loads the playlist
	 */
	private AsyncTask loadTask;

	AudioCacheStore cacheStore;

	/**
	 * The task that gets track info.
	 */
	MediaLoadTask infoTask;

	/**
	 * Stores the text Title when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoTitle;

	/**
	 * Stores the text Album when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoAlbum;

	/**
	 * Stores the text Artist when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoArtist;

	/**
	 * Stores the text Year when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoYear;

	/**
	 * Stores the text Shoutcast when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoShoutcast;

	/**
	 * Stores the text Description when the track info dialog is used for a
	 * rotation or configuration change
	 */
	String trackInfoDescription;

	/**
	 * Stores the scroll Y position used when the track info dialog is used
	 * for a rotation or configuration change
	 */
	int trackInfoScrollY;

	/**
	 * The text of the playing track's title, kept so it can be shown again
	 * after a configuration change.
	 */
	String statusText;

	/**
	 * Set in onRetainNonConfigurationInstance() and cleared in onPause().
	 */
	private boolean retainingConfiguration;

	/**
	 * The display rotation when the activity was created.
	 */
	private int displayRotation = -1;

	/**
	 * Returns the name of the given ringtone type
	 *
	 * @param type
	 *            The ringtone type
	 * @return The name
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Replaces the tracks in the ListActivity's PlaylistAdapter with those
	 * currently in the playlist.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio44079));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Reads the scroll position saved by savePlayerState, from the activity's own
				// preferences rather than the shared mode file.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isEqual = playlist.isSamePlaylist(servicePlaylist);
				// Track 0 is started only when the service is idle or is paused on another
				// playlist; a service paused on this playlist keeps its position.
				if (audioService.isIdle() || (audioService.isPaused() && !isEqual)) {
					playTrack(0);
				}
				// The flag is cleared so the sync runs only once per request.
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Updates the play shuffle indicator
	 *
	 * @param mode
	 *            The value to display
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle mode of the playlist and of the audio service's
	 * playlist, and saves it in the preferences.
	 *
	 * @param mode
	 *            The desired shuffle mode
	 * @param toastMessage
	 *            The toast message to display when the shuffle state changes.
	 *            If null or empty, a toast is not displayed.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				// The service playlist copies the activity's shuffled order so that both play in
				// the same sequence. It shuffles on its own only when there is no activity
				// playlist or the copy fails.
				if (playlist == null || !servicePlaylist.copyOrderFrom(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Shuffle and repeat modes share this named preference file, while the list position lives
		// in getPreferences.
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String modeName = mode.name();
				editor.putString("PLAYLIST_MODE", modeName);
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Updates the repeat indicator
	 *
	 * @param mode
	 *            The value to display
	 */
	private void updateRepeatIndicator(PlaylistChangeListener mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets how the selected track gets repeated
	 *
	 * @param mode
	 *            A PlaylistChangeListener.* constant indicating the desired
	 *            repeat mode
	 * @param toastMessage
	 *            The toast message to display when the repeat state changes.
	 *            If null or empty, a toast is not displayed.
	 */
	private void setRepeatMode(PlaylistChangeListener mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String modeName = mode.name();
				editor.putString("REPEAT_MODE", modeName);
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows the specified message in a toast. If statusToast is null,
	 * creates an empty toast.
	 *
	 * @param message
	 *            The message to display. Does nothing if this is null or
	 *            is empty.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast is reused so a new message replaces the one on screen instead of queuing
			// behind it.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows or hides the Play and Pause buttons.
	 *
	 * @param isServicePlaying
	 *            True if the audio service is playing; false if not.
	 */
	void updatePlayPauseButtons(boolean isServicePlaying) {
		// Pause shows only when the service plays this activity's playlist; exactly one of the two
		// buttons is visible.
		boolean isPlaying = (isServicePlaying) && isPlayingPlaylistItem();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether a cached file exists for the given URI
	 *
	 * @param uri
	 *            The track's URI
	 * @return True if the cached file exists
	 */
	private boolean isTrackCached(String uri) {
		// The null and empty checks run first, so getPath is only called with a non-empty URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Plays the selected track
	 *
	 * @param position
	 *            The item position
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The current index is set before the item is read, so the playlist and the adapter
			// agree on the selection.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setAutoStart(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio44079.this, audioService.getClass());
				intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes refreshSeekBar read the new title from the
				// service.
				trackTitleView = null;
				// The bind reuses the play intent. When the service is already bound, the seek bar
				// is refreshed right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the newly loaded playlist to the audio service, keeping the
	 * track that the service is currently on.
	 *
	 * @param newPlaylist
	 *            The loaded playlist
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds this activity's playlist object, no index has to
				// be carried over; only its playback state is copied below.
				if (!servicePlaylist.isSameAs(playlist)) {
					// A service playlist with different contents is left as it is, and the loaded
					// playlist is not handed to the service.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while it still points at the item the
					// service is actually on; otherwise the item is looked up in the new playlist,
					// first as the same item and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// own current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so the switch does not
				// change whether the service is playing or paused.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 * Sets the total time text
	 *
	 * @param text
	 *            The text to display
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Sets the current time text
	 *
	 * @param text
	 *            The text to display
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Sets the currently playing track's title
	 *
	 * @param title
	 *            The text to display
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track
	 * resources and save it afterwards
	 */
	final void expandPlaylist() {
		Intent pintent = new Intent("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio44079_PlaylistManager.class);
		Playlist originalPlaylist = new PlaylistExpander(this)
				.setPath("Audio44079/playlist_368543_400249_44079")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (originalPlaylist != null) {
			// The playlist manager is handed the playlist through this static setter before its
			// service is started.
			Audio44079_PlaylistManager.setCurrentPlaylist(originalPlaylist);
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio44079_track_files);
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio44079_track_titles);
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio44079_track_descriptions);
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio44079_track_types);
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
					"Audio44079_playlist.json");
			// Asks the manager to save the expanded playlist to the same JSON file that
			// requestPlaylistLoad reads.
			pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(pintent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When the expander builds nothing, the list is refreshed with the playlist already
			// held.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns how the selected track gets repeated
	 *
	 * @return The REPEAT_MODE in shared preferences; if this isn't found,
	 *         the Playlist (if present); if not present, the AudioService
	 *         (if present); and if this isn't present,
	 *         PlaylistChangeListener.OFF
	 */
	final PlaylistChangeListener getRepeatMode() {
		PlaylistChangeListener savedMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String defaultValue = PlaylistChangeListener.OFF.name();
			String modeName = prefs.getString("REPEAT_MODE", defaultValue);
			// With the OFF default, savedMode is null only when prefs is null, so the playlist and
			// service fallbacks below are reached only then. Enum.valueOf throws
			// IllegalArgumentException for a stored name that is no longer a constant.
			savedMode = PlaylistChangeListener.valueOf(modeName);
		}
		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				savedMode = audioService.getRepeatMode();
			} else {
				savedMode = PlaylistChangeListener.OFF;
			}
		}
		return savedMode;
	}

	/**
	 * Returns whether the playlist is sequential or shuffle
	 *
	 * @return The PLAYLIST_MODE in shared preferences; if this isn't found,
	 *         the Playlist (if present); if not present, the AudioService
	 *         (if present); and if this isn't present, ShuffleMode.SEQUENTIAL
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode savedMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String defaultValue = ShuffleMode.SEQUENTIAL.name();
			String modeName = prefs.getString("PLAYLIST_MODE", defaultValue);
			// As in getRepeatMode, a stored name wins over the playlist and service, and an
			// unknown stored name throws.
			savedMode = ShuffleMode.valueOf(modeName);
		}
		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				savedMode = audioService.getShuffleMode();
			} else {
				savedMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return savedMode;
	}

	/**
	 * Saves the list position and the playlist's playing status and
	 * current track
	 */
	private void savePlayerState() {
		// The first visible row and its pixel offset are stored so updateListAdapter can scroll
		// back to the same spot.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Checks to see if the audio service is using this activity's playlist.
	 *
	 * @return True if the service's playlist is this playlist, False if not
	 */
	final boolean isPlayingPlaylistItem() {
		boolean trackIsPlaying = false;
		// The do-while(false) block lets each missing piece break out early with false.
		do {
			if (audioService == null) {
				break;
			}
			if (playlist == null) {
				break;
			}
			Playlist servicePlaylist = audioService.getPlaylist();
			boolean isEqual = playlist.isSamePlaylist(servicePlaylist);
			if (isEqual) {
				trackIsPlaying = true;
			}
		} while (false);
		return trackIsPlaying;
	}

	/**
	 * Stops the blinking and shows the current time text.
	 */
	void stopTimeBlinking() {
		if (blinkHandler != null && currentTimeView != null) {
			ListenerWrapper blinker = blinkHandler;
			// Removes the pending blink and leaves the time text visible, whatever step the blink
			// was at.
			blinker.handler.removeCallbacks(blinker.runnable);
			blinker.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true unless the device reports that it has no phone radio,
	 * such as a tablet.
	 *
	 * @return True or false
	 */
	private boolean hasTelephony() {
		boolean hasTelephony;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
		// phone.
		hasTelephony = (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
				? true : false;
		return hasTelephony;
	}

	/**
	 * Creates an intent that shares the playing track
	 */
	private Intent createShareIntent() {
		String trackDescription = "";
		// The service's now-playing text is used unless it is the no-track placeholder; without a
		// prepared service, the playlist's current item is described instead.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (trackDescription.length() > 0) {
					trackDescription += " ";
				}
				trackDescription += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			trackDescription = getTrackDescription(item);
		}
		// When nothing describes a track, the screen title is shared instead.
		if (trackDescription.length() == 0) {
			String applicationName = ActionBarHelper.getScreenTitle(Audio44079.this, screenIndex);
			trackDescription = getString(R.string.listening_to, applicationName);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return sendIntent;
	}

	/**
	 * Shows the progress indicator
	 */
	private void showProgressIndicator() {
		// Before the options menu exists there is no refresh item, so the request is kept in
		// progressPending and carried out by onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and the current time text.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Hides the progress indicator
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates the seek bar to show the currently-playing track's current
	 * position and duration. If the service isn't using this playlist,
	 * disables the seek bar.
	 */
	final void refreshSeekBar() {
		// The seek bar is looked up again on every call because onStop drops the reference to it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylistItem()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is read from the service only when no title view is cached;
					// playTrack clears the cache to force this.
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int position = audioService.getCurrentPosition();
					// A position or duration of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The updater is posted only while playing, so a paused track leaves the
						// seek bar still.
						seekBar.postDelayed(seekRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(Audio44079.this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The seek bar is disabled whenever the service is playing another playlist, so
				// dragging it cannot seek that playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the playlist to JSON
	 */
	final void savePlaylist() {
		Intent pintent = new Intent("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.SAVE", null,
				Audio44079.this, Audio44079_PlaylistManager.class);
		pintent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44079_playlist.json");
		// The playlist is set on the manager before startService so the save action finds it.
		Audio44079_PlaylistManager.setCurrentPlaylist(playlist);
		startService(pintent);
	}

	/**
	 * Starts the blinking of the current time text if it isn't running yet.
	 */
	void startTimeBlinking() {
		if (blinkHandler != null) {
			ListenerWrapper blinker = blinkHandler;
			// The running flag keeps the blink runnable from being posted twice.
			if (!blinker.running) {
				blinker.handler.postDelayed(blinker.runnable, blinker.delay);
				blinker.running = true;
			}
		}
	}

	/**
	 * Shows the saved shuffle and repeat modes in the indicators.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Notifies the lifecycle helper before going back.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * onClick event handler for the music controls
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio44079.this, audioService.getClass());
					// Without a playlist the service is asked to start at index 0.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, prev and next go to the service; otherwise
				// only the local selection moves and the list is redrawn.
				if (isPlayingPlaylistItem()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylistItem()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvancePolicy.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getPlaylistMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					String toastMessage = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(ShuffleMode.SHUFFLE, toastMessage);
				} else {
					String toastMessage = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(ShuffleMode.SEQUENTIAL, toastMessage);
				}
			} else if (id == R.id.indicator_repeat_box) {
				PlaylistChangeListener mode = getRepeatMode();
				// Each tap moves the repeat mode along OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(PlaylistChangeListener.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(PlaylistChangeListener.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(PlaylistChangeListener.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles the context menu items
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean returnValue = false;
		int id = item.getItemId();
		if (id != -1) {
			int position = id;
			// The item id is the adapter position stored by onCreateContextMenu; adding listOffset
			// turns it into a playlist index.
			position += listOffset;
			// The group ids match the ones added in onCreateContextMenu. The enabled flags are
			// checked again here, and every handled group returns true even when it does nothing.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// Dialog 3 is the progress dialog; its onPrepareDialog reads trackInfoItem
						// to start fetching the info.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 15:
				playTrack(position);
				break;
			case 14:
				playTrack(position);
				break;
			case 16:
				if (audioService != null && playlist != null
						&& isPlayingPlaylistItem()
						&& playlist.isCurrentIndex(position)) {
					audioService.setPlayerType(0);
					audioService
					.setAutoStart(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& isPlayingPlaylistItem()
						&& playlist.isCurrentIndex(position)) {
					audioService.setPlayerType(0);
					audioService
					.setAutoStart(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Audio44079.this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (isPlayingPlaylistItem()
							&& playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService
						.setAutoStart(false);
						audioService.seekTo(0);
						refresh = true;
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
					} else if (cacheService != null) {
						refresh = true;
						cacheService.setProgress(playlist.getItemUri(position),
								0);
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService
							.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = getTrackDescription(audioItem);
							if (text.length() == 0) {
								String applicationName = ActionBarHelper
										.getScreenTitle(Audio44079.this, screenIndex);
								text = getString(
										R.string.listening_to,
										applicationName);
							}
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			returnValue = true;
		} else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * onCreate callback
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView t = (TextView) v.findViewById(R.id.track_title);
				if (t != null) {
					try {
						int color;
						String colorString = "#bebebe";
						char first = colorString.charAt(0);
						// Expands short "#rgb" and "#argb" forms to the long form
						if ('#' == first) {
							int size = colorString.length();
							switch (size) {
							case 4:
							case 5:
								StringBuilder newColorString = new StringBuilder("#");
								for (int i = 1; i < colorString.length(); i++) {
									char c = colorString.charAt(i);
									newColorString.append(c);
									newColorString.append(c);
								}
								colorString = newColorString.toString();
								break;
							}
						}
						color = Color.parseColor(colorString);
						t.setTextColor(color);
					} catch (IllegalArgumentException e) { }
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		if (screenIndex == -1) {
			screenIndex = ActionBarHelper.getScreenIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.isHomeAsUp(this, "classic"));
			ActionBarHelper.setupListNavigation(this, actionBar, screenIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio44079_background_image);
		}
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;
		// If the playlist manager is already loading, no new request is sent. On a fresh start the
		// expandable flags are computed here; after a recreation they come from the saved bundle.
		if (Audio44079_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				boolean isUpdatable = Playlist.isExpandable(this,
						R.array.Audio44079_track_types,
						R.array.Audio44079_track_files);
				needRefreshAction = isUpdatable;
				playlistExpandable = isUpdatable;
			}
			if (Audio44079_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio44079_track_types,
					R.array.Audio44079_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0L;
				// While track info is shown or being fetched, zero is passed instead of the
				// one-day limit.
				if (!showingTrackInfo && !gettingTrackInfo) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
					maxAge = 24 * 60 * 60 * 1000;
				}
				requestPlaylistLoad(maxAge);
			} else {
				// A playlist that cannot be expanded is built straight from the track resource
				// arrays, with no help from the playlist manager.
				playlist = new PlaylistExpander(this)
						.setPath("Audio44079/playlist_368543_400249_44079")
						.setTracks(this,
								R.array.Audio44079_track_files,
								R.array.Audio44079_track_titles,
								R.array.Audio44079_track_descriptions,
								R.array.Audio44079_track_types)
								.setExpandPolicy(ExpandPolicy.AUTOMATIC)
								.setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
								.setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
				updateModeIndicators();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AnalyticsHelper.start(this);
		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * View.OnCreateContextMenuListener implementation that sets up the
	 * context menu when the user opens it
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// The item ids below carry the unshifted adapter position; onContextItemSelected adds
		// listOffset to it, so the offset is applied once on each side.
		position += listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem trackItem = playlist.getItem(position);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(6, info.position, Menu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtones need a phone radio, but notification and alarm sounds can be set on any
			// device.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * onCreateDialog callback
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OnClickResetListener3(this))
					.setOnCancelListener(new OnCancelResetListener3(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener4(this));
			break;
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * onCreateOptionsMenu sets up the option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created.
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept only while the refresh action is shown; otherwise progress requests
		// stay pending.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * onDestroy callback
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		// The info task is cancelled so it does not report to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// The background drawables are released with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the clicked track.
	 *
	 * @param l
	 *            The list view
	 * @param v
	 *            The view that was clicked in the list.
	 * @param position
	 *            The position of the view in the list.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + listOffset;
		// Positions that are still negative after the offset are ignored.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * onOptionsItemSelected callback
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			consumed = true;
		} else if (id == R.id.refresh) {
			// The list position is saved first so it is restored when the expanded playlist
			// refills the adapter.
			savePlayerState();
			expandPlaylist();
			consumed = true;
		} else if (id == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
			consumed = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			// The shuffle items leave consumed false, so after the mode is set the item still goes
			// to ActionBarHelper and super.
			consumed = false;
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			consumed = false;
		} else if (id == R.id.repeat_mode_off) {
			// Without a playlist the repeat item is not consumed and the mode is not changed.
			if (playlist != null) {
				setRepeatMode(PlaylistChangeListener.OFF, null);
				consumed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(PlaylistChangeListener.ONE_TRACK, null);
				consumed = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(PlaylistChangeListener.ALL_TRACKS, null);
				consumed = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
			if (!consumed) {
				consumed = super.onOptionsItemSelected(item);
			}
		}
		return consumed;
	}

	/**
	 * onPause callback
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlayerState();
		retainingConfiguration = false;
	}

	/**
	 * Shows the current track's title, album, artist, year, and description,
	 * or starts fetching the track info
	 *
	 * @param id
	 *            The Dialog ID
	 * @param dialog
	 *            The Dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each optional field hides its heading, line and text together when empty, so no
			// empty row is left.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						text = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (text != null) {
							text.setText(getString(R.string.track_has_no_title));
						}
					} else {
						text = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (text != null) {
							text.setText(trackInfoTitle);
						}
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View v = trackInfoView.findViewById(R.id.artist_line);
				TextView t = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoArtist);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				v = trackInfoView.findViewById(R.id.album_line);
				t = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoAlbum);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				v = trackInfoView.findViewById(R.id.year_line);
				t = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoYear);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				v = trackInfoView.findViewById(R.id.shoutcast_line);
				t = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoShoutcast);
						t.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				v = trackInfoView.findViewById(R.id.description_line);
				t = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoDescription);
						t.setVisibility(View.VISIBLE);
						View scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to run later on the UI thread, after the description text has
							// been set.
							scrollView.post(new ScrollRunnable4(this, (ScrollView)scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 uses trackInfoItem set by the context menu or restored from the saved
			// bundle; without it an error runnable is posted instead.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				trackInfoItem = audioItem;
				// Live streams are read remotely; other tracks come from an asset file descriptor
				// or from a stream on their URI.
				if (audioItem.getSource().isLiveStream()) {
					MetadataCallback2 rcb = new MetadataCallback2(this, audioItem);
					RemoteLoader task = new RemoteLoader(rcb);
					infoTask = task;
					task.execute(audioItem.getUri());
				} else {
					TrackInfoCallback3 cb = new TrackInfoCallback3(this, audioItem);
					boolean isLocal = audioItem.isAsset();
					if (isLocal) {
						AssetLoader task = new AssetLoader(cb);
						infoTask = task;
						try {
							String assetName;
							String uri = audioItem.getUri();
							// The fallback folder is the same path the playlist is built from.
							String folder = playlist != null ? playlist.getFolder() : "Audio44079/playlist_368543_400249_44079";
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + uri;
							} else {
								assetName = uri;
							}
							AssetManager am = getAssets();
							AssetFileDescriptor afd = am.openFd(assetName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							// On failure both fields are cleared so a later recreation does not
							// try the fetch again.
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlaylistTrackRunnable3(this, audioItem));
							}
						}
					} else {
						StreamLoader task = new StreamLoader(cb);
						infoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new TrackInfoErrorRunnable3(this));
			}
		}
	}

	/**
	 * onPrepareOptionsMenu callback
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (modeMenuItem != null) {
			SubMenu modeSubMenu = modeMenuItem.getSubMenu();
			if (modeSubMenu != null) {
				ShuffleMode currentMode = getPlaylistMode();
				int defaultItem;
				if (currentMode == ShuffleMode.SEQUENTIAL) {
					defaultItem = R.id.shuffle_mode_off;
				} else {
					defaultItem = R.id.shuffle_mode_on;
				}
				MenuItem checkedItem = modeSubMenu.findItem(defaultItem);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		modeMenuItem = menu.findItem(R.id.repeat_mode);
		if (modeMenuItem != null) {
			SubMenu modeSubMenu = modeMenuItem.getSubMenu();
			if (modeSubMenu != null) {
				PlaylistChangeListener currentMode = getRepeatMode();
				int defaultItem;
				switch (currentMode) {
				case OFF:
					defaultItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					defaultItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					defaultItem = R.id.repeat_mode_all;
					break;
				default:
					defaultItem = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = modeSubMenu.findItem(defaultItem);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * onRestart expands or reloads the playlist if it is expandable
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio44079_PlaylistManager.readStatus(this);
			// EXPANDED rebuilds the playlist from resources, SAVED reloads the JSON with a one-day
			// limit, and other statuses do nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000;
				requestPlaylistLoad(maxAge);
			}
		}
	}

	/**
	 * OnRestoreInstanceState restore saved instance state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * onResume callback
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped so later resumes keep the user's
		// scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Sets the retainingConfiguration flag
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause clears this flag again.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * onSaveInstanceState saves instance state
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The item is saved only while set; onCreate takes its presence as a fetch in progress.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only from a dialog that is showing; otherwise the earlier
		// value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * OnStart callback
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, screenIndex);
		playerType = PodcastPreferences.getPlaybackMode(this);
		// bindRequested stops a second bind while the first is still pending; onStop clears both
		// flags only after a completed bind.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.dalridex.tonosparawhatsapp.audio.action.START", null, Audio44079.this,
					AudioService.class);
			intent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache connection is bound on every start and unbound on every stop, so these two
		// calls must stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// The null checks keep each receiver registered only once; onStop unregisters them and
		// sets them back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio44079$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentfilter = new IntentFilter(
					"com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET");
			intentfilter.addAction("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR");
			intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio44079$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentfilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentfilter = new IntentFilter(
					"com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter.addAction(
					"com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter.addAction(
					"com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter.addAction(
					"com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter.addAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.ERROR");
			intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio44079$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentfilter);
			}
		}
		refreshSeekBar();
	}

	/**
	 * OnStop callback
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Skips the save while one is already running.
			if (!Audio44079_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
