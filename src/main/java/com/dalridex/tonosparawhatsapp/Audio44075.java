/*
 * Shows a list of audio tracks and lets the user play, pause, stop and skip them, set a track as
 * ringtone, notification or alarm sound, share it, show its details, and manage cached downloads.
 * The activity binds to a playback service and to AudioCacheService in onStart and unbinds in
 * onStop, and it registers three broadcast receivers over the same span. The playlist is either
 * built in place from resource arrays or, when expandable, loaded, expanded and saved by the
 * Audio44075_PlaylistManager service, whose results come back as broadcasts. Commands reach the
 * playback service as intents built from its action strings, and package-private fields are shared
 * with helper objects that are given this activity. Playback is stopped when the user leaves or
 * the activity is destroyed, unless the activity is only being recreated for a configuration
 * change.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Audio44075 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Index of this screen for action bar navigation; -1 means not yet resolved, so onCreate looks
     * it up once. It is also used to build the fallback share text from the screen title.
     */
    private int screenIndex = -1;
    
    private static boolean isDebug = true;

    /**
     * Passed to the shared themer to decide whether the action bar shows the home-as-up
     * affordance.
     */
    private static final String DEFAULT_SPINNER = "classic";
    
    private static ActionBarThemer themer = new ActionBarThemer();

    /**
     * Bound cache service, or null while not bound. Every use here checks for null first; the
     * download and delete actions fall back to sending an intent to AudioCacheService, while
     * cancel and progress reset simply do nothing without it.
     */
    AudioCacheService cacheService;

    private ListenerWrapper blinkHandler = new ListenerWrapper( new ProgressBlinkTask( this ) );
    /**
     * Cancelled with interruption and dropped in onStop, so no refresh work outlives the visible
     * activity.
     */
    private AlternateCacheRefreshTask cacheRefreshTask;
    /**
     * Bound playback service, or null before the connection is made and after onDestroy clears it.
     * All command paths check it for null before building intents from its action strings.
     */
    AudioService audioService;
    /**
     * The three receivers are created and registered in onStart only when null, and unregistered
     * and nulled in onStop. This keeps each one registered at most once per start/stop cycle and
     * avoids leaking a registration.
     */
    private Audio44075$AudioServiceReceiver audioReceiver;
    private Audio44075$SetRingtoneReceiver setRingtoneReceiver;
    private Audio44075$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Re-read from PodcastPreferences on each onStart, so a preference change takes effect the
     * next time the activity becomes visible.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * A single reused Toast, created lazily by setRepeatMode. Because its text is replaced and
     * shown again, repeated taps on the repeat indicator update one message instead of queuing
     * several.
     */
    private Toast toast = null;

    Playlist playlist;
    AudioCacheStore cacheStore;
    /**
     * Refresh action from the options menu. It is null until onCreateOptionsMenu runs, or when the
     * refresh item was removed; showRefreshProgress uses that null case to defer the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared so a later resume does not jump back.
     */
    private Parcelable savedListState;
    private View trackInfoView;
    private TextView titleView;
    private ImageView backgroundImage;

    TextView currentTimeView;
    SeekBar seekBar;

    /**
     * Track details shown by the track info dialog (id 2). They are saved to and restored from the
     * instance state bundle so an open dialog survives recreation.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Last text given to setTrackTitle; saved under StatusText so the title line can be restored
     * in onCreate.
     */
    private String statusText;

    /**
     * True when the playlist comes from the manager service (load, expand, save) rather than being
     * built in place from resource arrays. It also gates the work done in onRestart and onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * Whether the options menu keeps its refresh item; onCreateOptionsMenu removes the item when
     * this is false.
     */
    private boolean needRefreshAction;
    /**
     * Set when a refresh spinner was requested before the menu existed, so onCreateOptionsMenu can
     * show it later. It is saved in the bundle so the request survives recreation.
     */
    private boolean progressPendingOnReady;
    /**
     * When true, restoreListPosition may start track 0 once and then clears the flag. onCreate
     * resets it to false.
     */
    boolean needsInitialSelect;
    /**
     * Set in onRetainNonConfigurationInstance, which runs after onPause and before onDestroy
     * during a configuration change, and reset in onPause. onDestroy and onUserLeaveHint skip
     * stopping playback while it is true.
     */
    private boolean configChangeRetained;
    boolean showingTrackInfo;
    /**
     * serviceBound is cleared here only in onStop, after unbinding. bindPending marks a
     * bindService call whose connection has not yet arrived, so onStart and playTrack do not issue
     * a second bind.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;

    Runnable refreshRunnable = new PlaybackProgressTask( this );
    /**
     * Item whose details are being loaded for the progress dialog (id 3). It is saved in the
     * bundle so the load restarts after recreation, and cleared when an asset cannot be opened or
     * in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * Running loader for track details; onDestroy cancels it with interruption so a finished load
     * does not touch a destroyed activity.
     */
    MediaLoadTask mediaLoadTask;
    boolean cacheServiceBound;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * Feature switches, all set to true here. The first four gate both the matching context menu
     * entry and its handler, and shareActionEnabled decides whether the options menu keeps its
     * share action provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Added to list positions and context menu item ids to turn them into playlist indices.
     */
    private int playlistOffset;
    
    boolean showTimeOnBlink = false;
    
    /**
     * Handler created with the activity on the UI thread. Track info fallback and error tasks are
     * posted to it so they run after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();

    private ServiceConnection playbackConnection = new PlaybackServiceConnection( this );
    private ServiceConnection cacheConnection = new CacheServiceConnection( this );
    /**
     * Display rotation recorded at creation; onPause compares against it to tell a rotation apart
     * from the user leaving.
     */
    private int initialRotationValue = -1;

    static String formatTime( int time )
    {
        return TimeFormatter.format( time );
    }
    
    /**
     * Builds the share or now-playing sentence for one item. With a title, the artist, album and
     * year that are present go in parentheses, and the URI is added when the item reports a
     * shareable URI. For example, title "Song", artist "A", no album and year "1999" give "Song
     * (A, 1999)". Without a title the URI alone is used. The result is wrapped in the listening_to
     * string only when non-empty.
     */
    private String buildListeningText( AudioItem item )
    {
        String itemText = "";

        if ( item != null )
        {
            String title = item.getTitle();
            if ( title != null && title.length() > 0 )
            {
                itemText = title;

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
        
                boolean hasArtist = ( artist != null && artist.length() > 0 );
                boolean hasAlbum = ( album != null && album.length() > 0 );
                boolean hasYear = ( year != null && year.length() > 0 );
                
                // The parts present are joined with ", " and missing ones are skipped. For
                // example, only an album and a year give " (Album, 1999)", and only a year gives "
                // (1999)".
                if ( hasArtist || hasAlbum || hasYear )
                {
                    itemText += " (";
                    
                    if ( hasArtist )
                    {
                        itemText += artist;
                        if ( hasAlbum )
                        {
                            itemText += ", " + album;
                        }
                        if ( hasYear )
                        {
                            itemText += ", " + year;
                        }
                    }
                    else if ( hasAlbum )
                    {
                        itemText += album;
                        if ( hasYear )
                        {
                            itemText += ", " + year;
                        }
                    }
                    else if ( hasYear )
                    {
                        itemText += year;
                    }
                    
                    itemText += ")";
                }
                
                // The URI is appended after a space, and only in the titled branch; the untitled
                // branch below uses the URI whatever hasShareableUri reports.
                if ( item.hasShareableUri() )
                {
                    if ( itemText.length() > 0 )
                    {
                        itemText += " ";
                    }

                    itemText += item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if ( uri != null && uri.length() > 0 )
                {
                    itemText = item.getUri();
                }
            }
        }

        // An empty result stays an empty string rather than a formatted sentence, so callers can
        // test its length and fall back to the screen title.
        return itemText.length() > 0 ? getString( R.string.listening_to, itemText ) : itemText;
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * and the item is not a live stream; each failed check shows its own long toast. When all
     * pass, the work is handed to SetRingtoneService through an intent carrying the item, the
     * playlist folder and the RingtoneManager type, and the outcome comes back on the RINGTONE_SET
     * or ERROR broadcasts registered in onStart.
     */
    private void setAsRingtone( int position, int type )
    {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals( state ) )
        {
            AudioItem item = null;
            if ( playlist != null )
            {
                if ( playlist.isValidIndex( position ) )
                {
                    item = playlist.getItem( position );
                }
                
                if ( item != null )
                {
                    // A live stream has no fixed audio file, so it is refused before any service
                    // is started.
                    if ( item.getSource().isLiveStream() )
                    {
                        Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getTypeName( type ) ), Toast.LENGTH_LONG )
                             .show();
                    }
                    else if ( hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE )
                    {
                        // Reached when the device has a phone radio, or when the type is
                        // notification or alarm; a ringtone on a device without telephony falls to
                        // the Wi-Fi toast below instead.
                        Intent intent = new Intent( this, SetRingtoneService.class );
                        intent.putExtra( "com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM", item );
                        intent.putExtra( "com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
                        intent.putExtra( "com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE", type );
                        startService( intent );
                    }
                    else
                    {
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG )
                             .show();
                    }
                }
                else
                {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG )
                         .show();
                }
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
                     .show();
            }
        }
        else
        {
            // getTypeName throws for any type other than ringtone, notification or alarm, so every
            // caller must pass one of those three RingtoneManager constants.
            Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getTypeName( type ) ), Toast.LENGTH_LONG )
                 .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. onCreate passes 0 when it is restoring track info, and otherwise it and
     * onRestart pass 86,400,000 (24 * 60 * 60 * 1000). The result arrives later as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist( long maxAge )
    {
        // Attempt to load saved playlist
        Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.LOAD", null, this, Audio44075_PlaylistManager.class );
        intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44075_playlist.json" );
        intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService( intent );
    }
    
    /**
     * Attaches the current playlist to the list, creating the adapter the first time and swapping
     * the playlist on later calls, and then scrolls back to the position stored by
     * saveListPosition. A null list does nothing. playTrack reads items through the adapter, so
     * this must run before any track is played.
     */
    void restoreListPosition( ListView list )
    {
        if ( list != null )
        {
            if ( getListAdapter() == null )
            {
                PlaylistAdapter adapter = new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio44075 );
                setListAdapter( adapter );
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if ( adapter != null )
                {
                    adapter.setPlaylist( playlist );
                }
            }

            SharedPreferences prefs = getPreferences( MODE_PRIVATE );
            if ( prefs != null )
            {
                int listIndex = prefs.getInt( "listIndex", 0 );
                int listTop = prefs.getInt( "listTop", 0 );
                // listIndex is the first visible row and listTop is its pixel offset from the top
                // edge. For example, index 5 with top -12 puts row 5 twelve pixels above the top,
                // as it was when saved; both default to 0 on the first run.
                getListView().setSelectionFromTop( listIndex, listTop );
            }
            
            if ( needsInitialSelect && playlist != null && audioService != null )
            {
                boolean selectedFromPlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );

                // Track 0 starts only when the service is idle, or paused on a different playlist;
                // a service paused on this same playlist is left alone. The flag is cleared either
                // way, so this happens at most once.
                if ( audioService.isIdle() || ( audioService.isPaused() && !selectedFromPlaylist ) )
                {
                    playTrack( 0 );
                }
                
                needsInitialSelect = false;
            }
        }
    }
    
    /**
     * Applies the mode to both the service and the playlist, so the change holds whichever one is
     * driving playback, and then persists it. A non-empty msg is shown in the reused toast; the
     * options menu passes null and gets no toast.
     */
    private void setRepeatMode( PlaylistChangeListener mode, String msg )
    {
        if ( audioService != null )
        {
            audioService.setRepeatMode( mode );
        }

        if ( playlist != null )
        {
            playlist.setRepeatMode( mode );
        }

        // Write the repeat mode to persistent storage
        SharedPreferences prefs = getSharedPreferences( "com.dalridex.tonosparawhatsapp.SoundBoardActivity", MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                // Stored as the enum constant's name and read back with valueOf in getRepeatMode,
                // so renaming a constant makes an already stored value fail to parse. commit
                // writes synchronously before returning.
                editor.putString( "REPEAT_MODE", mode.name() );
                editor.commit();
            }
        }
        
        if ( msg != null && msg.length() > 0 )
        {
            if ( msg != null && msg.length() > 0 )
            {
                if ( toast == null )
                {
                    toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
                }
    
                if ( toast != null )
                {
                    toast.setText( msg );
                    toast.show();
                }
            }
        }
    }

    /**
     * Records the text for state saving and sets it on the title view, which is looked up lazily.
     * playTrack and onStop null the cached view so the next call finds the current one.
     */
    void setTrackTitle( String text )
    {
        statusText = text;

        if ( titleView == null )
        {
            titleView = (TextView) findViewById( R.id.track_title );
        }
        
        if ( titleView != null )
        {
            titleView.setText( text );
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps that URI to.
     */
    static boolean isCached( Audio44075 activity, String uri )
    {
        return activity.cacheService != null && uri != null && uri.length() > 0
               && new File( activity.cacheService.getPath( uri ) ).exists();
    }

    /**
     * Marks the track as current, then, if the adapter has an item there and the service is bound,
     * hands the playlist to the service and sends the play action with TRACK_INDEX. getListAdapter
     * must be non-null before this runs, which restoreListPosition ensures.
     */
    final void playTrack( int track )
    {
        if ( playlist != null )
        {
            playlist.setCurrentIndex( track );
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem( track );
        if ( item != null && audioService != null )
        {
            audioService.setPlaylist( playlist );
            audioService.setPlayerType( 1 );
            audioService.setAutoStart( false );

            Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", track );
            startService( intent );

            // Drops the cached title view so setTrackTitle looks the view up again.
            titleView = null;
            
            // When no connection exists yet, binds using the same play intent and sets bindPending
            // so onStart does not bind a second time.
            if ( !serviceBound )
            {
                bindPending = true;
                bindService( intent, playbackConnection, Context.BIND_AUTO_CREATE );
            }
        }
    }

    // Points the audio service at the given playlist, keeping the current track if it is in it
    static void updateServicePlaylist( Audio44075 activity, Playlist newPlaylist )
    {
        // Returns without changes unless both the service and the new playlist exist. When the
        // service's playlist is neither the activity's current one nor the same playlist as the
        // new one, it returns early and the service keeps its playlist. Otherwise the new playlist
        // receives the service's playback state and is installed in the service.
        if ( activity.audioService != null && newPlaylist != null )
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if ( servicePlaylist != null )
            {
                Playlist.checkState();
                if ( !servicePlaylist.isSameAs( activity.playlist ) )
                {
                    if ( !servicePlaylist.isSamePlaylist( newPlaylist ) )
                    {
                        return;
                    }
                    // The service's index is trusted only when it still points at the item the
                    // service reports as current; otherwise the item is searched for in the new
                    // playlist, first by equality and then by URI. For example, a current item
                    // that moved from index 3 to 5 is found at 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if ( index == -1 || !AudioItem.isSame( servicePlaylist.getItem( index ), activity.audioService.getCurrentItem() ) )
                    {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if ( item != null )
                        {
                            index = newPlaylist.indexOf( item );
                            if ( index == -1 )
                            {
                                index = newPlaylist.indexOfUri( item.getUri() );
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // When no match was found (index -1) the new playlist keeps its own current
                    // index.
                    if ( newPlaylist.isValidIndex( index ) )
                    {
                        newPlaylist.setCurrentIndex( index );
                    }
                }
                newPlaylist.setPlaybackState( activity.audioService.getPlaybackState() );
            }
            activity.audioService.setPlaylist( newPlaylist );
            activity.audioService.setPlayerType( 1 );
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display label for the messages shown by setAsRingtone.
     */
    private String getTypeName( int type )
    {
        String name = null;

        switch ( type )
        {
            case RingtoneManager.TYPE_RINGTONE :
                 name = getString( R.string.ringtone );
                 break;
                 
            case RingtoneManager.TYPE_NOTIFICATION :
                 name = getString( R.string.notification_sound );
                 break;
                
            case RingtoneManager.TYPE_ALARM :
                 name = getString( R.string.alarm_sound );
                 break;
                
            default :
                throw new IllegalArgumentException( "Invalid type: " + type );
        }
        
        return name;
    }
    
    /**
     * Builds a playlist for the fixed asset folder and stores it through
     * Audio44075_PlaylistManager.setCurrentPlaylist. It then starts the EXPAND action with the
     * four track resource array ids and the JSON filename, with SAVE_AFTER_EXPANDING set, and
     * shows the refresh spinner. When the build returns null, a toast is shown and the previous
     * list position is restored.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio44075_PlaylistManager.class );
        
        String playlistPath = "Audio44075/playlist_368543_400249_44075";
        
        PlaylistExpander expander = new PlaylistExpander( this ).setPath( playlistPath )
                                                                 .setExpandPolicy( ExpandPolicy.MANUAL )
                                                                 .setShuffleMode( getShuffleMode() )
                                                                 .setRepeatMode( getRepeatMode() )
                                                                 .setOwnerClass( getClass().getName() );
        
        Playlist loadedPlaylist = expander.build();
        if ( loadedPlaylist != null )
        {
            // The playlist object reaches the manager through this static call, and the intent
            // carries only resource ids and a filename, so this call has to happen before
            // startService.
            Audio44075_PlaylistManager.setCurrentPlaylist( loadedPlaylist );

            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID", R.array.Audio44075_track_files );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio44075_track_titles );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio44075_track_descriptions );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio44075_track_types );

            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44075_playlist.json" );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );

            startService( intent );

            showRefreshProgress();
        }
        else
        {
            Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG )
                 .show();
            
            // Restore list position from previous session
            ListView list = getListView();
            restoreListPosition( list );
        }
    }
    
    /**
     * Reads the stored repeat mode name, with OFF as the default when none is stored. For example,
     * a stored "ALL_TRACKS" yields ALL_TRACKS. The playlist, service and OFF fallbacks apply only
     * when the preferences object is null.
     */
    final PlaylistChangeListener getRepeatMode()
    {
        PlaylistChangeListener mode = null;

        SharedPreferences prefs = getSharedPreferences( "com.dalridex.tonosparawhatsapp.SoundBoardActivity", MODE_PRIVATE );
        if ( prefs != null )
        {
            String value = prefs.getString( "REPEAT_MODE", PlaylistChangeListener.OFF.name() );
            mode = PlaylistChangeListener.valueOf( value );
        }
        
        if ( mode == null )
        {
            if ( playlist != null )
            {
                mode = playlist.getRepeatMode();
            }
            else if ( audioService != null )
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = PlaylistChangeListener.OFF;
            }
        }
        
        return mode;
    }

    /**
     * The local starts as SEQUENTIAL, so that is the value returned; onCreate and expandPlaylist
     * pass it to the playlist expander.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;

        if ( mode == null )
        {
            if ( playlist != null )
            {
                mode = playlist.getShuffleMode();
            }
            else if ( audioService != null )
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, using 0 when the list has no
     * children, in this activity's private preferences. restoreListPosition reads them back;
     * onPause and the refresh action call this method.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt( 0 );
        int listTop = ( view == null ? 0 : view.getTop() );

        SharedPreferences prefs = getPreferences( MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                editor.putInt( "listIndex", listIndex );
                editor.putInt( "listTop", listTop );
                editor.commit();
            }
        }
    }

    /**
     * Same lazy lookup as setTrackTitle. It is static and takes the activity so helper classes can
     * update the elapsed time label.
     */
    static void setCurrentTime( Audio44075 activity, String text )
    {
        if ( activity.currentTimeView == null )
        {
            activity.currentTimeView = (TextView) activity.findViewById( R.id.time_current );
        }

        if ( activity.currentTimeView != null )
        {
            activity.currentTimeView.setText( text );
        }
    }
    
    /**
     * True when the bound service is playing this activity's playlist. Previous and next use it to
     * choose between sending a service command and only moving the selection in the list.
     */
    final boolean isPlayingFromPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
    }
    
    /**
     * Treats a missing TelephonyManager as having a radio; otherwise a phone type other than NONE,
     * which devices without telephony report, counts as a radio.
     */
    private boolean hasPhoneRadio()
    {
        TelephonyManager telephony = (TelephonyManager)
                                     getSystemService( Context.TELEPHONY_SERVICE );

        return ( telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
    }

    /**
     * Chooses the share text in three steps: when the service is prepared, its now-playing text
     * (ignoring the no_track placeholder) plus a shareable URI; otherwise the playlist's current
     * item through buildListeningText; and if both give nothing, the screen title. The result goes
     * in a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String shareTitle = "";
        
        if ( audioService != null && audioService.isPrepared() )
        {
            String title = audioService.getNowPlayingText();
            if ( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) )
            {
                shareTitle = getString( R.string.listening_to, title );
            }
            
            AudioItem item = audioService.getCurrentItem();
            if ( item != null && item.hasShareableUri() )
            {
                if ( shareTitle.length() > 0 )
                {
                    shareTitle += " ";
                }

                shareTitle += item.getUri();
            }
        }
        else if ( playlist != null && playlist.getCurrentIndex() != -1 )
        {
            shareTitle = buildListeningText( playlist.getCurrentItem() );
        }
        
        if ( shareTitle.length() == 0 )
        {
            shareTitle = getString( R.string.listening_to, ActionBarHelper.getScreenTitle( this, screenIndex ) );
        }
        
        Intent intent = new Intent( Intent.ACTION_SEND );
        intent.setType( "text/plain" );
        intent.putExtra( Intent.EXTRA_TEXT, shareTitle );

        return intent;
    }
    
    /**
     * Swaps the refresh icon for an indeterminate progress view. If the menu does not exist yet,
     * it records the request instead, and onCreateOptionsMenu calls this method again once the
     * item exists.
     */
    private void showRefreshProgress()
    {
        if ( refreshMenuItem != null )
        {
            refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
            progressPendingOnReady = false;
        }
        else
        {
            progressPendingOnReady = true;
        }
    }

    /**
     * Clears the progress view and any pending request; onStop calls this so a later menu build
     * does not bring back a stale spinner.
     */
    final void hideRefreshProgress()
    {
        if ( refreshMenuItem != null )
        {
            refreshMenuItem.setActionView( null );
        }
        progressPendingOnReady = false;
    }

    /**
     * Hands the playlist to the manager through the static setter and then starts the SAVE action
     * with the JSON filename; a PLAYLIST_SAVED or ERROR broadcast reports the outcome.
     */
    final void savePlaylist()
    {
        // Save the playlist
        Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.SAVE", null, this, Audio44075_PlaylistManager.class );
        intent.putExtra( "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", "Audio44075_playlist.json" );
        Audio44075_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed()
    {
        // Shared lifecycle helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed( this );

        super.onBackPressed();
    }

    /**
     * Transport buttons send intents to the playback service; the repeat indicator cycles the
     * repeat mode. Play first installs the list's playlist in the service so the index it sends
     * refers to the same list.
     */
    @Override
    public void onClick( View view )
    {
        if ( view != null )
        {
            int id = view.getId();
            if ( id == R.id.play )
            {
                if ( audioService != null )
                {
                    // Have the service use the same playlist as the list adapter
                    audioService.setPlaylist( playlist );
                    audioService.setPlayerType( 1 );

                    Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                    // Plays the playlist's current index, or index 0 when there is no playlist.
                    int currentIndex = ( playlist != null ? playlist.getCurrentIndex() : 0 );
                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", currentIndex );
                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1 );
                    startService( intent );
                }
            }
            else if ( id == R.id.pause )
            {
                if ( audioService != null )
                {
                    Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
            }
            else if ( id == R.id.stop )
            {
                if ( audioService != null )
                {
                    Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
            }
            else if ( id == R.id.prev )
            {
                // When the service is on another playlist or absent, previous only moves the
                // list's selection and redraws the rows; nothing starts playing. Next below works
                // the same way, using the MANUAL advance policy.
                if ( isPlayingFromPlaylist() )
                {
                    Intent intent = new Intent( audioService.getPrevAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                else
                {
                    if ( playlist != null )
                    {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if ( adapter != null )
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
                          .show();
                    }
                }
            }
            else if ( id == R.id.next )
            {
                if ( isPlayingFromPlaylist() )
                {
                    Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                else
                {
                    if ( playlist != null )
                    {
                        playlist.moveToNext( AdvancePolicy.MANUAL );
        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if ( adapter != null )
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
                             .show();
                    }
                }
            }
            else if ( id == R.id.indicator_shuffle_box )
            {
                ShuffleMode mode = getShuffleMode();
                String message;
                
                if ( mode == ShuffleMode.SEQUENTIAL )
                {
                    mode = ShuffleMode.SHUFFLE;
                    message = getString( R.string.audio_shuffle_is_on );
                }
                else
                {
                    mode = ShuffleMode.SEQUENTIAL;
                    message = getString( R.string.audio_shuffle_is_off );
                }
            }
            else if ( id == R.id.indicator_repeat_box )
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
                // step; any other value leaves the mode unchanged.
                PlaylistChangeListener mode = getRepeatMode();
                switch ( mode )
                {
                    case OFF :
                        setRepeatMode( PlaylistChangeListener.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                        
                    case ONE_TRACK :
                        setRepeatMode( PlaylistChangeListener.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                        
                    case ALL_TRACKS :
                        setRepeatMode( PlaylistChangeListener.OFF, getString( R.string.repeat_is_off ) );
                        break;

                    default :
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list row and the group id selects the action. Row ids are
     * turned into playlist indices by adding playlistOffset, and an id of -1 or an unknown group
     * goes to the default handling. onCreateContextMenu here adds groups 1 to 4, and the remaining
     * groups are handled here as well.
     */
    @Override
    public boolean onContextItemSelected( android.view.MenuItem item )
    {
        boolean result = true;
        
        int index = item.getItemId();
        if ( index != -1 )
        {
            int position = index + playlistOffset;
            
            switch ( item.getGroupId() )
            {
                case 1 :
                    // The feature flag is checked again here as well as when the menu is built.
                    if ( ringtoneEnabled )
                    {
                        setAsRingtone( position, RingtoneManager.TYPE_RINGTONE );
                    }
                    break;
                    
                case 2 :
                    if ( notificationEnabled )
                    {
                        setAsRingtone( position, RingtoneManager.TYPE_NOTIFICATION );
                    }
                    break;
                    
                case 3 :
                    if ( alarmEnabled )
                    {
                        setAsRingtone( position, RingtoneManager.TYPE_ALARM );
                    }
                    break;
                    
                case 4 :
                    if ( shareEnabled )
                    {
                        Intent intent = null;
                        
                        if ( playlist != null )
                        {
                            AudioItem audioItem = playlist.getItem( position );
                            if ( audioItem != null )
                            {
                                String shareTitle = buildListeningText( audioItem );
                        
                                // Falls back to the screen title when the item yields no text, so
                                // the shared message is never empty.
                                if ( shareTitle.length() == 0 )
                                {
                                    shareTitle = getString( R.string.listening_to, ActionBarHelper.getScreenTitle( this, screenIndex ) );
                                }
        
                                intent = new Intent( Intent.ACTION_SEND );
                                intent.setType( "text/plain" );
                                intent.putExtra( Intent.EXTRA_TEXT, shareTitle );
                            }
                            else
                            {
                                Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG )
                                     .show();
                            }
                        }
                        else
                        {
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
                                 .show();
                        }
    
                        if ( intent != null )
                        {
                            startActivity( intent );
                        }
                    }
                    break;
    
                case 11 :
                    // Download song and play after download
                    if ( playlist != null )
                    {
                        AudioItem audioItem = playlist.getItem( position );
                        // Live streams and non-downloadable items are skipped. A bound cache
                        // service downloads directly; otherwise a DOWNLOAD intent is sent. The
                        // third startDownload argument matches the AUTOPLAY extra of the fallback
                        // intent: true here and false in the next case.
                        if ( audioItem != null && audioItem.isDownloadable() )
                        {
                            if ( !audioItem.getSource().isLiveStream() )
                            {
                                if ( cacheService != null )
                                {
                                    cacheService.startDownload( audioItem.getUri(), false, true );
                                }
                                else
                                {
                                    Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri() );
                                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", true );
                                    startService( intent );
                                }
                            }
                        }
                    }
                    break;
    
                case 12 :
                    // Download song without play
                    if ( playlist != null )
                    {
                        AudioItem audioItem = playlist.getItem( position );
                        if ( audioItem != null && audioItem.isDownloadable() )
                        {
                            if ( !audioItem.getSource().isLiveStream() )
                            {
                                if ( cacheService != null )
                                {
                                    cacheService.startDownload( audioItem.getUri(), false, false );
                                }
                                else
                                {
                                    Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri() );
                                    intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", false );
                                    startService( intent );
                                }
                            }
                        }
                    }
                    break;
    
                case 13 :
                    // Cancel download
                    if ( playlist != null )
                    {
                        // Cancelling needs a bound cache service; there is no intent fallback for
                        // it.
                        if ( cacheService != null )
                        {
                            AudioItem audioItem = playlist.getItem( position );
                            if ( audioItem != null )
                            {
                                cacheService.cancelDownload( audioItem.getUri() );
                            }
                        }
                    }
                    break;
                    
                case 14 :
                    // Play
                    playTrack( position );
                    break;
    
                case 15 :
                    playTrack( position );
                    break;
    
                case 16 :
                    // Pause
                    if ( audioService != null )
                    {
                        // Pause and stop act only when the row is the service's current track on
                        // this same playlist, so a menu opened on another row does not interrupt
                        // what is playing.
                        if ( playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                        {
                            audioService.setPlayerType( 1 );
                            audioService.setAutoStart( false );

                            Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
    
                case 17 :
                    // Stop
                    if ( audioService != null )
                    {
                        if ( playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                        {
                            audioService.setPlayerType( 1 );
                            audioService.setAutoStart( false );

                            Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                            startService( intent );
                        }
                    }
                    break;
    
                case 18 :
                    // Reset playback progress
                    if ( audioService != null && playlist != null )
                    {
                        // For the current track, seeks the service to 0 and clears the stored
                        // progress; for any other row, only clears the stored progress, and only
                        // when the cache service is bound. The adapter is redrawn whenever
                        // something was reset.
                        boolean needsRefresh = false;
                        
                        if ( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                        {
                            audioService.setPlayerType( 1 );
                            audioService.setAutoStart( false );
                            audioService.seekTo( 0 );

                            needsRefresh = true;

                            if ( cacheService != null )
                            {
                                cacheService.setProgress( playlist.getItemUri( position ), 0 );
                            }
                        }
                        else
                        {
                            if ( cacheService != null )
                            {
                                cacheService.setProgress( playlist.getItemUri( position ), 0 );
                                needsRefresh = true;
                            }
                        }
                        
                        if ( needsRefresh )
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if ( adapter != null )
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                    
                case 19 :
                    if ( playlist != null )
                    {
                        AudioItem audioItem = playlist.getItem( position );
                        if ( audioItem != null )
                        {
                            if ( cacheService != null )
                            {
                                cacheService.deleteCachedFile( audioItem.getUri() );
                            }
                            else
                            {
                                Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                                intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.FROM_URI", audioItem.getUri() );
                                startService( intent );
                            }
                        }
                    }
                    break;
                    
                case 6 :
                    if ( playlist != null )
                    {
                        AudioItem audioItem = playlist.getItem( position );
                        if ( audioItem != null )
                        {
                            audioItem.getSource().isLiveStream();

                            // Stores the item first because onPrepareDialog for dialog 3 reads it
                            // to start the loader.
                            trackInfoItem = audioItem;
                            showDialog( 3 );
                        }
                    }
                    break;
                    
                default :
                     result = super.onContextItemSelected( item );
            }
            
        }
        else
        {
            result = super.onContextItemSelected( item );
        }
        
        return result;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {        
        super.onCreate( savedInstanceState );
        setContentView( R.layout.audio_list );

        // Resolved once, before the action bar setup that uses it.
        if ( screenIndex == -1 )
        {
            screenIndex = ActionBarHelper.getScreenIndex( this );
        }
        
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            ActionBarHelper.setupActionBar( actionBar, false, themer.isHomeAsUp( this, DEFAULT_SPINNER ) );
            ActionBarHelper.setupListNavigation( this, actionBar, screenIndex );
        }

        ListView list = getListView();
        // Registers the list so long presses build the menu in onCreateContextMenu.
        registerForContextMenu( list );

        backgroundImage = (ImageView) findViewById( R.id.background_image );
        if ( backgroundImage != null )
        {
            ImageLoader.loadImage( backgroundImage, getResources(), R.drawable.audio44075_background_image );
        }

        boolean restoringTrackInfo = false;
        // Restores dialog and title state. restoringTrackInfo is true when a details load or the
        // details dialog was in progress, and it makes a reload use a maximum age of 0.
        if ( savedInstanceState != null )
        {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            
            trackInfoItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
            restoringTrackInfo = ( trackInfoItem != null || showingTrackInfo );

            trackTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackYear = savedInstanceState.getString( "TrackInfoYear" );
            trackShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );

            statusText = savedInstanceState.getString( "StatusText" );
            if ( statusText != null )
            {
                setTrackTitle( statusText );
            }
            
            progressPendingOnReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            
            playlistIsExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

        needsInitialSelect = false;
        
        // Attempt to load saved playlist
        if ( !Audio44075_PlaylistManager.isLoadingOrExpanding( this ) )
        {
            // Only when the manager is not already loading or expanding; otherwise its result
            // arrives later by broadcast and no second request is made. Expandability is decided
            // from the track type and file arrays.
            playlistIsExpandable = Playlist.isExpandable( this, R.array.Audio44075_track_types, R.array.Audio44075_track_files );
            
            if ( playlistIsExpandable )
            {
                needRefreshAction = true;

                // 0 ms while restoring track info; otherwise one day, 24 * 60 * 60 * 1000 =
                // 86,400,000 ms.
                long playlistMaxAge = ( restoringTrackInfo ? 0 : 24 * 60 * 60 * 1000 );
                loadPlaylist( playlistMaxAge );
            }
            else
            {
                // A playlist that is not expandable is built synchronously from the four resource
                // arrays, so the list can be filled right away.
                PlaylistExpander expander = new PlaylistExpander( this ).setPath( "Audio44075/playlist_368543_400249_44075" )
                                                                        .setTracks( this, R.array.Audio44075_track_files,
                                                                                              R.array.Audio44075_track_titles,
                                                                                              R.array.Audio44075_track_descriptions,
                                                                                              R.array.Audio44075_track_types )
                                                                        .setExpandPolicy( ExpandPolicy.MANUAL )
                                                                        .setShuffleMode( getShuffleMode() )
                                                                        .setRepeatMode( getRepeatMode() )
                                                                        .setOwnerClass( getClass().getName() );
                
                playlist = expander.build();

                // Restore list position from previous session
                restoreListPosition( list );
            }
        }
        else
        {
            // With the manager busy and no saved bundle, the flags are recomputed here since
            // nothing restored them; an expansion in progress shows the spinner.
            if ( savedInstanceState == null )
            {
                playlistIsExpandable = Playlist.isExpandable( this, R.array.Audio44075_track_types, R.array.Audio44075_track_files );
                needRefreshAction = playlistIsExpandable;
            }
            if ( Audio44075_PlaylistManager.isExpanding( this ) )
            {
                showRefreshProgress();
            }
        }
        
        // Adjust the default volume control
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        LinearLayout contentLayout = (LinearLayout) findViewById( R.id.contentLayout );
        // The lifecycle helper receives the content layout to work with.
        LifecycleHelper.onCreate( this, contentLayout );
        
        AnalyticsHelper.start( this );

        // Records the starting rotation for the rotation test in onPause.
        Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        if ( display != null )
        {
            initialRotationValue = display.getRotation();
        }
    }

    /**
     * Uses the raw row position as the item id, and onContextItemSelected adds playlistOffset
     * again. Nothing is added for an invalid index. The ringtone entry also requires a phone
     * radio, matching the check in setAsRingtone.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, view, menuInfo );
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;
        if ( playlist != null && playlist.isValidIndex( position ) )
        {
            AudioItem item = playlist.getItem( position );
            if ( item != null )
            {
                menu.setHeaderTitle( item.getTitle() );
            }
            else
            {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
    
            if ( ringtoneEnabled && hasPhoneRadio() )
            {
                menu.add( 1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone );
            }
            if ( notificationEnabled )
            {
                menu.add( 2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound );
            }
            if ( alarmEnabled )
            {
                menu.add( 3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound );
            }
            if ( shareEnabled )
            {
                menu.add( 4, info.position, Menu.NONE, R.string.audio_context_menu_share );
            }
        }
    }

    /**
     * Builds the about dialog (0), the track info dialog (2) and the indeterminate loading dialog
     * (3). The track info view is kept in a field because onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog = null;
        
        switch ( id )
        {
            case 0 :
                dialog = AboutDialogHelper.createAboutDialog( this );
                break;
                
            case 2 :
                trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
                dialog = new AlertDialog.Builder( this )
                    .setTitle( R.string.track_info_dialog_title )
                    .setView( trackInfoView )
                    .setPositiveButton( android.R.string.ok, new AlternateOkDialogListener( this ) )
                    .setOnCancelListener( new AlternateCancelDialogListener( this ) )
                    .create();
                break;
                
            case 3 :
                ProgressDialog progressDialog = new ProgressDialog( this );
                dialog = progressDialog;
                progressDialog.setMessage( getString( R.string.getting_track_info ) );
                progressDialog.setIndeterminate( true );
                progressDialog.setOnCancelListener( new AlternateCancelLoadListener( this ) );
                break;
                
            default :
                dialog = super.onCreateDialog( id );
                break;
        }
        
        return dialog;
    }

    /**
     * The share provider's intent is built once here, when the menu is created, and records share
     * choices in share_history.xml. With sharing turned off, the item is removed from the inflated
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate( R.menu.soundboard_list_options_menu, menu );

        if ( shareActionEnabled )
        {
            MenuItem item = menu.findItem( R.id.share );
            if ( item != null )
            {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if ( provider != null )
                {
                    provider.setShareHistoryFileName( "share_history.xml" );
                    provider.setShareIntent( createShareIntent() );
                }
            }
        }
        else
        {
            menu.removeItem( R.id.share );
        }
        
        inflater.inflate( R.menu.default_options_menu, menu );

        // When the refresh item stays, a spinner requested before the menu existed is shown now.
        if ( needRefreshAction )
        {
            refreshMenuItem = menu.findItem( R.id.refresh );

            if ( progressPendingOnReady )
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    protected void onDestroy()
    {
        // Helper first, then the framework. Playback is stopped only for a real teardown, not
        // while configChangeRetained is set.
        LifecycleHelper.onDestroy( this );
        
        super.onDestroy();
        
        if ( audioService != null && !configChangeRetained && audioService.isPlaying() )
        {
            Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
            startService( intent );
        }

        if ( mediaLoadTask != null )
        {
            mediaLoadTask.cancel( true );
            mediaLoadTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        
        // Clears both the image and the background so the view no longer holds the loaded
        // background drawable.
        if ( backgroundImage != null )
        {
            backgroundImage.setImageDrawable( null );
            backgroundImage.setBackgroundDrawable( null );
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick( ListView l, View v, int position, long id )
    {
        // List rows map to playlist indices through the offset; a negative result plays nothing.
        int track = position + playlistOffset;
        if ( track >= 0 )
        {
            playTrack( track );
        }
        
        super.onListItemClick( l, v, position, id );
    }

    /**
     * Handled items return true; otherwise ActionBarHelper and then the default handling get the
     * item.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = false;
        
        switch ( item.getItemId() )
        {
            case R.id.stop :
                if ( audioService != null )
                {
                    Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                    startService( intent );
                }
                result = true;
                break;
                    
            case R.id.refresh :
                // Saves the list position before expanding, so the position can be restored once
                // the new list is shown.
                saveListPosition();

                expandPlaylist();
                result = true;
                break;
                
            case R.id.share :
                startActivity( createShareIntent() );
                result = true;
                break;
                
            case R.id.shuffle_mode_on :
            case R.id.shuffle_mode_off :
                break;
                
            case R.id.repeat_mode_off :
                // The repeat items change the mode silently and count as handled only when a
                // playlist exists.
                if ( playlist != null )
                {
                    setRepeatMode( PlaylistChangeListener.OFF, null );
                    result = true;
                }
                break;
                
            case R.id.repeat_mode_single :
                if ( playlist != null )
                {
                    setRepeatMode( PlaylistChangeListener.ONE_TRACK, null );
                    result = true;
                }
                break;

            case R.id.repeat_mode_all :
                if ( playlist != null )
                {
                    setRepeatMode( PlaylistChangeListener.ALL_TRACKS, null );
                    result = true;
                }
                break;
                
            case R.id.goto_current_track :
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG )
                     .show();
                result = true;
                
                break;
        }        

        return result || ActionBarHelper.handleOptionsItem( this, item ) || super.onOptionsItemSelected( item );
    }

    /**
     * Stops playback unless the display rotation differs from the one recorded in onCreate. For
     * example, created at ROTATION_0 and paused at ROTATION_90 is treated as a rotation and
     * playback continues. The list position is then saved and configChangeRetained is reset.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause( this );

        super.onPause();
        
        // Stop playback unless the display rotation has changed
        if ( audioService != null )
        {
            if ( audioService.isPlaying() )
            {
                Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
                if ( display != null )
                {
                    int newRotation = display.getRotation();
                    if ( initialRotationValue == newRotation )
                    {
                        Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                        startService( intent );
                    }
                }
            }
        }

        saveListPosition();
        
        configChangeRetained = false;
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog )
    {
        super.onPrepareDialog( id, dialog );
        
        // For the details dialog, each optional field shows its heading, divider line and text
        // together when non-empty, and hides all three otherwise; a missing title shows a
        // placeholder instead.
        if ( id == 2 )
        {
            if ( showingTrackInfo )
            {
                if ( trackInfoView != null )
                {
                    TextView t1 = (TextView) trackInfoView.findViewById( R.id.title_text );
                    if ( t1 != null )
                    {
                        if ( trackTitle != null && trackTitle.length() > 0 )
                        {
                            t1.setText( trackTitle );
                        }
                        else
                        {
                            t1.setText( getString( R.string.track_has_no_title ) );
                        }
                    }
        
                    View h2 = trackInfoView.findViewById( R.id.artist_heading );
                    View artistLine = trackInfoView.findViewById( R.id.artist_line );
                    TextView t2 = (TextView) trackInfoView.findViewById( R.id.artist_text );
                    
                    if ( trackArtist != null && trackArtist.length() > 0 )
                    {
                        if ( h2 != null )
                        {
                            h2.setVisibility( View.VISIBLE );
                        }
                        if ( artistLine != null )
                        {
                            artistLine.setVisibility( View.VISIBLE );
                        }
                        if ( t2 != null )
                        {
                            t2.setText( trackArtist );
                            t2.setVisibility( View.VISIBLE );
                        }
                    }
                    else
                    {
                        if ( h2 != null )
                        {
                            h2.setVisibility( View.GONE );
                        }
                        if ( artistLine != null )
                        {
                            artistLine.setVisibility( View.GONE );
                        }
                        if ( t2 != null )
                        {
                            t2.setVisibility( View.GONE );
                        }
                    }

                    View h3 = trackInfoView.findViewById( R.id.album_heading );
                    View albumLine = trackInfoView.findViewById( R.id.album_line );
                    TextView t3 = (TextView) trackInfoView.findViewById( R.id.album_text );
                    
                    if ( trackAlbum != null && trackAlbum.length() > 0 )
                    {
                        if ( h3 != null )
                        {
                            h3.setVisibility( View.VISIBLE );
                        }
                        if ( albumLine != null )
                        {
                            albumLine.setVisibility( View.VISIBLE );
                        }
                        if ( t3 != null )
                        {
                            t3.setText( trackAlbum );
                            t3.setVisibility( View.VISIBLE );
                        }
                    }
                    else
                    {
                        if ( h3 != null )
                        {
                            h3.setVisibility( View.GONE );
                        }
                        if ( albumLine != null )
                        {
                            albumLine.setVisibility( View.GONE );
                        }
                        if ( t3 != null )
                        {
                            t3.setVisibility( View.GONE );
                        }
                    }
                    
                    View year = trackInfoView.findViewById( R.id.year_heading );
                    View yearLine = trackInfoView.findViewById( R.id.year_line );
                    TextView t4 = (TextView) trackInfoView.findViewById( R.id.year_text );

                    if ( trackYear != null && trackYear.length() > 0 )
                    {
                        if ( year != null )
                        {
                            year.setVisibility( View.VISIBLE );
                        }
                        if ( yearLine != null )
                        {
                            yearLine.setVisibility( View.VISIBLE );
                        }
                        if ( t4 != null )
                        {
                            t4.setText( trackYear );
                            t4.setVisibility( View.VISIBLE );
                        }
                    }
                    else
                    {
                        if ( year != null )
                        {
                            year.setVisibility( View.GONE );
                        }
                        if ( yearLine != null )
                        {
                            yearLine.setVisibility( View.GONE );
                        }
                        if ( t4 != null )
                        {
                            t4.setVisibility( View.GONE );
                        }
                    }
                    
                    View shoutcast = trackInfoView.findViewById( R.id.shoutcast_heading );
                    View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
                    TextView t5 = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
                    
                    if ( trackShoutcast != null && trackShoutcast.length() > 0 )
                    {
                        if ( shoutcast != null )
                        {
                            shoutcast.setVisibility( View.VISIBLE );
                        }
                        if ( shoutcastLine != null )
                        {
                            shoutcastLine.setVisibility( View.VISIBLE );
                        }
                        if ( t5 != null )
                        {
                            t5.setText( trackShoutcast );
                            t5.setVisibility( View.VISIBLE );
                        }
                    }
                    else
                    {
                        if ( shoutcast != null )
                        {
                            shoutcast.setVisibility( View.GONE );
                        }
                        if ( shoutcastLine != null )
                        {
                            shoutcastLine.setVisibility( View.GONE );
                        }
                        if ( t5 != null )
                        {
                            t5.setVisibility( View.GONE );
                        }
                    }
                    
                    View description = trackInfoView.findViewById( R.id.description_heading );
                    View descriptionLine = trackInfoView.findViewById( R.id.description_line );
                    TextView t6 = (TextView) trackInfoView.findViewById( R.id.description_text );
                    
                    if ( trackDescription != null && trackDescription.length() > 0 )
                    {
                        if ( description != null )
                        {
                            description.setVisibility( View.VISIBLE );
                        }
                        if ( descriptionLine != null )
                        {
                            descriptionLine.setVisibility( View.VISIBLE );
                        }
                        if ( t6 != null )
                        {
                            t6.setText( trackDescription );
                            t6.setVisibility( View.VISIBLE );

                            // The scroll restore is posted to the scroll view, so it runs after
                            // the dialog has laid out its content.
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
                            if ( sv != null )
                            {
                                sv.post( new AlternateScrollPositionTask( this, sv ) );
                            }
                        }
                    }
                    else
                    {
                        if ( description != null )
                        {
                            description.setVisibility( View.GONE );
                        }
                        if ( descriptionLine != null )
                        {
                            descriptionLine.setVisibility( View.GONE );
                        }
                        if ( t6 != null )
                        {
                            t6.setVisibility( View.GONE );
                        }
                    }
                }
            }
        }
        else if ( id == 3 )
        {
            // Chooses a loader by source: live streams use RemoteLoader with a metadata handler,
            // assets use AssetLoader on an opened file descriptor, and other items use
            // StreamLoader on the URI. The chosen loader is kept in mediaLoadTask so onDestroy can
            // cancel it.
            if ( trackInfoItem != null )
            {
                AudioItem item = trackInfoItem;

                if ( item.getSource().isLiveStream() )
                {
                    trackInfoItem = item;
                    StreamMetadataHandler metadataHandler = new StreamMetadataHandler( this, item );
                    RemoteLoader remoteLoader = new RemoteLoader( metadataHandler );
                    mediaLoadTask = remoteLoader;
                    remoteLoader.execute( new String[] { item.getUri() } );
                }
                else
                {
                    trackInfoItem = item;
                    AlternateTrackInfoHandler infoHandler = new AlternateTrackInfoHandler( this, item );
                    if ( item.isAsset() )
                    {
                        AssetLoader assetLoader = new AssetLoader( infoHandler );
                        mediaLoadTask = assetLoader;
                        AssetFileDescriptor fd = null;
                        try
                        {
                            String filename = item.getUri();
                            
                            // Asset paths are the folder plus "/" plus the item URI. For example,
                            // folder "F" and URI "a.mp3" give "F/a.mp3", and an empty folder
                            // leaves "a.mp3".
                            String subfolder = playlist != null ? playlist.getFolder() : "Audio44075/playlist_368543_400249_44075";
                            if ( subfolder != null && !"".equals( subfolder ) )
                            {
                                filename = subfolder + "/" + filename;
                            }
                            
                            AssetManager assets = getAssets();
                            fd = assets.openFd( filename );
                            assetLoader.execute( new AssetFileDescriptor[] { fd } );
                        }
                        catch ( IOException e )
                        {
                            // When the asset cannot be opened, the load state is cleared and a
                            // fallback task is posted with the item.
                            e.printStackTrace();

                            mediaLoadTask = null;
                            trackInfoItem = null;
                            
                            if ( handler != null )
                            {
                                handler.post( new AlternateTrackInfoFallbackTask( this, item ) );
                            }
                        }
                    }
                    else
                    {
                        StreamLoader streamLoader = new StreamLoader( infoHandler );
                        mediaLoadTask = streamLoader;
                        streamLoader.execute( new String[] { item.getUri() } );
                    }
                }
            }
            else
            {
                if ( handler != null )
                {
                    // Without an item to load, an error task is posted rather than run during
                    // dialog preparation.
                    handler.post( new AlternateTrackInfoErrorTask( this ) );
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // Checks the repeat submenu entry that matches the stored mode; any mode other than
        // ONE_TRACK or ALL_TRACKS checks the off entry.
        MenuItem item = menu.findItem( R.id.repeat_mode );
        if ( item != null )
        {
            SubMenu submenu = item.getSubMenu();
            if ( submenu != null )
            {
                int repeatId = R.id.repeat_mode_off;
    
                PlaylistChangeListener mode = getRepeatMode();
                switch ( mode )
                {
                    case ONE_TRACK :
                        repeatId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS :
                        repeatId = R.id.repeat_mode_all;
                        break;

                    default :
                        break;
                }
                
                item = submenu.findItem( repeatId );
                if ( item != null )
                {
                    item.setChecked( true );
                }
            }
        }
        
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable playlists are refreshed on restart. A stored EXPANDED status triggers a
        // new expansion, SAVED reloads with a one-day maximum age, and any other status does
        // nothing.
        if ( playlistIsExpandable )
        {
            LifecycleHelper.onRestart();

            PlaylistStatus state = Audio44075_PlaylistManager.readStoredStatus( this );
            
            if ( state == PlaylistStatus.EXPANDED )
            {
                expandPlaylist();
            }
            else if ( state == PlaylistStatus.SAVED )
            {
                loadPlaylist( 24 * 60 * 60 * 1000 );
            }
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );

        // Kept until onResume, which applies it to the list once and clears it.
        savedListState = savedInstanceState.getParcelable( "listState" );
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if ( savedListState != null )
        {
          getListView().onRestoreInstanceState( savedListState );
          savedListState = null;
        }

        LifecycleHelper.onResume( this );
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Called when the activity is being recreated for a configuration change, so teardown code
        // can keep playback running.
        configChangeRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState( Bundle savedInstanceState )
    {
        // Keys here must match those read in onCreate and onRestoreInstanceState. The track info
        // item is written only when non-null, and the scroll offset only while the details dialog
        // is showing.
        super.onSaveInstanceState( savedInstanceState );
        
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable( "listState", savedListState );

        if ( trackInfoItem != null )
        {
            savedInstanceState.putParcelable( "GettingTrackInfo", trackInfoItem );
        }

        savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

        if ( showingTrackInfo )
        {
            if ( trackInfoView != null )
            {
                View scrollView = trackInfoView.findViewById( R.id.scrollview );
                if ( scrollView != null )
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
                }
            }
        }
        
        savedInstanceState.putString( "TrackInfoTitle", trackTitle );
        savedInstanceState.putString( "TrackInfoAlbum", trackAlbum );
        savedInstanceState.putString( "TrackInfoArtist", trackArtist );
        savedInstanceState.putString( "TrackInfoYear", trackYear );
        savedInstanceState.putString( "TrackInfoShoutcast", trackShoutcast );
        savedInstanceState.putString( "TrackInfoDescription", trackDescription );

        savedInstanceState.putBoolean( "StartProgressWhenActionReady", progressPendingOnReady );
        savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );

        savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistIsExpandable );

        savedInstanceState.putString( "StatusText", statusText );
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        LifecycleHelper.onStart( this );

        ActionBarHelper.updateActionBar( getSupportActionBar(), screenIndex );
        
        playbackMode = PodcastPreferences.getPlaybackMode( this );

        // Binds to the soundboard service with its START action and PLAYER_TYPE 1, unless a
        // connection exists or one is already pending.
        if ( !serviceBound && !bindPending )
        {
            bindPending = true;

            Intent intent = new Intent( "com.dalridex.tonosparawhatsapp.soundboard.action.START", null, this, SoundboardService.class );
            intent.putExtra( "com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 1 );
            bindService( intent, playbackConnection, Context.BIND_AUTO_CREATE );
        }
        
        // Bound on every start and unbound unconditionally in onStop, so the two calls stay
        // paired.
        bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
        if ( audioReceiver == null )
        {
            // Playback service broadcasts: state, now-playing text, position, track and error
            // changes.
            IntentFilter filter = new IntentFilter( "com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            audioReceiver = new Audio44075$AudioServiceReceiver( this );
            if ( audioReceiver != null )
            {
                registerReceiver( audioReceiver, filter );
            }
        }
        
        if ( setRingtoneReceiver == null )
        {
            IntentFilter filter = new IntentFilter( "com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            setRingtoneReceiver = new Audio44075$SetRingtoneReceiver( this );
            if ( setRingtoneReceiver != null )
            {
                registerReceiver( setRingtoneReceiver, filter );
            }
        }
        
        if ( playlistManagerReceiver == null )
        {
            // Playlist manager outcomes: loaded, not loaded, saved, expanded and error, which
            // report the requests made by loadPlaylist, expandPlaylist and savePlaylist.
            IntentFilter filter = new IntentFilter( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction( "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistManagerReceiver = new Audio44075$PlaylistManagerReceiver( this );
            if ( playlistManagerReceiver != null )
            {
                registerReceiver( playlistManagerReceiver, filter );
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding one.
        if ( playlistIsExpandable )
        {
            if ( !Audio44075_PlaylistManager.isSavingOrExpanding( this ) )
            {
                savePlaylist();
            }
        }

        if ( cacheRefreshTask != null )
        {
            cacheRefreshTask.cancel( true );
            cacheRefreshTask = null;
        }
        
        // Unbinding clears both binding flags so the next onStart binds again.
        if ( serviceBound )
        {
            unbindService( playbackConnection );
            serviceBound = false;
            bindPending = false;
        }
        unbindService( cacheConnection );
        
        if ( audioReceiver != null )
        {
            unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }
        
        if ( setRingtoneReceiver != null )
        {
            unregisterReceiver( setRingtoneReceiver );
            setRingtoneReceiver = null;
        }
        
        if ( playlistManagerReceiver != null )
        {
            unregisterReceiver( playlistManagerReceiver );
            playlistManagerReceiver = null;
        }

        // Clear these references, they may have been left behind
        titleView = null;
        seekBar = null;
        
        // Also clears any pending spinner request, so a menu rebuilt on return does not show stale
        // progress.
        hideRefreshProgress();

        LifecycleHelper.onStop( this );
    }

    // Generally when user switches apps
    @Override
    protected void onUserLeaveHint()
    {
        // Same rule as onDestroy: playback stops unless the activity is only being recreated for a
        // configuration change.
        if ( audioService != null )
        {
            if ( !configChangeRetained && audioService.isPlaying() )
            {
                Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                startService( intent );
            }
        }
    }

}
