/*
 * Intent service that installs a bundled audio asset as the device's ringtone, notification or
 * alarm sound. onHandleIntent maps the requested type to a public directory, a media-store flag
 * column and a label. It copies the asset there with copyAsset, registers the copy in the media
 * store and makes it the default for that type. Success or failure is reported as a toast posted
 * to the main thread and as a broadcast carrying a result action.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class SetRingtoneService extends IntentService {
    /**
     * onHandleIntent runs on the IntentService worker thread, but toasts must be shown from the
     * main looper, so showToast posts through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.AUDIO_FOLDER");
        // A missing type extra falls back to TYPE_RINGTONE, and any unknown value takes the
        // default branch, which is also the ringtone case.
        int type = intent.getIntExtra("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String directory;
        String column;
        int typeName;
        switch(type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                typeName = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                column = MediaStore.Audio.AudioColumns.IS_ALARM;
                typeName = R.string.alarm_sound;
                break;
            default:
                directory = Environment.DIRECTORY_RINGTONES;
                column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                typeName = R.string.ringtone;
                break;
        }

        try {
            String assetName = item.getUri();
            // A non-empty folder prefixes the asset path: folder "sounds" and uri "a.mp3" give
            // "sounds/a.mp3", while the copied file keeps only the last name segment, "a.mp3".
            if(folder != null && !"".equals(folder)) {
                assetName = folder + "/" + assetName;
            }

            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, new File(assetName).getName());
            this.copyAsset(assetName, file);
            String path = file.getAbsolutePath();
            // The extension is the text after the last dot, lowercased, so ".../Tone.MP3" gives
            // "mp3"; with no dot, lastIndexOf returns -1 and the whole path is used.
            String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            values.put(column, true);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Drop the row left by an earlier copy of the same file
            this.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
            Uri uri = this.getContentResolver().insert(contentUri, values);
            // A null insert result is turned into an exception so that the shared catch block
            // reports the failure.
            if(uri == null) {
                throw new IOException("Cannot add " + path + " to the media store");
            }

            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            this.showToast(this.getString(R.string.sound_set_as, item.getTitle(), this.getString(typeName)));
            this.sendResult("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET");
        }
        catch(Exception e) {
            // Any exception from the copy, the media-store calls or setting the default ends here,
            // and the user gets a failure toast plus an ERROR broadcast.
            e.printStackTrace();
            this.showToast(this.getString(R.string.unable_to_set_sound_as, item.getTitle(), this.getString(typeName)));
            this.sendResult("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR");
        }
    }

    /**
     * Copies the asset into the file in 8 KB chunks, overwriting an existing file. The nested
     * finally blocks close the output and then the input, even when a read or write throws.
     */
    private void copyAsset(String assetName, File file) throws IOException {
        InputStream in = this.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }

    /**
     * Adds CATEGORY_DEFAULT, so a receiver's intent filter must list that category for the
     * broadcast to match.
     */
    private void sendResult(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.sendBroadcast(intent);
    }

    private void showToast(final String text) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SetRingtoneService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
