/*
 * Listens for save results (saved, cancelled, error) and matches each against the owning service's
 * in-progress save. A result only counts when its filename extra equals the service's savingFile.
 * When it matches, the receiver sends the matching service broadcast, resets saving and
 * savingFile, and then starts any load queued in pendingFileName.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(
			AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.SAVED"
				.equals(action)) {
			String savedFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (savedFile == null)
				return;
			// A broadcast for any file other than the one being saved is ignored, so results for
			// other files cannot clear the current save state.
			if (!savedFile.equals(this.service.savingFile))
				return;
			this.service.broadcastSaved(savedFile);
			this.service.saving = false;
			this.service.savingFile = "";
			// The save flags are cleared before the queued load is started, so that load begins
			// with the save state already reset.
			checkPendingFileName();
			return;
		}
		if ("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.CANCELLED"
				.equals(action)) {
			String cancelledFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (cancelledFile == null)
				return;
			if (!cancelledFile.equals(this.service.savingFile))
				return;
			this.service.broadcastCancelled(cancelledFile);
			this.service.saving = false;
			this.service.savingFile = "";
			checkPendingFileName();
			return;
		}
		if ("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.ERROR"
				.equals(action)) {
			String failedFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (failedFile == null)
				return;
			if (!failedFile.equals(this.service.savingFile))
				return;
			this.service.broadcastError();
			this.service.saving = false;
			this.service.savingFile = "";
			checkPendingFileName();
		}
	}

	// Loads the file whose load was requested while the save was running
	private void checkPendingFileName() {
		if ((this.service.pendingFileName == null)
				|| (this.service.pendingFileName.length() <= 0))
			return;
		// A null or empty pendingFileName means nothing is queued; the name is cleared only after
		// loadFile returns.
		this.service.loadFile(this.service.pendingFileName);
		this.service.pendingFileName = "";
	}

}
