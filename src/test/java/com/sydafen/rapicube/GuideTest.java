/*
 * Drives the guide and puzzle screens the way a user would, through a Phone that stands in for the
 * device. The open and pick helpers tap the menu, wait for MainActivity.lastguidetype to match the
 * asked type, and then click a picture in the guide list. The tests then check sheet states, list
 * sizes and CClib parameters. CClib's parameters are static, so each test begins with
 * Phone.ready(), which restarts the activity.
 */
package com.sydafen.rapicube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guides, algorithm practice and puzzles through the menu and the sheets. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/** Opens a guide from the menu and waits for its pictures. */
	static void open(Phone p, TextView item, int type) throws InterruptedException {
		p.tap(p.act.main.menu);
		p.tap(item);
		// waitFor polls up to 1000 times, 20 ms apart, and runs the main looper between polls. The
		// guide counts as loaded once lastguidetype equals type.
		Phone.waitFor(() -> MainActivity.lastguidetype == type);
		Phone.run(500);
	}

	/** Taps the picture of guide item k, as a user picks its algorithm. */
	static void pick(Phone p, int k) {
		RecyclerView list = p.act.binding.list;
		// Scrolling alone does not bind a row under Robolectric. The measure and layout calls that
		// follow lay the list out, so findViewHolderForAdapterPosition can return a holder for
		// 2k+1. Without them it can return null and the cast below fails.
		list.scrollToPosition(2 * k + 1);
		list.measure(0, 0);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		Phone.run(100);
		GuideAdapter.GuideHolder h = (GuideAdapter.GuideHolder) list.findViewHolderForAdapterPosition(2 * k + 1);
		h.binding.bitmap.performClick();
		Phone.run(500);
	}

	@Test
	public void everyGuideOpensWithItsPicturesAndTexts() throws Exception {
		Phone p = Phone.ready();
		// paid is set so guides behind the full version open; ShellTest shows that unpaid features
		// are refused.
		p.act.paid = true;
		TextView[] items = {p.act.menus.about, p.act.menus.intro, p.act.menus.basic, p.act.menus.middle,
				p.act.menus.high, p.act.menus.cfop};
		for (int type = 0; type <= 9; type++) {
			// Worked values: types 0 to 5 give order 3, types 6 and 7 give order 2, type 8 gives 4
			// and type 9 gives 5.
			int order = type < 6 ? 3 : type < 8 ? 2 : type - 4;
			CClib.setParam(1, order);
			// Types below 6 use their own menu item, type 7 uses items[4] (high), and types 6, 8
			// and 9 use items[2] (basic).
			open(p, items[type < 6 ? type : type == 7 ? 4 : 2], type);
			assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(p.act.binding.list).getState());
			// The list holds one note row at position 0 plus two rows per guide item, which is why
			// pick finds item k's picture at 2k+1.
			assertEquals(2 * CClib.ITEMS[type] + 1, p.act.binding.list.getAdapter().getItemCount());
			GuideAdapter.GuideHolder first = (GuideAdapter.GuideHolder) p.act.binding.list.findViewHolderForAdapterPosition(0);
			assertTrue(first.binding.note.getText().length() > 5);
			GuideAdapter.GuideHolder picture = (GuideAdapter.GuideHolder) p.act.binding.list.findViewHolderForAdapterPosition(1);
			assertNotNull(picture.binding.bitmap.getDrawable());
			// Back closes the guide before the next type opens; the 500 ms lets the sheet settle.
			p.act.onBackPressed();
			Phone.run(500);
		}
	}

	@Test
	public void anAlgorithmOfEachTypeOpensItsPractice() throws Exception {
		Phone p = Phone.ready();
		p.act.paid = true;
		// For example, {7, 2, 4, 3} sets order 2, opens the high menu item, waits for type 7 and
		// picks guide item 3.
		int[][] cases = {{2, 3, 2, 4}, {3, 3, 3, 7}, {4, 3, 4, 8}, {5, 3, 5, 12}, {6, 2, 2, 2}, {7, 2, 4, 3},
				{8, 4, 2, 4}, {9, 5, 2, 6}};   // type, order, menu item, guide item
		// The array is indexed by the cases' menu-item column, which only uses 2 to 5, so indexes
		// 0 and 1 stay null.
		TextView[] items = {null, null, p.act.menus.basic, p.act.menus.middle, p.act.menus.high, p.act.menus.cfop};
		for (int[] c : cases) {
			CClib.setParam(1, c[1]);
			// Clearing lastguidetype makes open wait for this guide's load instead of matching a
			// value left from the last round.
			MainActivity.lastguidetype = -1;
			open(p, items[c[2]], c[0]);
			pick(p, c[3]);
			assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(p.act.binding.algorSheet).getState());
			// Opening the practice must not change the order that was set for the guide.
			assertEquals(c[1], CClib.getParam(1));
			assertTrue(p.act.algor.agList.getAdapter().getItemCount() > 0);
			p.act.onBackPressed();
			Phone.run(500);
		}
	}

	@Test
	public void practiceFollowsTheMovesAndAWrongMoveResets() throws Exception {
		Phone p = Phone.ready();
		open(p, p.act.menus.basic, 2);
		pick(p, 3);   // R U R' U'
		AlgorAdapter ag = (AlgorAdapter) p.act.algor.agList.getAdapter();
		assertEquals(4, ag.count);
		p.tapCube(540, 600);   // a tap plays the next move
		assertEquals(1, ag.pi);
		p.key(android.view.KeyEvent.KEYCODE_U, false);
		assertEquals(2, ag.pi);
		p.key(android.view.KeyEvent.KEYCODE_F, false);   // wrong
		// A move off the algorithm drops the progress back to 0. The next tap plays F' to undo it,
		// which puts the progress back at 2.
		assertEquals(0, ag.pi);
		p.tapCube(540, 600);   // back onto the way: F undone
		assertEquals("R U F F'", Phone.moves());
		assertEquals(2, ag.pi);
		p.tapCube(540, 600);
		p.tapCube(540, 600);
		assertEquals(4, ag.pi);
		// down to the next algorithm, up again, begin anew, back to the guide
		p.act.algor.agDown.performClick();
		assertEquals(8, ((AlgorAdapter) p.act.algor.agList.getAdapter()).count);
		p.act.algor.agUp.performClick();
		assertEquals(4, ((AlgorAdapter) p.act.algor.agList.getAdapter()).count);
		p.key(android.view.KeyEvent.KEYCODE_R, false);
		p.act.algor.agBegin.performClick();
		// Pressing agBegin after the R key brings param 5 back to 0.
		assertEquals(0, CClib.getParam(5));
		p.act.algor.agGuide.performClick();
		Phone.run(500);
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(p.act.binding.list).getState());
	}

	@Test
	public void puzzlesOfEveryRatingAreSolvedWithinTheirTarget() throws Exception {
		Phone p = Phone.ready();
		p.act.paid = true;
		p.tap(p.act.main.menu);
		p.tap(p.act.menus.puzzle);
		Phone.run(500);
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(p.act.binding.algorSheet).getState());
		assertTrue(p.act.menus.easymode.isChecked());
		// Ratings 1 to 5 are tried in turn, and each must be solved in at most r moves.
		for (int r = 1; r <= 5; r++) {
			p.act.algor.grade.setRating(r);
			assertEquals(r, CClib.getParam(8));
			assertTrue(p.act.algor.target.getText().toString().startsWith(r + " "));
			// easy mode shows the next move on the cube; the user turns it
			BottomSheetBehavior<?> solved = BottomSheetBehavior.from(p.act.binding.solvedSheet);
			// At most 2r turns are played. Each turn reads the hint angle and sets rv.rot to its
			// sign. rot_more is 90 only for a half turn, so a = -180 gives rot -1 and rot_more 90.
			for (int t = 0; t < 2 * r && solved.getState() != BottomSheetBehavior.STATE_EXPANDED; t++) {
				int a = CClib.gesture(7, 0, 0);
				p.act.rv.rot = a > 0 ? 1 : -1;
				p.act.rv.rot_more = (a == 180 || a == -180) ? 90 : 0;
				p.act.rv.rotating(300);
				Phone.run(1000);
			}
			assertEquals(BottomSheetBehavior.STATE_EXPANDED, solved.getState());
			assertTrue(Integer.parseInt(p.act.solved.moves.getText().toString()) <= r);
			solved.setState(BottomSheetBehavior.STATE_COLLAPSED);   // swiped away
			Phone.run(500);
		}
		p.act.algor.agDown.performClick();   // 3x3 -> 5x5
		assertEquals(5, CClib.getParam(1));
		// agDown and agUp step the order; the asserts pin where the two presses land, 5 and then
		// 2.
		p.act.algor.agUp.performClick();
		p.act.algor.agUp.performClick();
		assertEquals(2, CClib.getParam(1));
		p.tap(p.act.main.shuffle);   // a new puzzle at the rating
		// Shuffling keeps the rating of 5 that was set last.
		assertEquals(5, CClib.getParam(8));
		p.act.onBackPressed();   // leaves the puzzle: the cube is reset
		Phone.run(500);
		assertEquals(0, CClib.getParam(5));
		assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(p.act.binding.algorSheet).getState());
		p.tap(p.act.main.logon);   // the title shows the puzzle's target
		assertEquals("5", p.act.main.timer.getText().toString());
		assertTrue(p.act.main.timer.isShown());
		// After 3100 ms the title's roughly 3 s display has ended.
		Phone.run(3100);
		assertFalse(p.act.main.timer.isShown());
		p.act.menus.blindmode.setChecked(true);   // the blind clock still ticks after the title's 3 s
		Phone.run(1100);
		assertTrue(p.act.main.timer.isShown());
		p.act.menus.blindmode.setChecked(false);
		p.tap(p.act.main.logon);
		Phone.run(1000);
		p.act.menus.blindmode.setChecked(true);   // and when blind mode comes on during them
		Phone.run(3000);
		assertTrue(p.act.main.timer.isShown());
	}
}
