package com.sydafen.rapicube;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The engine: the cube lives in the native library RapiCube; this side makes and paints the
 * Android objects (surface, bitmaps), posts the engine's messages to MainActivity.cmsg and checks
 * purchase signatures. Every native call takes the class lock, so the worker thread and the UI
 * thread never see half a turn.
 */
public class CClib {
	public static Handler handler;
	public static volatile boolean running = false;
	public static volatile boolean exit = false;
	public static int width;
	public static Drawable mark;
	public static Bitmap[] intro, basic, middle, high, cfop, basic2, high2, basic4, basic5;
	public static Bitmap[] ag2, ag3, ag4, ag5, ag6, ag7;
	public static byte[] rc2, rc3, rc4, rc5, rc6, rc7;
	public static String[] algor4, algor5;
	/** The app's IAP public key (Base64 X.509). None ships with this build, so nothing verifies. */
	private static final String IAP_PUBLIC_KEY = "";
	private static Surface surface = null;
	private static String filesDir;
	private static long paidDay = -1;
	private static Thread worker = null;
	private static final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();

	/** Tells the engine where its state file lives. */
	public static void initFS(String cache, String files) {
		filesDir = files;
		init(cache, files);
	}
	private static synchronized native void init(String cache, String files);
	/** Reads the state file the first time; true only on that first call. */
	private static synchronized native boolean load();
	private static synchronized native int nGesture(int code, float x, float y);
	private static synchronized native float nMoving(float x, float y);
	public static synchronized native int getParam(int n);
	private static synchronized native int nSetParam(int n, int v);
	public static synchronized native int getMoves(byte[] names, short[] times);
	public static synchronized native int setAlgor(int type, int id);
	/**
	 * The cube seen at w x h as quadrilaterals, farthest first: xy holds 8 coordinates and
	 * colors one ARGB colour per quad. Returns the count.
	 */
	private static synchronized native int scene(int w, int h, float[] xy, int[] colors);
	/** The size of the view that touches come from. */
	private static synchronized native void setView(int w, int h);

	/** The engine's calls that change what the cube shows repaint it. */
	public static int gesture(int code, float x, float y) {
		int r = nGesture(code, x, y);
		draw();
		return r;
	}

	public static float moving(float x, float y) {
		float r = nMoving(x, y);
		draw();
		return r;
	}

	public static int setParam(int n, int v) {
		int r = nSetParam(n, v);
		draw();
		return r;
	}

	/** Called by the engine for each message it posts. */
	static void post(int what) {
		if (handler != null) handler.sendEmptyMessage(what);
	}

	public static void setSurface(Surface s, AssetManager assets) {
		// Detaching passes no assets; an attach may have no surface to paint (nothing is drawn).
		surface = s;
		if (assets == null) return;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		setView(dm.widthPixels, dm.heightPixels);
		load();
		draw();
		post(99);
	}

	public static void draw() {
		Surface s = surface;
		if (s == null || !s.isValid()) return;
		Canvas canvas = s.lockCanvas(null);
		setView(canvas.getWidth(), canvas.getHeight());
		try {
			paint(canvas, canvas.getWidth(), canvas.getHeight());
		} finally {
			s.unlockCanvasAndPost(canvas);
		}
	}

	private static final float[] xy = new float[8 * 1024];
	private static final int[] colors = new int[1024];

	static synchronized void paint(Canvas canvas, int w, int h) {
		canvas.drawColor(Color.rgb(32, 32, 32));
		int n = scene(w, h, xy, colors);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge.setStyle(Paint.Style.STROKE);
		edge.setColor(Color.BLACK);
		edge.setStrokeWidth(Math.max(1, Math.min(w, h) / 300f));
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			path.reset();
			path.moveTo(xy[8 * i], xy[8 * i + 1]);
			for (int k = 1; k < 4; k++) path.lineTo(xy[8 * i + 2 * k], xy[8 * i + 2 * k + 1]);
			path.close();
			fill.setColor(colors[i]);
			canvas.drawPath(path, fill);
			canvas.drawPath(path, edge);
		}
	}

	/** Draws the cube into bm on the worker thread, then posts 100. */
	public static void getBitmap(final Bitmap bm) {
		jobs.add(() -> {
			paint(new Canvas(bm), bm.getWidth(), bm.getHeight());
			post(100);
		});
	}

	/** Runs the worker until exit; NativeService starts it. */
	static synchronized void startWorker(final NativeService service) {
		if (worker != null && worker.isAlive()) return;
		worker = new Thread(() -> {
			while (!exit) {
				try {
					Runnable job = jobs.poll(50, TimeUnit.MILLISECONDS);
					if (job != null) job.run();
				} catch (InterruptedException e) {
					break;
				}
			}
			service.stopSelf();
		}, "RapiCube");
		worker.start();
	}

	public static void stopNet() {
		exit = true;
		running = false;
	}

	/**
	 * Type 1: a purchase whose signature verifies is stored with today's date. Type 0: the stored
	 * purchase is loaded.
	 */
	public static boolean addPurchase(int type, String data, String sign) {
		File f = new File(filesDir, "purchase");
		try {
			if (type == 0) {
				paidDay = f.exists() ? Long.parseLong(new String(Files.readAllBytes(f.toPath())).trim()) : -1;
				return paidDay >= 0;
			}
			if (!verify(data, sign)) return false;
			paidDay = System.currentTimeMillis() / 86400000L;
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(String.valueOf(paidDay).getBytes());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean verify(String data, String sign) {
		if (IAP_PUBLIC_KEY.isEmpty() || data == null || sign == null) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(IAP_PUBLIC_KEY, Base64.DEFAULT)));
			Signature s = Signature.getInstance("SHA256WithRSA");
			s.initVerify(key);
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** Days since the stored purchase, -1 when there is none. */
	public static int queryPaid() {
		if (paidDay < 0) return -1;
		return (int) (System.currentTimeMillis() / 86400000L - paidDay);
	}

	public static native void buildBitmap(int type);
}
