/*
 * Drives the app through its real views under Robolectric, with Phone supplying the running
 * activity and the input. Each test starts from Phone.ready, feeds it drags, keys, taps or
 * touches, and lets simulated time pass with Phone.run. It then checks the move text from
 * Phone.moves, the arrays from Phone.look and engine params read through CClib. Arrays from look
 * taken before and after serve as snapshots of the cube, so equal arrays mean the same picture.
 */
package com.sydafen.rapicube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cube's jobs through the real views: turning, shuffling, undo, modes, save. */
@RunWith(RobolectricTestRunner.class)
public class CubeTest {
	@Test
	public void dragAlongTheFrontTopRowTurnsTheUpLayer() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		// the front face's top row lies left of the middle, just above the cube's centre
		p.drag(300, 470, 520, 550);
		// One drag records one quarter turn, and the changed picture shows the turn was applied,
		// not only written down.
		assertEquals("U'", Phone.moves());
		assertFalse(java.util.Arrays.equals(solved, Phone.look()));
	}

	@Test
	public void dragOffTheCubeTurnsTheWholeView() {
		Phone p = Phone.ready();
		p.drag(100, 1500, 400, 1500);
		// Starting off the cube, the same kind of drag turns the whole view instead of a layer.
		assertEquals("Y'", Phone.moves());
	}

	@Test
	public void keysTurnClockwiseAndWithShiftBack() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		p.key(KeyEvent.KEYCODE_R, false);
		p.key(KeyEvent.KEYCODE_U, true);
		p.key(KeyEvent.KEYCODE_X, false);
		assertEquals("R U' X", Phone.moves());
		// One X and three more make four, a full rotation. U then cancels U' and shift R cancels
		// R, undoing the moves in reverse order.
		for (int i = 0; i < 3; i++) p.key(KeyEvent.KEYCODE_X, false);   // shift X is F: the keys overlap
		p.key(KeyEvent.KEYCODE_U, false);
		p.key(KeyEvent.KEYCODE_R, true);
		assertArrayEquals(solved, Phone.look());
	}

	@Test
	public void shuffleScramblesAndLongPressResets() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		p.tap(p.act.main.shuffle);
		// A shuffle leaves param 13 nonzero and equal to param 12, the pair the match test fills
		// with a typed code.
		assertTrue(CClib.getParam(13) > 0);
		assertEquals(CClib.getParam(12), CClib.getParam(13));
		assertFalse(java.util.Arrays.equals(solved, Phone.look()));
		p.act.main.shuffle.performLongClick();
		assertEquals(0, CClib.getParam(13));
		assertArrayEquals(solved, Phone.look());
	}

	@Test
	public void undoTakesBackOneMoveAndLongPressAll() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		p.key(KeyEvent.KEYCODE_F, false);
		int[] afterF = Phone.look();
		p.key(KeyEvent.KEYCODE_D, false);
		p.tap(p.act.main.undo);
		// A second of simulated time lets the undo finish; of F D, only F is left.
		Phone.run(1000);
		assertEquals("F", Phone.moves());
		assertArrayEquals(afterF, Phone.look());
		p.key(KeyEvent.KEYCODE_L, false);
		p.act.main.undo.performLongClick();
		// Param 5 counts the moves (EngineTest sees it reach 210), so 0 means every move was taken
		// back.
		assertEquals(0, CClib.getParam(5));
		assertArrayEquals(solved, Phone.look());
	}

	@Test
	public void aSolveShowsTheSolvedSheetAndShares() throws Exception {
		Phone p = Phone.ready();
		p.key(KeyEvent.KEYCODE_B, false);
		p.key(KeyEvent.KEYCODE_U, false);
		longPressCorner(p);   // the scrambled state is the start point
		assertEquals("Current state saved !", ShadowToast.getTextOfLatestToast());
		p.key(KeyEvent.KEYCODE_U, true);
		p.key(KeyEvent.KEYCODE_B, true);
		BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(p.act.binding.solvedSheet);
		Phone.run(1000);
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
		// Only the two moves after the saved start point count, so B and U are absent from the
		// count and from the detail.
		assertEquals("2", p.act.solved.moves.getText().toString());
		assertTrue(p.act.solved.time.getText().toString().matches("\\d+\\.\\d\\d"));
		assertEquals("U' B'", p.act.solved.detail.getText().toString());

		p.tap(p.act.solved.share);
		// The chooser is not started at once, so the test polls until an activity is pending.
		Phone.waitFor(() -> org.robolectric.Shadows.shadowOf(p.act).peekNextStartedActivity() != null);
		android.content.Intent chooser = org.robolectric.Shadows.shadowOf(p.act).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(new java.io.File(p.act.getExternalCacheDir(), "RapiCube_tmp.png").length() > 0);
		android.content.ClipboardManager cm = (android.content.ClipboardManager) p.act.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("Moves: 2"));
	}

	@Test
	public void replayPlaysTheRecordAgain() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		p.key(KeyEvent.KEYCODE_R, false);
		Phone.run(5000);
		p.key(KeyEvent.KEYCODE_U, false);
		int[] end = Phone.look();
		p.tap(p.act.main.menu);
		p.tap(p.act.menus.replay);
		assertArrayEquals(solved, Phone.look());   // rewound to the start point
		// Right after the rewind, reMax still holds 2, one for each recorded move.
		assertEquals(2, p.act.reMax);
		Phone.run(1500);
		assertEquals(2, p.act.reMax);   // the second move waits its 6 s pause
		p.touch(p.act.rv, MotionEvent.ACTION_DOWN, 540, 600, SystemClock.uptimeMillis());   // a touch hurries it
		Phone.run(1000);
		// After the touch, a second finishes the replay, and the record still reads R U, so
		// replaying adds no moves.
		assertEquals(0, p.act.reMax);
		assertArrayEquals(end, Phone.look());
		assertEquals("R U", Phone.moves());
	}

	@Test
	public void orderChangeIsPaidAndGivesASolvedCube() {
		Phone p = Phone.ready();
		p.act.paid = true;
		p.tap(p.act.main.menu);
		p.tap(p.act.menus.cube5);
		// With paid set, the order change goes ahead at once; the next R being the only move shows
		// the record began again.
		assertEquals(5, CClib.getParam(1));
		assertEquals(1, CClib.getParam(10));
		assertFalse(p.act.menus.tip.isEnabled());
		p.key(KeyEvent.KEYCODE_R, false);
		assertEquals("R", Phone.moves());
	}

	@Test
	public void modesSwitchFromTheMenu() {
		Phone p = Phone.ready();
		int[] front = Phone.look();
		p.tap(p.act.main.menu);
		p.act.menus.backmode.setChecked(true);
		// Each mode box sets its own param to 1; blind mode also clears easy mode and shows the
		// timer.
		assertEquals(1, CClib.getParam(2));
		assertFalse(java.util.Arrays.equals(front, Phone.look()));
		p.act.menus.easymode.setChecked(true);
		assertEquals(1, CClib.getParam(11));
		p.act.menus.blindmode.setChecked(true);
		assertEquals(1, CClib.getParam(3));
		assertFalse(p.act.menus.easymode.isChecked());
		assertTrue(p.act.main.timer.isShown());
		Phone.run(2100);
		assertTrue(p.act.main.timer.getText().toString().matches("\\d+"));
	}

	@Test
	public void blindHidesTheStickersOnceTheSolveStarts() {
		Phone p = Phone.ready();
		p.act.menus.blindmode.setChecked(true);
		p.tap(p.act.main.shuffle);
		int[] shown = Phone.look();
		p.key(KeyEvent.KEYCODE_F, false);
		int[] hidden = Phone.look();
		// The grey cover appears only after the first move, not on the shuffle.
		assertTrue(greys(hidden) > 1000);
		assertTrue(greys(shown) < 50);
	}

	@Test
	public void matchCodeScramblesTheSameEveryTime() {
		Phone p = Phone.ready();
		p.act.paid = true;
		p.tap(p.act.main.menu);
		p.tap(p.act.menus.match);
		p.tap(p.act.synch.codesyn);   // empty: shows the current code
		// With nothing typed, param 12 is shown by its last six digits, e.g. 1234567 shows as
		// 234567.
		assertEquals(String.valueOf(CClib.getParam(12) % 1000000), p.act.synch.syncode.getText().toString());
		p.tap(p.act.synch.clear);
		for (android.widget.TextView k : new android.widget.TextView[]{p.act.synch.four, p.act.synch.two, p.act.synch.one})
			p.tap(k);
		assertEquals("421", p.act.synch.syncode.getText().toString());
		p.tap(p.act.synch.codesyn);
		assertEquals(421, CClib.getParam(13));
		int[] first = Phone.look();
		p.tap(p.act.main.shuffle);
		assertFalse(java.util.Arrays.equals(first, Phone.look()));
		CClib.setParam(12, 421);
		assertArrayEquals(first, Phone.look());
	}

	@Test
	public void aMatchLinkScramblesAtStart() {
		android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
				android.net.Uri.parse("rapicube://match/135790"));
		Phone.start(link);
		// The link's number becomes the match code, so the cube starts scrambled with 135790.
		assertEquals(135790, CClib.getParam(13));
	}

	@Test
	public void theStateSurvivesARestart() {
		Phone p = Phone.ready();
		p.act.menus.backmode.setChecked(true);
		p.key(KeyEvent.KEYCODE_L, false);
		int[] before = Phone.look();
		p.controller.pause().stop().destroy();   // gesture 97 on pause
		// a new process: the engine starts empty and reads the state file
		CClib.initFS("/", "/nonexistent");
		Phone q = Phone.start();
		assertEquals(0, CClib.getParam(20));
		assertEquals(1, CClib.getParam(2));
		assertEquals("L", Phone.moves());
		assertArrayEquals(before, Phone.look());
	}

	private static int greys(int[] px) {
		int n = 0;
		// Counts pixels that are exactly opaque mid grey, the colour blind mode covers stickers
		// with.
		for (int c : px) if (c == 0xFF808080) n++;
		return n;
	}

	private static void longPressCorner(Phone p) {
		RubiView rv = p.act.rv;
		float x = rv.getWidth() - 180, y = rv.getHeight() - 180;
		long down = SystemClock.uptimeMillis();
		p.touch(rv, MotionEvent.ACTION_DOWN, x, y, down);
		// A second held between down and up makes this a long press; idle then runs what the press
		// posted, such as the toast.
		Phone.run(1000);
		p.touch(rv, MotionEvent.ACTION_UP, x, y, down);
		Phone.idle();
	}
}
