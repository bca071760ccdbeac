/*
 * Splash activity. onCreate restores login info when the stored IsLoginKey flag is true, then
 * starts SplashThread. The thread copies root PDF assets into the external Privacy folder, pads
 * the splash to at least 1.5 s, waits until the activity is resumed, and then opens ActHome on the
 * UI thread. The resumed flag is shared with the UI lifecycle, and onDestroy cancels the thread.
 */
package com.activity.basic;

import android.content.Intent;
import android.os.Bundle;

import com.activity.home.ActHome;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class ActStart extends ActBasic {
	private static final String TAG = "ActStart";

	private static final long minSplashMillis = 1500;

	private SplashThread waitThread = null;
	/**
	 * Starts true, so the thread need not wait for the first onPostResume. volatile makes
	 * UI-thread writes visible to the polling loop.
	 */
	private volatile boolean resumed = true;

	private static long getElapsedMillis(ActStart activity) {
		return activity.measureStorageTime();
	}

	private static boolean isResumed(ActStart activity) {
		return activity.resumed;
	}

	/**
	 * Runs on SplashThread. Returns how many milliseconds the copy took; failures are printed, and
	 * the elapsed time is still returned.
	 */
	private long measureStorageTime() {
		long begin = System.currentTimeMillis();
		try {
			File privacyDir = getExternalFilesDir("Privacy");
			// ActPdf shows the terms and privacy PDFs from this folder; they ship as assets.
			if (privacyDir != null) {
				List<String> pdfFiles = new ArrayList<>();
				for (String name : getAssets().list("")) {
					if (name.endsWith(".pdf")) pdfFiles.add(name);
				}
				ViewFactory.copyPdfFiles(this, privacyDir.getAbsolutePath(), false, pdfFiles.toArray(new String[0]));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return System.currentTimeMillis() - begin;
	}

	private void startWaitThread() {
		// Only one thread at a time; calling again while one exists does nothing.
		if (waitThread == null) {
			waitThread = new SplashThread();
			waitThread.start();
		}
	}

	private void stopWaitThread() {
		if (waitThread != null) {
			// The interrupt wakes either sleep, and both catch blocks then mark the thread
			// cancelled.
			waitThread.cancelled = true;
			waitThread.interrupt();
			waitThread = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.tag = TAG;
		super.onCreate(savedInstanceState);
		// the user stays logged in between starts until the log-out clears IsLoginKey
		if (Boolean.TRUE.equals(Prefs.get(this, "IsLoginKey", Boolean.FALSE))) ApiClient.restoreLoginInfo(this);
		startWaitThread();
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		resumed = true;
	}

	@Override
	public void onDestroy() {
		stopWaitThread();
		super.onDestroy();
	}

	@Override
	public void onResume () {
		super.onResume();
		String adid = getIntent().getStringExtra("XXH");
	}

	public class SplashThread extends Thread {

		public boolean cancelled = false;

		@Override
		public void run() {
			long elapsed = getElapsedMillis(ActStart.this);
			// For example, a copy taking 400 ms sleeps 1100 ms, and one taking 2000 ms does not
			// sleep.
			long waitTime = (elapsed > minSplashMillis) ? 0 : minSplashMillis - elapsed;
			if (waitTime > 0) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ex) {
					// An interrupt here marks the thread cancelled, which also skips the polling
					// loop.
					cancelled = true;
				}
			}
			// Polls every 2 ms so ActHome is not started while the splash is paused.
			while(!cancelled && !isResumed(ActStart.this)) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException ex) {
					cancelled = true;
					break;
				}
			}
			if (!cancelled) {
				ActStart.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ActStart.this, ActHome.class);
						// CLEAR_TOP with SINGLE_TOP reuses an ActHome already in the task,
						// delivering the intent to its onNewIntent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
			}
		}

	}

}
