/*
 * Presents a list of audio tracks and drives their playback through a bound player service, while
 * a second bound cache service handles downloads and stored playback progress. The playlist is
 * either built straight from resource arrays or, when those arrays describe an expandable archive,
 * loaded, expanded and saved by a playlist manager service that takes its input through a static
 * handoff and answers with broadcasts. onStart binds both services and registers three broadcast
 * receivers, and onStop undoes each of these, so service calls here are guarded by null checks.
 * Long-pressing a row offers setting the track as ringtone, notification or alarm sound through a
 * separate service, or sharing it as plain text. Track details are fetched in the background
 * behind a progress dialog and shown in a second dialog whose fields survive configuration changes
 * through the saved instance state. Playback is stopped when the user leaves the screen, but not
 * across a rotation.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio44073 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean debug = true;

    /**
     * Stays -1 until onCreate resolves it through ActionBarHelper.getScreenIndex; a value set
     * before onCreate is kept as is. It picks the action bar navigation entry and supplies the
     * screen title used as fallback share text.
     */
    int screenIndex = -1;

    /**
     * Overwritten in every onStart from PodcastPreferences, so STREAM only holds between
     * construction and the first onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * One toast is created lazily and reused by setRepeatMode, so quick repeated taps on the
     * repeat indicator replace the text of a single toast instead of queueing several.
     */
    private Toast toast = null;

    /**
     * Playlist shown in the list and handed to the player service; it stays null until onCreate
     * builds it or a load finishes, which is why nearly every handler checks it first.
     */
    Playlist playlist;

    /**
     * Player service connection; bound from onStart and from playTrack, and unbound in onStop only
     * when serviceBound is true.
     */
    private ServiceConnection playerConnection = new PlayerConnection(this);

    /**
     * Together with bindRequested it keeps onStart and playTrack from binding the player service
     * twice; onStop clears it after unbinding.
     */
    boolean serviceBound = false;

    /**
     * Set just before bindService so a second request made before the connection arrives does not
     * bind again. onStop resets it only inside the serviceBound branch.
     */
    private boolean bindRequested = false;

    /**
     * Player service reached through playerConnection; null until the connection supplies it and
     * set back to null in onDestroy.
     */
    AudioService audioService;

    /**
     * Cache service connection; bound in every onStart and unbound in every onStop, so the two
     * calls stay paired.
     */
    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * When this is null, the download and delete context actions fall back to starting
     * AudioCacheService with an explicit intent; cancel download and progress reset do nothing
     * without it.
     */
    AudioCacheService cacheService;

    /**
     * The three receivers are created and registered in onStart only when null, and unregistered
     * and nulled in onStop, so a null field means the receiver is not registered.
     */
    private Audio44073$AudioServiceReceiver audioServiceReceiver;

    private Audio44073$SetRingtoneReceiver setRingtoneReceiver;

    private Audio44073$PlaylistManagerReceiver playlistManagerReceiver;

    private ImageView backgroundImage;

    /**
     * These four flags decide which context menu entries onCreateContextMenu adds, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneAllowed = true;

    private boolean notificationAllowed = true;

    private boolean alarmAllowed = true;

    private boolean shareAllowed = true;

    /**
     * When true the share action is wired to a ShareActionProvider; when false the share item is
     * removed from the options menu.
     */
    private boolean shareMenuEnabled = true;

    private static ActionBarThemer themeHelper = new ActionBarThemer();

    /**
     * Added to adapter positions to turn them into playlist indexes. Context menu items carry the
     * raw position as their item id, so onContextItemSelected adds the offset again.
     */
    private int listOffset;

    private ListenerWrapper blinkHandler = new ListenerWrapper(new PlaylistListener(this));

    /**
     * When true, restoreListState may start track 0 once the player service is known, then clears
     * it; onCreate resets it to false.
     */
    boolean needsInitialSync;

    /**
     * Decides whether the options menu keeps the Refresh item; set when the playlist is expandable
     * and carried across recreation in the instance state.
     */
    private boolean needRefreshAction;

    /**
     * True when the track resource arrays describe an archive; it switches on the manager-driven
     * load in onCreate, re-expand or reload in onRestart, and save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * List scroll state parked between onRestoreInstanceState and onResume, where it is applied to
     * the ListView and dropped.
     */
    private Parcelable listState;

    private View trackInfoView; // For track info dialog

    AudioItem pendingItem; // Item whose track info is being fetched

    MediaLoadTask loadTask; // Track info loading task, kept so it can be canceled

    /**
     * While true, onPrepareDialog fills the info dialog from the saved trackInfo fields and
     * onSaveInstanceState records the dialog's scroll offset.
     */
    boolean showingTrackInfo;

    String trackInfoTitle; // Saved track info title for config changes (runtime)

    String trackInfoAlbum; // Saved track info album for config changes (runtime)

    String trackInfoArtist; // Saved track info artist for config changes (runtime)

    String trackInfoYear; // Saved track info year for config changes (runtime)

    String trackInfoShoutcast; // Saved track info shoutcast for config changes (runtime)

    String trackInfoDescription; // Saved track info description for config changes (runtime)

    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState, read back in
     * onCreate with 0 as default, and reapplied by a ScrollPositionTask posted to the scroll view.
     */
    int trackInfoScrollY;

    boolean showTimeOnBlink = false;

    /**
     * Non-null only while the options menu contains the Refresh item; showRefreshProgress and
     * hideRefreshProgress swap its action view for the spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
     * replays it and the flag is also kept across recreation.
     */
    private boolean progressWhenReady;

    /**
     * Set in onRetainNonConfigurationInstance and cleared at the end of onPause; while true,
     * onDestroy and onUserLeaveHint leave playback running.
     */
    private boolean configChanging;

    Runnable updateRunnable = new ScrollRunnable(this);

    /**
     * Last status line shown; kept even when the title view is missing so onSaveInstanceState can
     * store it and onCreate can show it again.
     */
    private String statusText;

    /**
     * Cached lookup of the title TextView; playTrack and onStop set it to null so the next
     * showStatus finds the view again.
     */
    private TextView titleView;

    SeekBar seekBar;

    /**
     * Looked up lazily by showCurrentTime on first use.
     */
    TextView currentTimeView;

    AudioCacheStore cacheStore;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * A Handler built with no Looper argument attaches to the thread that constructs the activity,
     * the main thread, so tasks posted from onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    boolean cacheServiceBound;

    /**
     * Display rotation read in onCreate; onPause compares it with the current rotation to tell a
     * rotation from leaving the screen. It stays -1 if no display is returned.
     */
    private int startRotation = -1;

    /**
     * Thin wrapper so time text is formatted in one place by TimeFormatter.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service maps that URI to; before binding this always reports false.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Hands a playlist that finished loading to the player service. If the service is already
     * playing a different playlist than the one shown here and that playlist is not the same list
     * as the loaded one, nothing changes. Otherwise the service's current track is carried into
     * the loaded copy, its playback state is copied over, and the loaded playlist becomes the
     * service's with player type 1. With no service or a null argument the call does nothing.
     */
    void applyLoadedPlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When the service's playlist is the shown playlist, index carrying is skipped but
                // the playback state below is still copied.
                if (!current.isSameAs(playlist)) {
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    // Carry the service's current track over to the loaded playlist
                    int index = current.getCurrentIndex();
                    // The service's index is kept only if it points at the item the service is
                    // actually playing. Example: index 3 but the service plays a different item,
                    // so the item is searched for in the loaded playlist instead.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Search by item first, then by URI, so a reloaded copy whose item
                            // objects differ still finds the track by its address.
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOfUri(item.getUri());
                            }
                        } else {
                            // No playing item leaves index at -1, which isValidIndex rejects, so
                            // the loaded playlist keeps its own current index.
                            index = -1;
                        }
                    }
                    // Guards against -1 or an index past the end of the loaded playlist.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // Copying the state keeps the list's playing or paused indicator in step with what
                // the service is doing.
                loaded.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(loaded);
            audioService.setPlayerType(1);
        }
    }

    /**
     * Returns false only when the telephony manager reports PHONE_TYPE_NONE; a missing manager or
     * any other phone type counts as having phone service.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                // There is definitely no phone service on the device. We can't
                // be sure about the case of a GSM or CDMA
                // device running in airplane mode.
                result = false;
            }
        }
        return result;
    }

    /**
     * Maps the three RingtoneManager types used in this screen to their display label; any other
     * value throws IllegalArgumentException, so callers pass only those three constants.
     */
    private String soundTypeLabel(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Builds the share text for one item. With a title, non-empty artist, album and year are added
     * in brackets and, for a shareable item, the URI follows. Example: title "Song", artist "A",
     * no album, year "1999" gives "Song (A, 1999)" wrapped in the listening_to string. Without a
     * title the URI alone is used with no details. A null item, or one with neither title nor URI,
     * yields "" so callers can substitute the screen title.
     */
    private String describeNowPlaying(AudioItem item) {
        String value = "";

        if (item != null) {
            value = item.getTitle();
            if (value == null || value.length() <= 0) {
                // Fall back to the item URI
                value = item.getUri();
                if (value == null || value.length() <= 0) {
                    value = "";
                } else {
                    value = item.getUri();
                }
            } else {
                boolean haveArtist = false;
                boolean haveAlbum = false;
                boolean haveYear = false;

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                // Commas go only between parts that are present, so artist and year with no album
                // give "A, 1999" and not "A, , 1999".
                if (haveArtist || haveAlbum || haveYear) {
                    value += " (";
                    if (haveArtist) {
                        value += artist;
                        if (haveAlbum) {
                            value += ", " + album;
                        }
                        if (haveYear) {
                            value += ", " + year;
                        }
                    } else if (haveAlbum) {
                        value += album;
                        if (haveYear) {
                            value += ", " + year;
                        }
                    } else if (haveYear) {
                        value += year;
                    }
                    value += ")";
                }
                // The URI is appended only in the titled branch; in the untitled branch it already
                // is the whole text.
                if (item.hasShareableUri()) {
                    // Append the item's URI
                    if (value.length() > 0) {
                        value += " ";
                    }
                    value += item.getUri();
                }
            }
        }
        // Empty text is returned unwrapped so callers can test for length 0 and fall back.
        return value.length() > 0 ? getString(R.string.listening_to, value) : value;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and, for ringtones, that the device has phone service; each
     * failure shows a long toast. On success the work goes to SetRingtoneService through
     * startService, and its result comes back as a RINGTONE_SET or ERROR broadcast to the receiver
     * registered in onStart.
     */
    private void setAsSound(int selectedItemIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(selectedItemIndex)) {
                    item = playlist.getItem(selectedItemIndex);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // Unable to set streaming item as a ringtone, notification, or alarm
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        soundTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Unable to set ringtone on a device with no phone service enabled
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the RingtoneManager type travel as
                        // extras so the service can locate the file without access to this
                        // activity.
                        Intent serviceIntent = new Intent(this,
                                com.dalridex.tonosparawhatsapp.SetRingtoneService.class);
                        serviceIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the soundboard menu first and the default menu after it, so items from both are
     * present before the share and refresh items are kept or removed. The share intent is built
     * once here, so its text reflects the state at the moment the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item
                        .getActionProvider();
                if (provider != null) {
                    // Gives the share provider its own history file, used to rank recently chosen
                    // share targets.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Add the default options menu
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Save references to the Refresh menu items so they
            // can be animated as needed
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that refreshMenuItem is
            // available.
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            // Get rid of the Refresh menu item
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses share text in priority order: the service's now playing text, unless it is the
     * no_track placeholder, plus a shareable URI; otherwise a description of the playlist's
     * current item; otherwise the screen title. Example: a prepared service showing "Song" for an
     * item with a shareable URI yields the listening_to text followed by a space and the URI.
     */
    private Intent buildShareIntent() {
        String value = "";
        if (audioService != null && audioService.isPrepared()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0
                    && !audioTitle.equals(getString(R.string.no_track))) {
                value = getString(R.string.listening_to, audioTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                // Append the item's URI
                if (value.length() > 0) {
                    value += " ";
                }
                value += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            value = describeNowPlaying(item);
        }
        // Whatever path produced no text, the screen title keeps the share text from being empty.
        if (value.length() == 0) {
            value = getString(R.string.listening_to,
                    ActionBarHelper.getScreenTitle(this, screenIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, value);
        return shareIntent;
    }

    /**
     * A handled item returns true at once; anything left with result false is offered to
     * ActionBarHelper and then to the superclass, and false is returned only if neither takes it.
     * The shuffle items and repeat items without a playlist therefore fall through to those
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                result = false;
                break;
            case R.id.shuffle_mode_off:
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(PlaylistChangeListener.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(PlaylistChangeListener.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(PlaylistChangeListener.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            // Stop streaming station playback or download from the Options Menu
            case R.id.stop:
                if (audioService != null) {
                    // The stop request is an intent sent to the service's own class, so it reaches
                    // the running service through onStartCommand rather than through the binding.
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            // The list position is saved before expanding so restoreListState can return to it
            // when the rebuilt playlist arrives.
            case R.id.refresh:
                // Save current state of the playlist view to restore after refreshing
                saveListPosition();

                expandPlaylist();
                break;
            default:
                result = false;
                break;
        }
        if (result) {
            return true;
        } else {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                return true;
            } else {
                if (super.onOptionsItemSelected(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The group id encodes the action, 1 to 4 for ringtone, notification, alarm and share, and the
     * item id carries the raw list position, which onContextItemSelected turns back into a
     * playlist index. The ringtone entry also needs phone service, so devices without telephony do
     * not see it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: with listOffset 0, a long press on row 2 targets playlist index 2.
        int selectedItemIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(selectedItemIndex)) {
            // Add menu items depending upon the type of item
            AudioItem item = playlist.getItem(selectedItemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                // User is allowed to set audio as a ringtone and the device
                // has phone service
                menu
                        .add(1, info.position, Menu.NONE,
                                R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu
                        .add(2, info.position, Menu.NONE,
                                R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The group id chooses the action and the item id holds the list position, converted to a
     * playlist index by adding listOffset. Each branch rechecks its own preconditions, so a stale
     * menu cannot act on a missing playlist, a disallowed type or a track owned by another
     * playlist. Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Handle item selection
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            int selectedItemIndex = listOffset + index;
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (ringtoneAllowed) {
                        setAsSound(selectedItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification sound
                    if (notificationAllowed) {
                        setAsSound(selectedItemIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm sound
                    if (alarmAllowed) {
                        setAsSound(selectedItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share
                    if (shareAllowed) {
                        // The intent stays null when the playlist or item is missing, and the
                        // check after the branch then skips startActivity.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist
                                    .getItem(selectedItemIndex);
                            if (audioItem != null) {
                                // Set the share intent to "Now playing"
                                String value = describeNowPlaying(audioItem);
                                // Same screen-title fallback as buildShareIntent, so the shared
                                // text is never empty.
                                if (value.length() == 0) {
                                    value = getString(R.string.listening_to,
                                            ActionBarHelper.getScreenTitle(this, screenIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent
                                        .putExtra(Intent.EXTRA_TEXT, value);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 14:
                    // Playback
                    playTrack(selectedItemIndex);
                    break;
                case 15:
                    playTrack(selectedItemIndex);
                    break;
                case 19:
                    // Delete downloaded file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(selectedItemIndex);
                        if (selectedItem != null) {
                            // The bound service is called directly; without it a DELETE intent
                            // carrying the URI starts the cache service, which deletes the file
                            // itself.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selectedItem
                                        .getUri());
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra(
                                        "com.dalridex.tonosparawhatsapp.extra.FROM_URI", selectedItem
                                                .getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(selectedItemIndex);
                        // Only downloadable, non-live items are fetched; live streams have no
                        // fixed file to store.
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // The last argument requests playback after download, matching the
                                // AUTOPLAY extra set to true in the intent fallback.
                                cacheService.startDownload(selectedItem.getUri(),
                                        false, true);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent
                                        .putExtra(
                                                "com.dalridex.tonosparawhatsapp.extra.FROM_URI",
                                                selectedItem.getUri());
                                serviceIntent
                                        .putExtra(
                                                "com.dalridex.tonosparawhatsapp.extra.AUTOPLAY",
                                                true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    // Download without playing
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(selectedItemIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // Same as the download-and-play case, with autoplay false in both
                                // the direct call and the intent.
                                cacheService.startDownload(selectedItem.getUri(),
                                        false, false);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent
                                        .putExtra(
                                                "com.dalridex.tonosparawhatsapp.extra.FROM_URI",
                                                selectedItem.getUri());
                                serviceIntent
                                        .putExtra(
                                                "com.dalridex.tonosparawhatsapp.extra.AUTOPLAY",
                                                false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist
                                .getItem(selectedItemIndex);
                        if (selectedItem != null) {
                            cacheService
                                    .cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(selectedItemIndex);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // The item is parked in pendingItem because onPrepareDialog for dialog
                            // 3 reads it to start the background load.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedItemIndex)) {
                        audioService.setPlayerType(1);
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedItemIndex)) {
                        audioService.setPlayerType(1);
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Reset progress
                    if (audioService != null && playlist != null) {
                        boolean canceled = false;
                        // The track playing from this list is also rewound to 0 before its stored
                        // progress is cleared; for other tracks only the stored progress in the
                        // cache service is reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedItemIndex)) {
                            // Also rewind the playing item
                            audioService.setPlayerType(1);
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                        playlist.getItemUri(selectedItemIndex), 0);
                            }
                            canceled = true;
                        } else if (cacheService != null) {
                            if (playlist != null) {
                                cacheService.setProgress(
                                        playlist
                                                .getItemUri(selectedItemIndex),
                                        0);
                                canceled = true;
                            }
                        }
                        // The adapter is refreshed only if some progress was actually reset, so
                        // the row redraws with its cleared progress.
                        if (canceled) {
                            // Refresh the list to show the change
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Restores saved dialog and status state first, because the choice of playlist load age below
     * depends on whether track info is being restored. It then either asks the playlist manager to
     * load a stored playlist, builds the playlist directly from resource arrays, or, when the
     * manager is already loading, only sets up the Refresh item and spinner. Services and
     * receivers are not touched here; onStart binds and registers them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        if (screenIndex == -1) {
            screenIndex = ActionBarHelper.getScreenIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.isHomeAsUp(this, "classic"));
            ActionBarHelper.setupListNavigation(this, actionBar, screenIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio44073_background_image);
        }

        boolean haveSavedTrack = false;
        if (savedInstanceState != null) {
            // Check for saved track info view
            haveSavedTrack = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                haveSavedTrack = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showStatus(statusText);
            }
            progressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        needsInitialSync = false;
        boolean playlistLoadPending = false;
        // Skipping the load while the manager is already busy avoids starting a second load on top
        // of one still running, for example after a rotation.
        if (!Audio44073_PlaylistManager.isLoading(this)) {
            // Start an intent to load a saved playlist (if available)
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio44073_track_types,
                    R.array.Audio44073_track_files);
            // The Refresh item is enabled only for expandable playlists, since only those can be
            // rebuilt by the manager.
            if (playlistExpandable) {
                // There is a track archive, so enable the refresh menu item
                // so the user can force a reload of the playlist
                needRefreshAction = true;

                // Load a stored playlist, limited to 24 hours of age
                // unless track info is being restored
                loadPlaylist(showingTrackInfo || haveSavedTrack ? 0
                        : 24 * 3600 * 1000);
            } else {
                // Non-expandable playlists come straight from the resource arrays and are attached
                // to the list at once; nothing waits on the manager.
                playlist = new PlaylistExpander(this)
                        .setPath("Audio44073/playlist_368543_400249_44073")
                        .setTracks(
                                this,
                                R.array.Audio44073_track_files,
                                R.array.Audio44073_track_titles,
                                R.array.Audio44073_track_descriptions,
                                R.array.Audio44073_track_types)
                        .setExpandPolicy(ExpandPolicy.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                restoreListState(listView);
            }
        } else {
            // A fresh start recomputes the flags, while a recreated activity keeps the values
            // already restored from the bundle.
            if (savedInstanceState == null) {
                // Check whether the default playlist is expandable
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio44073_track_types,
                        R.array.Audio44073_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown only when the manager is expanding, not when it is merely
            // loading.
            if (Audio44073_PlaylistManager.isExpanding(this)) {
                // The playlist manager is busy, so set up to show a "busy" indicator
                playlistLoadPending = true;
            }
        }
        if (playlistLoadPending) {
            showRefreshProgress();
        }
        // Let the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        AnalyticsHelper.start(this);
        // Remember the rotation so onPause can tell a rotation apart from
        // leaving the activity
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            startRotation = display.getRotation();
        }
    }

    /**
     * Makes the index current in the shown playlist, then, if the item exists and the service is
     * bound, gives the playlist to the service and sends a play intent carrying the track index.
     * Without a bound service only the current index changes. If the player connection is not yet
     * bound, the same intent is used to bind it.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Start playback through the playlist
        AudioItem currentTrack = (AudioItem) getListAdapter()
                .getItem(index);
        if (currentTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(1);
            audioService.setAutoStart(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra(
                    "com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Dropping the cached view makes the next showStatus look the title view up again.
            titleView = null; // Force the Now Playing screen to refresh
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass so its work happens while the activity is still
        // active.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Managed dialogs are created once per id and then reused, with onPrepareDialog run before
     * each showing. Id 0 is the about dialog, 3 an indeterminate progress dialog shown while track
     * info loads and cancellable through CancelLoadListener, and 2 the track info dialog built
     * around an inflated layout kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        int titleId = 0;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 3:
                titleId = R.string.getting_track_info;
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(titleId));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(
                        this));
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its fields and scroll view.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                // The fields are filled in by onPrepareDialog
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new OkDialogListener(this))
                        .setOnCancelListener(
                                new CancelDialogListener(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For id 3 it starts the background load for pendingItem: a RemoteLoader for live streams, an
     * AssetLoader on a file descriptor for packaged assets, or a StreamLoader for anything else,
     * each stored in loadTask so it can be cancelled. For id 2 it fills the info dialog from the
     * saved trackInfo fields, hiding each section whose value is null or empty.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id != 2) {
            if (id == 3) {
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // Fetch track info for a live stream in the background.
                        // Save the item so track info can be re-displayed
                        // in case of a configuration change
                        pendingItem = item;
                        PlayCallback callback = new PlayCallback(this, item);
                        RemoteLoader loader = new RemoteLoader(callback);
                        // Save the task so it can be canceled
                        loadTask = loader;
                        loader.execute(item.getUri());
                    } else {
                        // Save the item so track info can be re-displayed
                        // in case of a configuration change
                        pendingItem = item;
                        TrackInfoHandler trackInfoHandler = new TrackInfoHandler(this,
                                item);
                        // Example: folder "F" and item URI "a.mp3" open asset "F/a.mp3"; a null or
                        // empty folder opens the URI as given.
                        if (item.isAsset()) {
                            // Use an asset loader background task
                            AssetLoader assetLoader = new AssetLoader(trackInfoHandler);
                            // Save the task so it can be canceled
                            loadTask = assetLoader;
                            try {
                                String filename = item.getUri();
                                String basePath = playlist != null ? playlist.getFolder()
                                        : "Audio44073/playlist_368543_400249_44073";
                                if (basePath != null && !"".equals(basePath)) {
                                    filename = basePath + "/" + filename;
                                }
                                assetLoader
                                        .execute(getAssets().openFd(filename));

                            } catch (IOException ioe) {
                                // On a failed open the task and item are cleared so nothing waits
                                // on them, and a fallback task is posted to the UI thread.
                                ioe.printStackTrace();
                                loadTask = null;
                                pendingItem = null;
                                // Report the failure on the UI thread
                                if (handler != null) {
                                    handler
                                            .post(new TrackInfoFallbackTask(
                                                    this, item));
                                }
                            }
                        } else {
                            StreamLoader fileLoader = new StreamLoader(trackInfoHandler);
                            // Save the task so it can be canceled
                            loadTask = fileLoader;
                            fileLoader.execute(item.getUri());
                        }
                    }
                } else {
                    // No item to describe, so report the error
                    if (handler != null) {
                        // Without an item there is nothing to load, so an error task is posted
                        // instead.
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
            }
        } else {
            // Fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
            // whatever text it showed last.
            if (showingTrackInfo && trackInfoView != null) {
                // Update required fields with saved data (if available)
                TextView text = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (text != null) {
                    // An empty title shows the track_has_no_title text, while the other sections
                    // are hidden entirely when empty.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                // Heading, divider line and text of each section become visible or GONE together,
                // so an empty artist leaves no blank row; the album, year, shoutcast and
                // description blocks below follow the same pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is restored by a posted task so it runs after layout, when
                        // the description text has its final height.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Example: listOffset 0 and a tap on row 4 plays playlist index 4; a negative index is
     * ignored, though the superclass is still notified.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the player buttons. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist. Prev and Next go through the service when this playlist is
     * the one playing, otherwise they only move the selection and redraw the list. The repeat
     * indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a short message at
     * each step.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(1);
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    playIntent.putExtra(
                            "com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra(
                            "com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE",
                            1);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Only a playlist the service is already playing is stepped through the service;
                // moving another list that way would change the wrong playback.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    // The playlist is not the one playing, so just move the
                    // selection and refresh the list
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist
                            .moveToNext(AdvancePolicy.MANUAL);
                    // The playlist is not the one playing, so just move the
                    // selection and refresh the list
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    String value = getString(R.string.audio_shuffle_is_on);
                } else {
                    String value = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                String value;
                PlaylistChangeListener repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        value = getString(R.string.repeating_current_song);
                        repeatMode = PlaylistChangeListener.ONE_TRACK;
                        break;
                    case ONE_TRACK:
                        // Repeat was on for a single song, so toggle to repeat for all songs
                        value = getString(R.string.repeating_all_songs);
                        repeatMode = PlaylistChangeListener.ALL_TRACKS;
                        break;
                    case ALL_TRACKS:
                        // Repeat was on for all songs, so toggle to repeat off
                        value = getString(R.string.repeat_is_off);
                        repeatMode = PlaylistChangeListener.OFF;
                        break;
                    default:
                        repeatMode = null;
                        value = null;
                        break;
                }
                if (repeatMode != null) {
                    setRepeatMode(repeatMode, value);
                }
            }
        }
    }

    /**
     * The text is saved before looking up the view, so it survives in the instance state even when
     * the view is not present.
     */
    void showStatus(String value) {
        statusText = value;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(value);
        }
    }

    /**
     * Looks the view up lazily and ignores the call when the layout has no time view.
     */
    void showCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * True only when both the service and the playlist exist and the service is playing this same
     * playlist.
     */
    final boolean isPlaylistActive() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Applies a repeat mode to the service and the shown playlist, stores its enum name under
     * REPEAT_MODE in the shared preferences that getRepeatMode reads, and shows the message in the
     * reused toast. repeatMode must be non-null since name() is called on it. A null message, as
     * the options menu passes, or an empty one shows no toast.
     */
    private void setRepeatMode(PlaylistChangeListener repeatMode,
                               String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.dalridex.tonosparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null) {
            if (message.length() > 0) {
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
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Runs only for a configuration change, so the flag lets onDestroy tell a rotation from a
        // real finish; onPause clears it again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Builds a base playlist from the archive path with the current shuffle and repeat modes,
     * hands it to the playlist manager through its static setter, then starts the manager with the
     * resource ids of the track arrays, the file name to save to and a request to save after
     * expanding. The spinner runs until the manager's broadcast arrives. If the builder returns
     * null, a toast is shown and the list is reattached.
     */
    final void expandPlaylist() {
        // Ask the playlist manager service to expand the archive playlist
        Intent expanderIntent = new Intent(
                "com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio44073_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist tmpList = expander
                .setPath("Audio44073/playlist_368543_400249_44073")
                .setExpandPolicy(ExpandPolicy.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (tmpList != null) {
            // Hand the base playlist to the playlist manager
            Audio44073_PlaylistManager.setCurrentPlaylist(tmpList);
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio44073_track_files);
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio44073_track_titles);
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio44073_track_descriptions);
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio44073_track_types);
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
                            "Audio44073_playlist.json");
            expanderIntent
                    .putExtra(
                            "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(expanderIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            restoreListState(getListView());
        }
    }

    /**
     * Asks the manager to write the shown playlist to the same file name used for loading and
     * expanding; the playlist is handed over statically before the intent is started.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.SAVE",
                null, this, Audio44073_PlaylistManager.class);
        saveIntent
                .putExtra(
                        "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
                        "Audio44073_playlist.json");
        Audio44073_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Asks the manager to read the saved playlist file, passing the age limit in milliseconds; the
     * result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the receiver
     * registered in onStart.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent(
                "com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.LOAD",
                null, this, Audio44073_PlaylistManager.class);
        loadIntent
                .putExtra(
                        "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME",
                        "Audio44073_playlist.json");
        loadIntent
                .putExtra(
                        "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the spinner if the Refresh item exists; otherwise it records the request so
     * onCreateOptionsMenu shows it once the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner deferred before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Stops playback unless this destruction belongs to a configuration change, cancels a running
     * track info load and drops the service reference and background drawables. The helper and
     * superclass run first, before the playback check.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (audioService != null && !configChanging && audioService.isPlaying()) {
            // Stop playback
            startService(new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass()));
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Stops playback when the display rotation still matches the one recorded in onCreate, so
     * leaving the screen stops the sound while a rotation does not. Example: created at ROTATION_0
     * and paused at ROTATION_0 stops; paused after turning to ROTATION_90 keeps playing. The list
     * position is saved on every pause.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        if (audioService != null && audioService.isPlaying()) {
            // Stop playback when leaving without a rotation change
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                int currentRotation = display.getRotation();
                if (startRotation == currentRotation) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
        }
        saveListPosition();
        // Cleared here so a later real exit is not mistaken for a configuration change.
        configChanging = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only parked here; onResume applies it once the list is ready.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are managed by the playlist manager, so other playlists need
        // nothing on restart.
        if (playlistExpandable) {
            // Resume whatever the playlist manager was last doing
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio44073_PlaylistManager.getSavedStatus(this);
            // The manager's last status decides the action: after an expansion the archive is
            // expanded again, after a save the saved file is loaded with a 24 hour limit, 24 × 60
            // × 60 × 1000 = 86,400,000 ms.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Try loading the most recently saved version of the playlist
                // Use  a 24 hour max age (24h * 60m * 60s * 1000ms)
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Attaches the playlist to the list, creating the adapter the first time and swapping the
     * playlist into it afterwards. It then restores the first visible row and its top offset saved
     * by saveListPosition, 0 and 0 when none were stored. Because && binds tighter than ||, the
     * initial sync starts track 0 when the service is idle, or when it is paused on a different
     * playlist.
     */
    void restoreListState(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio44073));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isPaused() && !playlistIsCurrent) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applying the parked state here overrides the row set in restoreListState when the
        // activity was recreated.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Each key written here is read back under the same name in onCreate or
     * onRestoreInstanceState. The pending item is written only when non-null, so a restore without
     * it reads null. The dialog's scroll offset is read from the live view only while the dialog
     * is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Query the view for the position
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service through a start intent for SoundboardService with player type 1,
     * binds the cache service, and registers receivers for player state, ringtone results and
     * playlist manager messages. The null checks on the receiver fields keep a receiver from being
     * registered twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, screenIndex);
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Both flags are checked so a bind already in progress from playTrack or an earlier
        // onStart is not repeated.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent startIntent = new Intent("com.dalridex.tonosparawhatsapp.soundboard.action.START", null,
                        this, SoundboardService.class);
                startIntent.putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1);
                bindService(startIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
        // Bound on every start; onStop unbinds it every time, keeping the pair balanced.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED");
            filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalridex.tonosparawhatsapp.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio44073$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver,
                        filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio44073$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Create and register a receiver for playlist messages
            // to be sent from the playlist manager
            IntentFilter filter = new IntentFilter(
                    "com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter
                    .addAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter
                    .addAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter
                    .addAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter
                    .addAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio44073$PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache refresh
     * task, unbinds both services, unregisters the three receivers and drops view references. Each
     * receiver field is set to null so onStart registers a fresh one next time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Save the expanded playlist unless the playlist manager already has
            if (!Audio44073_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (serviceBound) {
            // The player connection is unbound only if it is bound; both flags are reset so the
            // next onStart binds again.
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
        titleView = null;
        seekBar = null;
        // Hiding here also clears a pending spinner request.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /**
     * Called when the user moves the app to the background on their own, for example with the Home
     * key; playback is stopped unless a configuration change is in progress.
     */
    @Override
    protected void onUserLeaveHint() {
        if (audioService != null && !configChanging) {
            if (audioService.isPlaying()) {
                // Stop playback
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
    }

    /**
     * Stores the first visible row and the pixel top of its view in this activity's preferences,
     * read back by restoreListState. Example: with row 5 first and scrolled 12 pixels past its
     * top, listIndex is 5 and listTop -12; an empty list stores a top of 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View v = getListView().getChildAt(0);
        listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Supplies the shuffle mode passed to the playlist builders in onCreate and expandPlaylist.
     */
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
     * Reads the repeat mode name that setRepeatMode stores in the shared preferences, defaulting
     * to OFF when nothing is stored. valueOf needs the stored string to match a constant name
     * exactly, which holds for values written by setRepeatMode.
     */
    final PlaylistChangeListener getRepeatMode() {
        PlaylistChangeListener repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = PlaylistChangeListener.valueOf(prefs.getString("REPEAT_MODE", PlaylistChangeListener.OFF.name()));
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

    /**
     * Checks the repeat submenu entry matching the stored mode each time the menu is shown; any
     * mode other than ONE_TRACK or ALL_TRACKS checks the Off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistChangeListener repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
