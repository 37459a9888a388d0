package com.sydafen.rapicube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Hints: the solver behind the tip box and its levels. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {
	/** Plays hints as RubiView's taps do; returns the taps until no hint is left. */
	private static int hints(int max) {
		int taps = 0;
		// Each hint is played the way the animation plays a turn: gesture 3 with the angle, then
		// gesture 3 with 1 to end it. Reaching max returns max, so callers assert a count below
		// it.
		for (; taps < max; taps++) {
			int a = CClib.gesture(7, 0, 0);
			if (a == 0) break;
			CClib.gesture(3, 0, a);
			CClib.gesture(3, 1, 0);
		}
		return taps;
	}

	/** A code's scramble solved by hints alone: the engine posts the solved message. */
	private static int solveCode(Phone p, int code, int max) {
		// Cleared first, so the assert sees only the message that this solve posts.
		p.act.movestr = null;
		CClib.setParam(12, code);
		int taps = hints(max);
		// The solved message is posted; idling hands it to the activity.
		Phone.idle();
		assertEquals("code " + code, String.valueOf(CClib.getParam(5)), p.act.movestr);
		return taps;
	}

	@Test
	public void tapsOnTheCubeSolveAShuffleAtEachLevel() {
		Phone p = Phone.ready();
		p.act.paid = true;
		p.tap(p.act.main.menu);
		p.act.menus.tip.setChecked(true);
		// Turning tips on gives level 3 before any level button is tapped.
		assertEquals(3, CClib.getParam(4));
		for (android.widget.RadioButton level : new android.widget.RadioButton[]{p.act.menus.bai, p.act.menus.mai, p.act.menus.hai}) {
			p.tap(p.act.main.menu);
			p.tap(level);
			p.tap(p.act.main.shuffle);
			BottomSheetBehavior<?> solved = BottomSheetBehavior.from(p.act.binding.solvedSheet);
			int taps = 0;
			while (solved.getState() != BottomSheetBehavior.STATE_EXPANDED && taps++ < 250) p.tapCube(540, 600);
			assertTrue("taps " + taps, taps < 250);
		}
	}

	@Test
	public void threeByThreeCodesAreSolvedByHintsAtEveryLevel() {
		Phone p = Phone.ready();
		for (int level = 1; level <= 3; level++) {
			CClib.setParam(4, level);
			for (int code : new int[]{1111, 40404, 777777}) assertTrue(solveCode(p, code, 250) < 250);
		}
	}

	@Test
	public void twoByTwoCodesAreSolvedByHintsAtLevelsOneAndThree() {
		Phone p = Phone.ready();
		CClib.setParam(1, 2);
		for (int level : new int[]{1, 3}) {
			CClib.setParam(4, level);
			// The 2x2 gets a tighter bound of 60 hints, and level 2 is not run on it.
			for (int code : new int[]{1111, 2222, 31337}) assertTrue(solveCode(p, code, 60) < 60);
		}
	}

	@Test
	public void noHintWhenTipsAreOffTheOrderHasNoneOrTheCubeIsSolved() {
		Phone p = Phone.ready();
		CClib.setParam(4, 1);
		assertEquals(0, CClib.gesture(7, 0, 0));   // solved
		CClib.setParam(12, 99);
		// -1 turns tips off while the scramble stays.
		CClib.setParam(4, -1);
		assertEquals(0, CClib.gesture(7, 0, 0));   // tips off
		CClib.setParam(4, 1);
		assertNotEquals(0, CClib.gesture(7, 0, 0));
		CClib.gesture(3, 1, 0);
		// A fresh scramble on order 4 still gives no hint with tips on.
		CClib.setParam(1, 4);
		CClib.setParam(12, 99);
		assertEquals(0, CClib.gesture(7, 0, 0));   // no hints on a 4x4
	}

	/** White down (the hints' first layer), then a Sune on top: only the last layer is broken. */
	private static void lastLayerOnly(Phone p) {
		CClib.gesture(16, 0, 0);
		// Two x turns put white down before the Sune.
		p.key(KeyEvent.KEYCODE_X, false);
		p.key(KeyEvent.KEYCODE_X, false);
		// The Sune is R U R' U R U2 R'. shift[i] marks key i as a prime turn, and U2 is two U
		// keys.
		int[] keys = {KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_U,
				KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_R};
		boolean[] shift = {false, false, true, false, false, false, false, true};
		for (int i = 0; i < keys.length; i++) p.key(keys[i], shift[i]);
	}

	@Test
	public void laterStagesKeepWhatEarlierOnesMade() {
		Phone p = Phone.ready();
		for (int level = 1; level <= 3; level++) {
			CClib.setParam(4, level);
			lastLayerOnly(p);
			int taps = hints(80);   // the basic method twists corners with R' D' R D in pairs
			// Level 1 may take up to 64 hints, the higher levels 40.
			assertTrue("level " + level + " taps " + taps, taps > 0 && taps <= (level == 1 ? 64 : 40));
			assertEquals(0, CClib.gesture(7, 0, 0));
		}
		// one pair out of its slot (white down): the cross and the other slots stay
		CClib.setParam(4, 2);
		CClib.gesture(16, 0, 0);
		p.key(KeyEvent.KEYCODE_X, false);
		p.key(KeyEvent.KEYCODE_X, false);
		// R U R' takes one pair out; putting it back needs at most 12 hints.
		p.key(KeyEvent.KEYCODE_R, false);
		p.key(KeyEvent.KEYCODE_U, false);
		p.key(KeyEvent.KEYCODE_R, true);
		assertTrue(hints(80) <= 12);
	}

	@Test
	public void easyModeShowsTheHintAndTheLevelChangesIt() {
		Phone p = Phone.ready();
		lastLayerOnly(p);
		CClib.setParam(4, 1);
		int[] plain = Phone.look();
		CClib.setParam(11, 1);
		int[] easy1 = Phone.look();
		assertFalse(Arrays.equals(plain, easy1));   // the layer to turn is marked
		// on the 2x2 the basic method builds a layer, the high one a face: their hints part
		CClib.setParam(1, 2);
		int differ = 0;
		// Of codes 1 to 10, at least one must look different at levels 1 and 3.
		for (int code = 1; code <= 10; code++) {
			CClib.setParam(12, code);
			CClib.setParam(4, 1);
			int[] basic = Phone.look();
			CClib.setParam(4, 3);
			if (!Arrays.equals(basic, Phone.look())) differ++;
		}
		assertTrue(differ > 0);
		// Same cube, same state, easy mode off. The picture must match the first plain one, so the
		// marks alone made the difference.
		CClib.setParam(1, 3);
		lastLayerOnly(p);
		CClib.setParam(4, 1);
		CClib.setParam(11, 0);
		assertTrue(Arrays.equals(plain, Phone.look()));
	}
}
