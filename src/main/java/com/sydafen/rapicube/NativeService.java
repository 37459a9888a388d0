package com.sydafen.rapicube;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the engine's worker thread, which draws CClib.getBitmap's and CClib.buildBitmap's
 * pictures off the UI thread until CClib.stopNet sets exit.
 */
public class NativeService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CClib.startWorker(this);
		// After the process is killed the system does not restart the service. Only a new start
		// command runs the worker again.
		return START_NOT_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
