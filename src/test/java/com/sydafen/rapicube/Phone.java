package com.sydafen.rapicube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** Plays the system's part around MainActivity: start, surface, service, touches. */
class Phone {
	ActivityController<MainActivity> controller;
	MainActivity act;

	static Phone start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	static Phone start(Intent intent) {
		// These statics outlive the activity and would keep values from an earlier test in the
		// same run, so each start clears them.
		CClib.running = false;
		CClib.exit = false;
		MainActivity.changeLoc = false;
		MainActivity.lastguidetype = -1;
		MainActivity.noeasy = true;
		IapClient.products.clear();
		IapClient.ownedData.clear();
		IapClient.ownedSignatures.clear();
		AppUpdateClient.update = null;
		Phone p = new Phone();
		p.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		p.act = p.controller.get();
		// Robolectric never creates a SurfaceView's surface by itself.
		p.surface();
		return p;
	}

	/** A started app whose policy dialog was accepted. */
	static Phone ready() {
		Phone p = start();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return p;
	}

	/** The latest dialog's message. */
	static String dialogText() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.TextView t = d == null ? null : d.findViewById(android.R.id.message);
		return t == null ? null : t.getText().toString();
	}

	/** The system creates the cube's surface at the view's size and starts the asked service. */
	void surface() {
		RubiView rv = act.rv;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(rv).getFakeSurfaceHolder();
		// Created before changed, in the order the system calls them, at the view's laid-out size.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, rv.getWidth(), rv.getHeight());
		// Robolectric only records startService; the service is built and started here with
		// startId 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) Robolectric.buildService(NativeService.class, service).create().startCommand(0, 1);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run for ms, as animations and delayed messages need. */
	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the engine's worker to post what the main looper then handles. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// 1000 tries of 20 ms, about 20 s. It then returns without failing and leaves the check to
		// the caller.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** What the cube shows, as pixels of a small picture painted as the surface is. */
	static int[] look() {
		// A fixed size of 216x468, so pictures from different calls compare pixel by pixel.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(216, 468, android.graphics.Bitmap.Config.ARGB_8888);
		CClib.paint(new android.graphics.Canvas(b), 216, 468);
		int[] px = new int[216 * 468];
		b.getPixels(px, 0, 216, 0, 0, 216, 468);
		return px;
	}

	/** A key pressed on the cube view, with shift or not, and its turn played out. */
	void key(int keyCode, boolean shift) {
		long t = SystemClock.uptimeMillis();
		// Shift sets both the general flag and the left-shift flag, as a left shift key does.
		int meta = shift ? android.view.KeyEvent.META_SHIFT_ON | android.view.KeyEvent.META_SHIFT_LEFT_ON : 0;
		act.rv.dispatchKeyEvent(new android.view.KeyEvent(t, t, android.view.KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		act.rv.dispatchKeyEvent(new android.view.KeyEvent(t, t, android.view.KeyEvent.ACTION_UP, keyCode, 0, meta));
		// Time for the turn's animation.
		run(1000);
	}

	/** A key's turn played to its end, as RubiView's animation drives the engine. */
	static void turn(int code) {
		int a = CClib.gesture(code, 0, 0);
		// gesture 3 takes degrees: a = -1 gives -90.
		CClib.gesture(3, 0, a * 90);
		CClib.gesture(3, 1, 0);
	}

	/** The recorded moves as move text. */
	static String moves() {
		byte[] b = new byte[2560];
		// getMoves gives the length of the text it writes into b.
		return new String(b, 0, CClib.getMoves(b, new short[1280]));
	}

	void touch(View v, int action, float x, float y, long down) {
		// All events of one gesture share its down time.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger drag across the cube view in steps, then lifted. */
	void drag(float x0, float y0, float x1, float y1) {
		RubiView rv = act.rv;
		long down = SystemClock.uptimeMillis();
		touch(rv, MotionEvent.ACTION_DOWN, x0, y0, down);
		for (int i = 1; i <= 10; i++) {
			// Ten moves, about one frame of 16 ms apart.
			run(16);
			touch(rv, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down);
		}
		run(500);
		touch(rv, MotionEvent.ACTION_UP, x1, y1, down);
		run(1000);
	}

	void tap(View v) {
		v.performClick();
		idle();
	}

	/** A tap on the cube view, confirmed as single once the double-tap time has passed. */
	void tapCube(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(act.rv, MotionEvent.ACTION_DOWN, x, y, down);
		touch(act.rv, MotionEvent.ACTION_UP, x, y, down);
		// 400 ms passes the double-tap time, so the tap counts as single. The following second
		// plays the turn.
		run(400);
		run(1000);
	}
}
