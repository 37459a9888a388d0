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
	/**
	 * post() drops messages until this is set.
	 */
	public static Handler handler;
	public static volatile boolean running = false;
	public static volatile boolean exit = false;
	public static int width;
	public static Drawable mark;
	public static Bitmap[] intro, basic, middle, high, cfop, basic2, high2, basic4, basic5;
	public static Bitmap[] ag2, ag3, ag4, ag5, ag6, ag7;
	/*
	 * The guides' algorithms, one per guide item, as their texts name them. rc2..rc7 are
	 * length-prefixed records of getTurnBM codes (AlgorAdapter.turnCode), a half turn as two.
	 */
	public static byte[] rc2 = table("F2", "U' R' F R", "R U R'", "R U R' U'",
			"U R U' R' U' F' U F", "U' L' U L U F U' F'", "F U R U' R' F'", "F R U R' U' F'",
			"R U R' U R U2 R'", "R U R' U R U2 R' U", "U R U' L' U R' U' L", "R' D' R D");
	public static byte[] rc3 = table("U R U' R'", "U' L' U L", "R U2 R' U' R U R'", "R U' R' U F' U' F",
			"R U R' U' R U R'", "F R U R' U' F'", "R U R' U R U2 R'", "R' F R' B2 R F' R' B2 R2",
			"R U' R U R U R U' R' U' R2", "R2 U R U R' U' R' U' R' U R'");
	public static byte[] rc4 = table("R U R' U2 R U' R'", "R U2 R' U' R U R'", "U' R U' R' U R U R'",
			"U F' U F U' F' U' F", "R U R' U R U2 R'", "R U2 R' U' R U' R'", "R U2 R' U' R U R' U' R U' R'",
			"R2 D R' U2 R D' R' U2 R'", "R U R' U' R' F R2 U' R' U' R U R' F'",
			"F R U' R' U' R U R' F' R U R' U' R' F R F'", "R U' R U R U R U' R' U' R2",
			"R2 U R U R' U' R' U' R' U R'", "R2 U2 R U2 R2 U2 R2 U2 R U2 R2", "R' F R' B2 R F' R' B2 R2",
			"R B' R F2 R' B R F2 R2");
	public static byte[] rc5 = table("R U' R U R U R U' R' U' R2", "R2 U R U R' U' R' U' R' U R'",
			"R' F R' B2 R F' R' B2 R2", "R B' R F2 R' B R F2 R2", "R U R' U' R' F R2 U' R' U' R U R' F'",
			"F R U' R' U' R U R' F' R U R' U' R' F R F'",
			"R U R' U R U2 R'", "R U2 R' U' R U' R'", "R2 D R' U2 R D' R' U2 R'", "R U R D R' U' R D' R2",
			"R' F' L F R F' L' F", "R U R' U R U' R' U R U2 R'", "R U2 R2 U' R2 U' R2 U2 R",
			"F R U R' U' F' U2 F R U R' U' F'", "F R U R' U' F' U F R U R' U' F'", "F R U R' U' F'",
			"R U R' U R U' R' U' R' F R F'", "F U R U' R' F'", "F U R U' R' F' R U R' U R U2 R'",
			"F U R U' R' F' R U2 R' U' R U' R'", "F U R U' R' U R U' R' F'",
			"R U2 R' U' R U R' U' R U' R' F R U R' U' F'", "R U R' U' R' F R F'", "F R U' R' U' R U R' F'",
			"R U R' U R' F R F' R U2 R'", "F R U R' U' F' R U R' U' R' F R F'", "R U R' U' R' F R F' F R U R' U' F'",
			"F R U R' U' R U R' U' F'", "F R U R' U' R U R' U' R U R' U' F'", "R U R' U R U' R' U R U2 R'",
			"R' U' R U' R' U2 R", "R U R' U R U2 R' U R U2 R' U' R U' R'", "R U2 R' U' R U' R' U2 R U R' U R U2 R'",
			"R2 D R' U2 R D' R' U2 R' U R U2 R'", "R U R D R' U' R D' R2 U2 R U2 R'",
			"R U R' U' R' F R F' U2 R U R' U' R' F R F'");
	public static byte[] rc6 = table("R U R' U'", "R U2 R' U' R U R'", "U R U' L' U R' U' L");
	public static byte[] rc7 = table("R U R' U R U2 R'", "R U2 R' U' R U' R'", "R2 D R' U2 R D' R' U2 R'",
			"R2 U2 R U2 R2", "R U R' U' R' F R2 U' R' U' R U R' F'", "F R U' R' U' R U R' F' R U R' U' R' F R F'");
	public static String[] algor4 = {"Uw' R U R' F R' F' R Uw", "Dw R F' U R' F Dw'", "R U R' F R' F' R",
			"Rw U2 X Rw U2 Rw U2 Rw' U2 Lw U2 Rw' U2 Rw U2 Rw' U2 Rw'", "2R2 U2 2R2 Uw2 2R2 Uw2",
			"Rw U Rw' U Rw U2 Rw'", "Rw U R' U' Rw' F R F'"};
	public static String[] algor5 = {"Uw' R U R' F R' F' R Uw", "Dw R F' U R' F Dw'", "R U R' F R' F' R",
			"Rw U2 X Rw U2 Rw U2 Rw' U2 Lw U2 Rw' U2 Rw U2 Rw' U2 Rw'", "Rw U Rw' U Rw U2 Rw'",
			"Rw U R' U' Rw' F R F'", "3R U2 3R' U2 3R U2 3R'"};
	/** Guide items per type 0..9, as the string tables of showGuideSheet hold them. */
	static final int[] ITEMS = {4, 8, 12, 10, 15, 36, 4, 6, 11, 11};

	/**
	 * Each record is one count byte followed by its codes. The count is read back as a signed
	 * byte, so an algorithm must parse to at most 127 codes.
	 */
	static byte[] table(String... algs) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (String a : algs) {
			// Passing 10000 makes the adapter parse the text instead of reading a table.
			AlgorAdapter p = new AlgorAdapter(a.getBytes(), 10000);
			out.write(p.count);
			out.write(p.ags, 0, p.count);
		}
		return out.toByteArray();
	}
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
		// filesDir is kept for the purchase file; the engine gets both directories.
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
		// Messages are 99 after an attach, 100 after getBitmap, and a guide type 0..9 after
		// buildBitmap.
		if (handler != null) handler.sendEmptyMessage(what);
	}

	public static void setSurface(Surface s, AssetManager assets) {
		// Detaching passes no assets; an attach may have no surface to paint (nothing is drawn).
		surface = s;
		// A detach only clears the surface: nothing is loaded or drawn.
		if (assets == null) return;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		setView(dm.widthPixels, dm.heightPixels);
		// The state file is read only once per process; later attaches reuse the engine's state.
		load();
		draw();
		post(99);
	}

	public static void draw() {
		Surface s = surface;
		// The surface is read once into s, so a detach on another thread cannot null it partway
		// through this call.
		if (s == null || !s.isValid()) return;
		Canvas canvas = s.lockCanvas(null);
		// Touches are mapped against the size actually drawn, not the display size set at attach.
		setView(canvas.getWidth(), canvas.getHeight());
		try {
			paint(canvas, canvas.getWidth(), canvas.getHeight());
		} finally {
			// The unlock is in finally so that a throwing paint does not leave the surface locked.
			s.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * These buffers hold up to 1024 quads. They are shared by every paint, which the class lock
	 * keeps one at a time.
	 */
	private static final float[] xy = new float[8 * 1024];
	private static final int[] colors = new int[1024];

	static synchronized void paint(Canvas canvas, int w, int h) {
		canvas.drawColor(Color.rgb(32, 32, 32));
		int n = scene(w, h, xy, colors);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge.setStyle(Paint.Style.STROKE);
		edge.setColor(Color.BLACK);
		// The outline scales with the view: a 1080 px short side gives 3.6 px, and it is never
		// below 1 px.
		edge.setStrokeWidth(Math.max(1, Math.min(w, h) / 300f));
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			path.reset();
			path.moveTo(xy[8 * i], xy[8 * i + 1]);
			// Corner k of quad i is at xy[8i+2k] and xy[8i+2k+1].
			for (int k = 1; k < 4; k++) path.lineTo(xy[8 * i + 2 * k], xy[8 * i + 2 * k + 1]);
			path.close();
			fill.setColor(colors[i]);
			// Quads come farthest first, so nearer ones paint over both the fill and outline
			// behind them.
			canvas.drawPath(path, fill);
			canvas.drawPath(path, edge);
		}
	}

	/** Draws the cube into bm on the worker thread, then posts 100. */
	public static void getBitmap(final Bitmap bm) {
		// The job runs only while a worker is running; until then it waits in the queue.
		jobs.add(() -> {
			paint(new Canvas(bm), bm.getWidth(), bm.getHeight());
			post(100);
		});
	}

	/** Runs the worker until exit; NativeService starts it. */
	static synchronized void startWorker(final NativeService service) {
		// Only one worker runs at a time; a repeated start while it lives does nothing.
		if (worker != null && worker.isAlive()) return;
		worker = new Thread(() -> {
			while (!exit) {
				try {
					// The timeout lets the loop see exit within about 50 ms even when no jobs
					// arrive.
					Runnable job = jobs.poll(50, TimeUnit.MILLISECONDS);
					if (job != null) job.run();
				} catch (InterruptedException e) {
					break;
				}
			}
			// The service ends with its worker.
			service.stopSelf();
		}, "RapiCube");
		worker.start();
	}

	public static void stopNet() {
		// Nothing here resets exit, so a worker started afterwards leaves its loop at once.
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
				// The file holds the purchase day as decimal text; bad content throws and returns
				// false.
				paidDay = f.exists() ? Long.parseLong(new String(Files.readAllBytes(f.toPath())).trim()) : -1;
				return paidDay >= 0;
			}
			if (!verify(data, sign)) return false;
			// This counts whole UTC days since 1970, at 86400000 ms per day.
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
			// The signature is checked over the UTF-8 bytes of data; sign is Base64.
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** Days since the stored purchase, -1 when there is none. */
	public static int queryPaid() {
		if (paidDay < 0) return -1;
		// A purchase made today gives 0.
		return (int) (System.currentTimeMillis() / 86400000L - paidDay);
	}

	/**
	 * Sets the cube, for one picture, to what guide item id of type shows (-1 puts the cube
	 * back); returns the moves of the item's algorithm.
	 */
	private static synchronized native int itemState(int type, int id);

	/**
	 * Builds the pictures of a guide type at width px on the worker thread, then posts the type:
	 * each item's cube and, for types 2..7, its algorithm as a strip of turn icons. Type 0 fills
	 * MainActivity.manb, its pictures marked with mark.
	 */
	public static void buildBitmap(final int type) {
		// The width is taken when the job is queued; before layout it falls back to 1080.
		final int w = width > 0 ? width : 1080;
		jobs.add(() -> {
			// Type 0 is built once. A repeat request posts nothing.
			if (type == 0 && MainActivity.manb[0] != null) return;
			int n = ITEMS[type];
			Bitmap[] pics = (type == 0) ? MainActivity.manb : new Bitmap[n];
			Bitmap[] strips = (type >= 2 && type <= 7) ? new Bitmap[n] : null;
			// Types 0, 1, 8 and 9 have no record table and get no strips.
			byte[] rc = new byte[][]{null, null, rc2, rc3, rc4, rc5, rc6, rc7, null, null}[type];
			int off = 0;
			for (int i = 0; i < n; i++) {
				// Pictures are w by w/3, for example 1080 by 360.
				Bitmap b = Bitmap.createBitmap(w, w / 3, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				// The lock is held across the item state, the paint and the reset, so no other
				// native call sees the item's cube.
				synchronized (CClib.class) {
					itemState(type, i);
					paint(c, w, w / 3);
					itemState(-1, 0);
				}
				if (type == 0 && mark != null) {
					int m = w / 12;
					// The mark is a w/12 square, inset m/2 from the bottom-left. At w 1080 its
					// bounds are 45,225 to 135,315.
					mark.setBounds(m / 2, w / 3 - m - m / 2, m / 2 + m, w / 3 - m / 2);
					mark.draw(c);
				}
				pics[i] = b;
				// type 6's first item is a header; its records start with the second item
				int rec = (type == 6) ? i - 1 : i;
				if (strips != null && rec >= 0) {
					strips[i] = strip(rc, off, w);
					// This skips the count byte and the codes. Records must come in the same order
					// as the items.
					off += rc[off] + 1;
				}
			}
			switch (type) {
				case 1: intro = pics; break;
				case 2: basic = pics; ag2 = strips; break;
				case 3: middle = pics; ag3 = strips; break;
				case 4: high = pics; ag4 = strips; break;
				case 5: cfop = pics; ag5 = strips; break;
				case 6: basic2 = pics; ag6 = strips; break;
				case 7: high2 = pics; ag7 = strips; break;
				case 8: basic4 = pics; break;
				case 9: basic5 = pics; break;
			}
			post(type);
		});
	}

	/** One record's turn icons in rows of twelve. */
	private static Bitmap strip(byte[] rc, int off, int w) {
		// Rows round up, with at least one. For example, 14 codes at w 1080 give two rows of 90 px
		// icons.
		int count = rc[off], size = w / 12, rows = Math.max(1, (count + 11) / 12);
		Bitmap b = Bitmap.createBitmap(w, size * rows, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		for (int k = 0; k < count; k++) {
			// Icon k goes in column k%12 and row k/12.
			c.drawBitmap(RubiView.getTurnBM(rc[off + 1 + k], size), (k % 12) * size, (k / 12) * size, null);
		}
		return b;
	}
}
