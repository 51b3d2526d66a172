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

/**
 * Acts as the click listener for the transport and mode buttons, while list rows, context menu
 * entries and options items arrive through the activity callbacks below.
 */
public class Audio44083 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean debugEnabled = true;

	/**
	 * Static and shared by every instance; onCreate only asks it whether the action bar's home
	 * button should act as "up".
	 */
	private static final ActionBarThemer themeProvider = new ActionBarThemer();
	
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the index only while it is
	 * still -1, and the share fallback text uses it for the screen title.
	 */
	int screenIndex = -1;
	/**
	 * Reloaded from preferences on every onStart, so a setting changed elsewhere takes effect the
	 * next time the screen becomes visible.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * The expandable path only starts a load request in onCreate and leaves this null, which is
	 * why most handlers null-check it before use.
	 */
	Playlist playlist;
	AudioCacheStore cacheStore;
	/**
	 * Cancelled and cleared in onStop when non-null.
	 */
	private AsyncTask playlistLoadTask;
	private Audio44083$AudioServiceReceiver audioServiceReceiver;
	private final Handler handler = new Handler();
	private Audio44083$SetRingtoneReceiver setRingtoneReceiver;
	private Audio44083$PlaylistManagerReceiver playlistManagerReceiver;
	private Toast toast = null;
	private View trackInfoView;
	private ImageView backgroundImage;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The item whose metadata is being fetched. It is set before showDialog(3), saved under
	 * "GettingTrackInfo" so a fetch can resume after recreation, and cleared in onDestroy or when
	 * an asset cannot be opened.
	 */
	AudioItem pendingTrackInfo;
	/**
	 * The running metadata loader; onDestroy cancels it so it cannot report into a dead activity.
	 */
	MediaLoadTask trackInfoTask;

	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Cleared in onStop after unbinding; playTrackAt and onStart only bind while this is false.
	 */
	boolean serviceBound = false;
    /**
     * Keeps onStart and playTrackAt from issuing a second bind while a first one is still pending;
     * reset with serviceBound in onStop.
     */
    private boolean bindRequested = false;
    
    /**
     * ListView state captured in onSaveInstanceState, read back in onRestoreInstanceState, then
     * applied once and cleared in onResume.
     */
    private Parcelable listState;
    
    /**
     * Set by onRetainNonConfigurationInstance and cleared at the end of onPause; while true,
     * onDestroy and onUserLeaveHint leave playback running.
     */
    private boolean configChanging;
    
    /**
     * True when the track-type and track-file arrays make Playlist.isExpandable succeed; it
     * decides between building the playlist locally and going through the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, populateList starts the first track once the list is filled, then clears it;
     * onCreate resets it to false.
     */
    boolean restorePending;
	boolean cacheServiceBound;

	/**
	 * Added to adapter positions to turn them into playlist indices; it stays at its default 0
	 * here, so both are equal.
	 */
	private int listOffset;
	
	/**
	 * These four flags gate both the context menu entries and their handlers; they start true and
	 * are not changed here.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring up its
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * The refresh item from the options menu, or null before the menu exists or when the refresh
	 * action is removed; the progress spinner is drawn into it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was still null, so onCreateOptionsMenu
	 * can show it once the item exists; saved across recreation.
	 */
	private boolean showProgressOnReady;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Last text shown in the track title view, saved and restored so the title survives
	 * recreation.
	 */
	private String statusText;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;

	/**
	 * Display rotation at creation, compared in onPause to tell a rotation apart from really
	 * leaving the screen; -1 until onCreate reads it.
	 */
	private int initialRotation = -1;

	boolean showTimeOnBlink = false;

	/**
	 * Created with this activity so the helper can call back into it; the same holds for the two
	 * service connections and the blink handler below.
	 */
	Runnable refreshRunnable = new ProgressUpdater4(this);

    private ServiceConnection playerConnection = new PlaylistServiceConnection4(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	private ListenerWrapper blinkHandler = new ListenerWrapper(new BlinkRunnable4(this));
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before getListView and findViewById are used below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (screenIndex == -1) {
			screenIndex = ActionBarHelper.getScreenIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
        	// The last argument is whether the action bar's home button acts as "up", taken from
        	// the "classic" theme setting.
        	ActionBarHelper.setupActionBar(actionBar, false, themeProvider.isHomeAsUp(this, "classic"));
	    	ActionBarHelper.setupListNavigation(this, actionBar, screenIndex);
		}
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio44083_background_image);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info dialog was open or its data was still loading at the moment
			// of recreation; it then disables the one-day cache below so fresh data is fetched.
			restoringTrackInfo = pendingTrackInfo != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Only a previously shown title is replayed; a null status leaves the layout's default
			// text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}
		restorePending = false;
		// When the playlist manager is not already loading, this instance decides how to get its
		// playlist; otherwise an earlier instance already started a load whose result will arrive
		// through the playlist receiver.
		if (!Audio44083_PlaylistManager.isLoading(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio44083_track_types, R.array.Audio44083_track_files);
			if (playlistExpandable) {
					needRefreshAction = true;
					// reuse a cached playlist for up to one day unless track info is being restored
					loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Non-expandable case: the playlist is built at once from the resource arrays,
				// using the shuffle and repeat modes read from preferences, and shown immediately.
				playlist = new PlaylistExpander(this)
						.setPath("Audio44083/playlist_368543_400249_44083")
						.setTracks(this, R.array.Audio44083_track_files, R.array.Audio44083_track_titles,
								R.array.Audio44083_track_descriptions, R.array.Audio44083_track_types)
						.setExpandPolicy(ExpandPolicy.MANUAL)
						.setShuffleMode(currentShuffleMode())
						.setRepeatMode(currentRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				populateList(listView);
			}
		}
		else {
			// On a fresh launch expandability is worked out here; after recreation the saved value
			// from the bundle is kept instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio44083_track_types,
						R.array.Audio44083_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion still running from a previous instance keeps the spinner visible; if
			// the menu is not created yet, the request is stored in showProgressOnReady.
			if (Audio44083_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AnalyticsHelper.start(this);
		// Records the rotation at creation so onPause can compare it; if there is no display, it
		// stays -1.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        if (display != null) {
        	initialRotation = display.getRotation();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the activity's playlist to the service before the intent, so the index in
			// the intent refers to this playlist. Example: with no playlist, index 0 is sent.
			if (viewId == R.id.play) {
				if (this.audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.setPlayerType(1);
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (this.audioService != null) {
				    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (this.audioService != null) {
				    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service holds this same playlist, it moves to the previous track
				// itself; otherwise only the local cursor moves and the adapter is refreshed to
				// show the new selection.
				if (isPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				// Same split as previous: the service advances when it holds this playlist,
				// otherwise the local cursor moves by manual advance.
				if (isPlaylistPlaying()) {
					Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(nextIntent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToNext(AdvancePolicy.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode mode = currentShuffleMode();
				String message;
				if (mode == ShuffleMode.SEQUENTIAL) {
					message = getString(R.string.audio_shuffle_is_on);
					mode = ShuffleMode.SHUFFLE;
				}
				else {
					message = getString(R.string.audio_shuffle_is_off);
					mode = ShuffleMode.SEQUENTIAL;
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				PlaylistChangeListener mode = currentRepeatMode();
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; each step
				// is applied, persisted and announced by setRepeatMode.
				switch (mode) {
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

	/**
	 * Builds "title (artist, album, year) uri", leaving out empty parts and their commas. Example:
	 * title "Song", no artist, album "A", year "2001" and no shareable URI gives "Song (A, 2001)".
	 * An untitled item falls back to its bare URI. A null item, or one with neither, gives ""
	 * unchanged, which callers treat as nothing to say. Any non-empty result is wrapped in the
	 * listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String playingSpec = "";
	    if (item != null) {
	    		String title = item.getTitle();
	    		if (title != null && title.length() > 0) {
	    			playingSpec = title;
	    			String artist = item.getArtist();
	    			String album = item.getAlbum();
	    			String year = item.getYear();
					boolean haveArtist = artist != null && artist.length() > 0;
					boolean haveAlbum = album != null && album.length() > 0;
					boolean haveYear = year != null && year.length() > 0;
					if (haveArtist || haveAlbum || haveYear) {
						playingSpec += " (";
						if (haveArtist) {
							playingSpec += artist;
							if (haveAlbum) {
								playingSpec += ", " + album;
							}
							if (haveYear) {
								playingSpec += ", " + year;
							}			
						}
						else if (haveAlbum) {
							playingSpec += album;
							if (haveYear) {
								playingSpec += ", " + year;
							}
						}
						else if (haveYear) {
							playingSpec += year;
						}
						playingSpec += ")";
					}
					if (item.hasShareableUri()) {
						if (playingSpec.length() > 0) {
							playingSpec += " ";
						}
						playingSpec += item.getUri();
					}
				}
				else {
					String uri = item.getUri();
					if (uri != null && uri.length() > 0) {
						playingSpec = item.getUri();
					}
				}
			}
			// Only non-empty text is wrapped in the format string, so callers can test the length
			// for 0 to choose their own fallback.
			return playingSpec.length() > 0 ? getString(R.string.listening_to, playingSpec) : playingSpec;
		}

	/**
	 * Checks in order: external storage mounted, playlist present, index valid, item not a live
	 * stream, and telephony present when the type is ringtone. Each failure shows its own toast.
	 * On success, the item, its folder and the type go to SetRingtoneService, whose outcome
	 * arrives through the receiver registered in onStart.
	 */
	private void setAsSound(int position, int type) {
		// External storage must be mounted because the sound cannot be set without it, as the
		// toast below tells the user.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    if (this.playlist != null) {
			    AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			    if (item != null) {
			    	// A live stream has no finite file to install, so it is refused with a message
			    	// naming the sound type.
			    	if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
			    	}
			    	else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    	}
			    	else {
					    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					    setRingtoneIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
					    setRingtoneIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
					    		playlist.getFolder());
					    setRingtoneIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE",
					    		type);
					    startService(setRingtoneIntent);
				    }
			    }
			    else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    }	
		    }
		    else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    }
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the JSON playlist, passing the argument as the maximum
	 * acceptable age in milliseconds; onCreate passes 0 when track info is being restored. The
	 * result is delivered as a broadcast to the receiver registered in onStart.
	 */
	private void loadPlaylist(long howOldInMillisecondsIfTooOldThenReload) {
		Intent playlistIntent = new Intent("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.LOAD",
				null, this, Audio44083_PlaylistManager.class);
		playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
				"Audio44083_playlist.json");
		playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
				howOldInMillisecondsIfTooOldThenReload);
		startService(playlistIntent);
	}
	
	/**
	 * Creates the adapter on the first call; later calls swap the playlist into the existing
	 * adapter instead of replacing it. It then restores the scroll position stored by
	 * saveListPosition and, if restorePending is set, may start playback.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio44083);
			    setListAdapter(adapter);
			}
			else {
			    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			    if (adapter != null) {
			    	adapter.setPlaylist(playlist);
			    }
			}
			// Reads the index and pixel offset written by saveListPosition; with nothing stored,
			// the list goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
			    int index = prefs.getInt("listIndex", 0);
			    int top = prefs.getInt("listTop", 0);
			    ListView view = getListView();
			    view.setSelectionFromTop(index, top);
			}
			if (restorePending && playlist != null && audioService != null) {
			    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			    // Auto-play starts only when the service is idle, or when it is paused on a
			    // different playlist. Example: paused on this same playlist, nothing starts and
			    // the user's pause is kept.
			    if (audioService.isIdle() ||
						audioService.isPaused() && !isCurrentPlaylist) {
				   playTrackAt(0);    									
			    }
			    restorePending = false;    		
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then persists its enum name in the same
	 * preferences file and key that currentRepeatMode reads, so the choice survives restarts. A
	 * null or empty message skips the toast, as the options-menu path uses.
	 */
	private void setRepeatMode(PlaylistChangeListener repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so a currentRepeatMode call right after sees the
				// new value.
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// A single Toast is reused, so quick repeated taps replace its text instead of
				// queuing several toasts.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Caches the view lookup; onStop and playTrackAt clear the cache so the view is looked up
	 * again the next time.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Moves the playlist cursor, then asks the service to play the given index with auto-start
	 * off. Expects the list adapter to be set, since the item is fetched through it. If the
	 * service is not yet bound, the same intent is also used to bind it.
	 */
	final void playTrackAt(int position) {
		if (this.playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(1);
			audioService.setAutoStart(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", position);
			startService(startIntent);
			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested= true;
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException. setAsSound is only called with these three.
	 */
	private String getSoundTypeName(int type) {
		String description = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			description = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			description = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			description = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return description;
	}
	
	/**
	 * Builds an empty playlist shell with the current modes and parks it in the manager's static
	 * slot. The resource ids are then sent so the manager fills the shell from the arrays and
	 * saves it to the JSON file afterwards. The spinner stays up until hideRefreshProgress runs.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio44083_PlaylistManager.class);
		Playlist fullList = new PlaylistExpander(this)
				.setPath("Audio44083/playlist_368543_400249_44083")
				.setExpandPolicy(ExpandPolicy.MANUAL)
				.setShuffleMode(currentShuffleMode())
				.setRepeatMode(currentRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (fullList != null) {
			Audio44083_PlaylistManager.setCurrentPlaylist(fullList);
		    playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
		    		R.array.Audio44083_track_files);
		    playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
		    		R.array.Audio44083_track_titles);
		    playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		    		R.array.Audio44083_track_descriptions);
		    playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		    		R.array.Audio44083_track_types);
			playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
					"Audio44083_playlist.json");
			playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		}
		else {
			// When no playlist could be built, the list is repopulated with the playlist already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			populateList(listView);
		}
	}

	/**
	 * Reads the persisted enum name and defaults to OFF when nothing is stored. valueOf throws on
	 * a name that is not a constant. The playlist, service and OFF fallbacks are used only when no
	 * preferences object is returned.
	 */
	final PlaylistChangeListener currentRepeatMode() {
		PlaylistChangeListener mode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistChangeListener.valueOf(prefs.getString("REPEAT_MODE", PlaylistChangeListener.OFF.name()));
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			}
			else {
				mode = PlaylistChangeListener.OFF;
			}
		}
		return mode;
	}

	final ShuffleMode currentShuffleMode() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getShuffleMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and the pixel offset of its top edge. Example: row 12 scrolled
	 * 30px up under the top is saved as index 12, top -30, which setSelectionFromTop restores
	 * exactly. An empty list saves top 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
	    		editor.putInt("listIndex", listIndex);
	    		editor.putInt("listTop", top);
			    editor.commit();
			}
		}
	}
	
    /**
     * True when the service holds the same playlist as this activity, whether or not audio is
     * sounding; it decides if previous and next go to the service or stay local.
     */
    final boolean isPlaylistPlaying() {
    	return this.audioService != null && this.playlist != null &&
    			this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
	 * phone, which hides and refuses the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The group id picks the action and the item id carries the adapter position set in
	 * onCreateContextMenu. Groups 1 to 4 come from that menu; the other group ids handled here are
	 * not added by it. Any unknown group, or an item id of -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean menuItemProcessed = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// The offset is added back here because onCreateContextMenu stores the raw adapter
			// position. Example: offset 0 and item id 5 give playlist index 5.
			int position = this.listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);					
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String what = getNowPlayingText(audioItem);
							// If the item yields no text, the share falls back to "listening to"
							// plus the screen title.
							if (what.length() == 0) {
								what = getString(R.string.listening_to,
										ActionBarHelper.getScreenTitle(this, screenIndex));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, what);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 17:
				// Stop is sent only when the chosen row is the current track of the playlist the
				// service holds; on any other row the command is ignored.
				boolean playing = false;
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    	audioService.setPlayerType(1);
				    audioService.setAutoStart(false);
				    playing = true;
				}
			    if (playing) {
				    Intent stopIntent = new Intent(audioService.getStopAction(), null,
				    		this, audioService.getClass());
				    startService(stopIntent);
			    }
				break;
			case 16:
				// Reuses the local from the stop case; pause follows the same rule and only acts
				// on the service's current track.
				playing = false;
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    	audioService.setPlayerType(1);
				    audioService.setAutoStart(false);
				    playing = true;
				}
			    if (playing) {
				    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
				    		this, audioService.getClass());
				    startService(pauseIntent);				    	
			    }
			    break;
			case 11:
				// Download with autoplay. Live streams and non-downloadable items are skipped. A
				// bound cache service is called directly; otherwise an intent starts the service
				// with the same request.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && 
							!audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						}
						else {
							Intent cacheIntent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12:
				// Same as the previous case, but with autoplay off.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() &&
							!audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						}
						else {
							Intent cacheIntent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it, the request is dropped.
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 19:
				// Deleting works with or without the binding, by direct call or by intent.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							Intent cacheIntent = new Intent("com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			case 18:
				// Resets a track's stored progress to 0, also rewinding the service when the track
				// is its current one. Without a bound cache service, only the current track can be
				// reset. The adapter refresh redraws progress shown in the rows.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(1);
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						boolean isLive = audioItem.getSource().isLiveStream();
						// The item is stored before showDialog(3) because that dialog's
						// onPrepareDialog reads it to start the matching loader.
						pendingTrackInfo = audioItem;
						showDialog(3);
					}
				}
				break;
			default:
				menuItemProcessed = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			menuItemProcessed = super.onContextItemSelected(item);
		}
        return menuItemProcessed;
    }                                                                                

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    int position = info.position + this.listOffset;
	    if (playlist != null && playlist.isValidIndex(position)) {
		    AudioItem item = playlist.getItem(position);
		    if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		    }
		    else {
	     		menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
		    	}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
            case 0:
            	dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 3:
            	ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
            	dialog = gettingTrackInfoDialog;
            	gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
            	gettingTrackInfoDialog.setIndeterminate(true);
            	gettingTrackInfoDialog.setOnCancelListener(new CancelLoadListener5(this));
                break;                                            
            case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new OnClickResetListener4(this))
						.setOnCancelListener(new OnCancelResetListener4(this));
				dialog = builder.create();
                break;
            default:
            	dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
			    if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
			    	Intent shareIntent = buildShareIntent();
			    	shareActionProvider.setShareIntent(shareIntent);
		    	}
		    }
        }
        else {
        	menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
		// Capturing the refresh item lets showRefreshProgress put the spinner into it; a request
		// stored before the menu existed is replayed here.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (showProgressOnReady) {
                showRefreshProgress();
		    }
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (audioService != null) {
			if (!configChanging && audioService.isPlaying()) {
		    	Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
		    	startService(stopIntent);
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		    trackInfoTask = null;
		}
		pendingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}	
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle item selection
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The position is saved first so the list can return to the same rows when the
			// expanded playlist repopulates it.
			saveListPosition();
			expandPlaylist();
			processed = true;
			break;
            case R.id.share:
            	Intent shareIntent = buildShareIntent();
			    startActivity(shareIntent);
			    processed = true;
			    break;
		    case R.id.stop:
			    if (this.audioService != null) {
				    Intent stopIntent = new Intent(audioService.getStopAction(), null,
				    		this, audioService.getClass());
				    startService(stopIntent);
			    }
			    processed = true;
			    break;
		    case R.id.shuffle_mode_on:
				break;
		    case R.id.shuffle_mode_off:
				break;
		    case R.id.repeat_mode_off:
		    	if (this.playlist != null) {
		    		setRepeatMode(PlaylistChangeListener.OFF, null);
				    processed = true;
				}
				break;
		    case R.id.repeat_mode_single:
		    	if (this.playlist != null) {
		    		setRepeatMode(PlaylistChangeListener.ONE_TRACK, null);
				    processed = true;
				}
				break;
		    case R.id.repeat_mode_all:
		    	if (this.playlist != null) {
		    		setRepeatMode(PlaylistChangeListener.ALL_TRACKS, null);
				    processed = true;
				}
				break;
		    case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			    processed = true;
			    break;
		}
		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if (!processed) {
			processed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return processed;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		if (this.audioService != null) {
			if (audioService.isPlaying()) {
		        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        if (display != null) {
		        	int rotation = display.getRotation();
		        	// an unchanged rotation means the activity is really leaving, so playback stops
		        	if (initialRotation == rotation) {
		                Intent stopIntent = new Intent(audioService.getStopAction(), null,
		                		this, audioService.getClass());
		                startService(stopIntent);
		        	}
		        }
			}
		}
	    saveListPosition();
	    // Cleared here so that only an onRetainNonConfigurationInstance call later in this same
	    // teardown marks it as a configuration change.
	    configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set. Each optional field shows its
			// heading, divider and text together when it is non-empty and hides all three
			// otherwise; an empty title shows a placeholder instead of being hidden.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading1 = trackInfoView.findViewById(R.id.artist_heading);
					View line1 = trackInfoView.findViewById(R.id.artist_line);
					TextView text1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading1 != null) {
							heading1.setVisibility(View.VISIBLE);
						}
						if (line1 != null) {
							line1.setVisibility(View.VISIBLE);
						}
						if (text1 != null) {
							text1.setText(trackInfoArtist);
							text1.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading1 != null) {
							heading1.setVisibility(View.GONE);
						}
						if (line1 != null) {
							line1.setVisibility(View.GONE);
						}
						if (text1 != null) {
							text1.setVisibility(View.GONE);
						}
					}
					View heading2 = trackInfoView.findViewById(R.id.album_heading);
					View line2 = trackInfoView.findViewById(R.id.album_line);
					TextView text2 = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading2 != null) {
							heading2.setVisibility(View.VISIBLE);
						}
						if (line2 != null) {
							line2.setVisibility(View.VISIBLE);
						}
						if (text2 != null) {
							text2.setText(trackInfoAlbum);
							text2.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading2 != null) {
							heading2.setVisibility(View.GONE);
						}
						if (line2 != null) {
							line2.setVisibility(View.GONE);
						}
						if (text2 != null) {
							text2.setVisibility(View.GONE);
						}
					}
					View heading3 = trackInfoView.findViewById(R.id.year_heading);
					View line3 = trackInfoView.findViewById(R.id.year_line);
					TextView text3 = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading3 != null) {
							heading3.setVisibility(View.VISIBLE);
						}
						if (line3 != null) {
							line3.setVisibility(View.VISIBLE);
						}
						if (text3 != null) {
							text3.setText(trackInfoYear);
							text3.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading3 != null) {
							heading3.setVisibility(View.GONE);
						}
						if (line3 != null) {
							line3.setVisibility(View.GONE);
						}
						if (text3 != null) {
							text3.setVisibility(View.GONE);
						}
					}
					View heading4 = trackInfoView.findViewById(R.id.shoutcast_heading);
					View line4 = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView text4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading4 != null) {
							heading4.setVisibility(View.VISIBLE);
						}
						if (line4 != null) {
							line4.setVisibility(View.VISIBLE);
						}
						if (text4 != null) {
							text4.setText(trackInfoShoutcast);
							text4.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading4 != null) {
							heading4.setVisibility(View.GONE);
						}
						if (line4 != null) {
							line4.setVisibility(View.GONE);
						}
						if (text4 != null) {
							text4.setVisibility(View.GONE);
						}
					}
					View heading5 = trackInfoView.findViewById(R.id.description_heading);
					View line5 = trackInfoView.findViewById(R.id.description_line);
					TextView text5 = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading5 != null) {
							heading5.setVisibility(View.VISIBLE);
						}
						if (line5 != null) {
							line5.setVisibility(View.VISIBLE);
						}
						if (text5 != null) {
							text5.setText(trackInfoDescription);
							text5.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs after the scroll view has laid out the new
								// description text.
								scrollView.post(new ScrollRunnable5(this, scrollView));
							}
						}
					} else {
						if (heading5 != null) {
							heading5.setVisibility(View.GONE);
						}
						if (line5 != null) {
							line5.setVisibility(View.GONE);
						}
						if (text5 != null) {
							text5.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem trackItem = pendingTrackInfo;
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					pendingTrackInfo = trackItem;
					MetadataCallback3 callback = new MetadataCallback3(this, trackItem);
					RemoteLoader remoteLoader = new RemoteLoader(callback);
					trackInfoTask = remoteLoader;
					remoteLoader.execute(new String[] { trackItem.getUri() });
				} else {
					pendingTrackInfo = trackItem;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, trackItem);
					// Bundled assets are opened relative to the playlist folder. Example: folder
					// "F" and URI "a.mp3" give the asset path "F/a.mp3"; a null or empty folder
					// uses the URI as is.
					if (trackItem.isAsset()) {
						AssetLoader assetLoader = new AssetLoader(callback);
						trackInfoTask = assetLoader;
						try {
							String assetFile = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Audio44083/playlist_368543_400249_44083";
							if (folder != null && !"".equals(folder)) {
								assetFile = folder + "/" + assetFile;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(assetFile);
							assetLoader.execute(new AssetFileDescriptor[] { assetFd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfo = null;
							if (handler != null) {
								handler.post(new PlaylistTrackRunnable4(this, trackItem));
							}
						}
					} else {
						StreamLoader streamLoader = new StreamLoader(callback);
						trackInfoTask = streamLoader;
						streamLoader.execute(new String[] { trackItem.getUri() });
					}
				}
			} else {
				// Without a pending item there is nothing to load, so an error runnable is posted
				// instead of running inside dialog preparation.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				PlaylistChangeListener repeatMode = currentRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem repeatModeItem = repeatSubMenu.findItem(itemId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio44083_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView(); 
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackInfo != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfo);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenIndex);
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested= true;
			Intent playerIntent = new Intent("com.dalridex.tonosparawhatsapp.soundboard.action.START", null, this,
					SoundboardService.class);
			playerIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1);
			bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	    // Bound on every start with no guard, matching the unconditional unbind in onStop.
	    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    // Each receiver is created and registered only while its field is null; onStop clears the
	    // field, so a start after a stop registers it again.
	    if (audioServiceReceiver == null) {
	    	IntentFilter audioServiceFilter =
	    			new IntentFilter("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED");
	    	audioServiceFilter.addAction("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	audioServiceFilter.addAction("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED");
	    	audioServiceFilter.addAction("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED");
	    	audioServiceFilter.addAction("com.dalridex.tonosparawhatsapp.broadcast.ERROR");
	    	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio44083$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, audioServiceFilter);
	        }
	    }
	    if (setRingtoneReceiver == null) {
	    	IntentFilter setRingtoneFilter =
	    			new IntentFilter("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET");
	    	setRingtoneFilter.addAction("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR");
	    	setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Audio44083$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, setRingtoneFilter);
	        }
	    }
	    if (playlistManagerReceiver == null) {
	    	IntentFilter playlistFilter = new IntentFilter(
	    			"com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	playlistFilter.addAction(
	    			"com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	playlistFilter.addAction(
	    			"com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	playlistFilter.addAction(
	    			"com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	playlistFilter.addAction("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.ERROR");
	    	playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Audio44083$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, playlistFilter);
	        }
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable
				&& !Audio44083_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
	    // Both binding flags are reset together so the next onStart binds again.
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
	    if (playlistManagerReceiver != null) {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }
	    trackTitleView = null;
	    seekBar = null;
	    hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		if (this.audioService != null) {
			if (!configChanging && audioService.isPlaying()) {
		    	Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    	startService(stopIntent);
			}
		}
	}

	/**
	 * Text priority: the service's now-playing text, skipping the no_track placeholder, plus the
	 * current item's shareable URI; otherwise the local current item's text. If both give nothing,
	 * "listening to" plus the screen title is used. Example: a prepared service reporting no_track
	 * with no shareable URI falls through to the screen title.
	 */
	private Intent buildShareIntent() {
    	Intent shareIntent = null;
    	String what = "";
		if (audioService != null && audioService.isPrepared()) {
		    String nowPlayingText = audioService.getNowPlayingText();
		    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
		    		!nowPlayingText.equals(getString(R.string.no_track))) {
		        what = getString(R.string.listening_to, nowPlayingText);
		    }
		    AudioItem item = audioService.getCurrentItem();
		    if (item != null && item.hasShareableUri()) {
		    	if (what.length() > 0) {
		    		what += " ";
		    	}
		    	what += item.getUri();
		    }
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			what = getNowPlayingText(playlist.getCurrentItem());
		}
		if (what.length() == 0) {
			what = getString(R.string.listening_to, ActionBarHelper.getScreenTitle(this, screenIndex));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, what);
		return shareIntent;
	}

	/**
	 * If the refresh item exists, the spinner is shown now and the pending flag is cleared;
	 * otherwise the flag is set so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnReady = false;
	    } else {
            showProgressOnReady = true;
        }
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
		}
        showProgressOnReady = false;
	}

	/**
	 * The playlist is put into the manager's static slot before the service starts, since the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.SAVE",
				null, this, Audio44083_PlaylistManager.class);
		playlistIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
				"Audio44083_playlist.json");
		Audio44083_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Needs the bound cache service; returns false for a null or empty URI, and otherwise checks
	 * whether a file exists at the cache path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// hands a freshly loaded playlist to the service, keeping the track it is currently on
	void onPlaylistLoaded(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service holds this activity's own playlist, the index mapping is
				// skipped. When it holds an unrelated playlist, the method returns without
				// touching the service.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only if it still points at the item being
					// played. Otherwise the item is looked up in the loaded list, first as an
					// object and then by URI. Example: the item moved from index 4 to 7 in the
					// loaded list, so indexOf gives 7.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied onto the loaded playlist before it
				// replaces the old one, so the service keeps its play or pause status.
				loadedPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.setPlayerType(1);
		}
	}

	/**
	 * Caches the view lookup; a null view leaves the call without effect.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Starts the first track through playTrackAt, so the list adapter must already be set.
	 */
	void playFirstTrack() {
		playTrackAt(0);
	}
}
