/*
 * Checks the engine's rules by calling CClib directly, as the views do. Phone.turn and gesture
 * codes change the cube, params are set and read, and Phone.look pictures are compared. Gesture 3
 * carries an angle during a turn, and called with x 1 it settles that turn.
 */
package com.sydafen.rapicube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The engine's rules, through CClib as RubiView and MainActivity call it. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Test
	public void repeatingRUOneHundredAndFiveTimesSolves() {
		Phone.ready();
		int[] solved = Phone.look();
		// After 104 repetitions the cube is not yet back, after 105 it is, and all 210 quarter
		// turns count in param 5.
		for (int i = 0; i < 104; i++) { Phone.turn(39); Phone.turn(42); }
		assertFalse(Arrays.equals(solved, Phone.look()));
		Phone.turn(39); Phone.turn(42);
		assertArrayEquals(solved, Phone.look());
		assertEquals(210, CClib.getParam(5));
	}

	@Test
	public void settlingEndsAtTheNearestQuarter() {
		Phone p = Phone.ready();
		int[] solved = Phone.look();
		CClib.gesture(39, 0, 0);
		CClib.gesture(3, 0, -40);
		// -40 is under 45, half a quarter, so the turn goes back; -140 / 90 ≈ -1.56 rounds to -2,
		// giving -180 and R2.
		assertEquals(0, CClib.gesture(3, 1, 0));   // under half a quarter: back
		assertArrayEquals(solved, Phone.look());
		CClib.gesture(39, 0, 0);
		CClib.gesture(3, 0, -140);
		assertEquals(-180, CClib.gesture(3, 1, 0));
		assertEquals("R2", Phone.moves());
	}

	@Test
	public void codesGiveTheSameScramblePerOrderOnly() {
		Phone.ready();
		CClib.setParam(12, 777);
		int[] a = Phone.look();
		CClib.setParam(12, 778);
		assertFalse(Arrays.equals(a, Phone.look()));
		CClib.setParam(12, 777);
		assertArrayEquals(a, Phone.look());
		// Param 14 follows the order set in param 1, and changing the order clears param 13.
		assertEquals(3, CClib.getParam(14));
		CClib.setParam(1, 4);
		assertEquals(0, CClib.getParam(13));
		CClib.setParam(12, 777);
		assertEquals(4, CClib.getParam(14));
	}

	@Test
	public void undoAllReturnsToTheStartPointNotToSolved() {
		Phone.ready();
		CClib.setParam(12, 5);
		int[] start = Phone.look();
		Phone.turn(38); Phone.turn(41); Phone.turn(43);
		assertEquals(0, CClib.gesture(15, 0, 0));
		assertArrayEquals(start, Phone.look());
		assertEquals(0, CClib.gesture(13, 0, 0));   // nothing left to undo
	}

	@Test
	public void theSolvedMessagePacksMovesAndHundredths() {
		Phone p = Phone.ready();
		// Moves sit from bit 20 up and hundredths in the low bits: 12345 hundredths is 123.45 s,
		// so 2:03.45.
		p.act.showwinning(3 << 20 | 12345);
		assertEquals("3", p.act.movestr);
		assertEquals("2:03.45", p.act.dss);
		p.act.showwinning(1 << 20 | 705);
		assertEquals("7.05", p.act.dss);
	}

	@Test
	public void replayRewindsThenStepsThroughTheRecord() {
		Phone.ready();
		int[] solved = Phone.look();
		Phone.turn(39); Phone.turn(42);
		int[] end = Phone.look();
		short[] times = new short[1280];
		CClib.getMoves(new byte[2560], times);
		assertEquals(0, times[0]);
		// Each step returns the angle that gesture 3 animates; a step past the end returns 0.
		assertEquals(0, CClib.setParam(7, 0));
		assertArrayEquals(solved, Phone.look());
		for (int k = 1; k <= 2; k++) {
			int a = CClib.setParam(7, k);
			assertEquals(-90, a);
			CClib.gesture(3, 0, a);
			CClib.gesture(3, 1, 0);
		}
		assertEquals(0, CClib.setParam(7, 3));
		assertArrayEquals(end, Phone.look());
		assertEquals(2, CClib.getParam(5));
		// a replay cut short after its first move: undo takes back that move, not the record's last
		CClib.setParam(7, 0);
		CClib.gesture(3, 0, CClib.setParam(7, 1));
		CClib.gesture(3, 1, 0);
		// Undo's returned angle is played like a replay step and takes back the one replayed move.
		CClib.gesture(3, 0, CClib.gesture(13, 0, 0));
		CClib.gesture(3, 1, 0);
		assertArrayEquals(solved, Phone.look());
		assertEquals(0, CClib.getParam(5));
	}

	@Test
	public void longPressAndDragTurnsTheWholeCube() {
		Phone p = Phone.ready();
		RubiView rv = p.act.rv;
		long down = SystemClock.uptimeMillis();
		p.touch(rv, MotionEvent.ACTION_DOWN, 540, 500, down);
		Phone.run(1000);
		// After the one-second hold, ten 25 px moves drag 250 px upward.
		for (int i = 1; i <= 10; i++) {
			p.touch(rv, MotionEvent.ACTION_MOVE, 540, 500 - 25 * i, down);
			Phone.run(16);
		}
		p.touch(rv, MotionEvent.ACTION_UP, 540, 250, down);
		Phone.idle();
		assertEquals("X", Phone.moves());
	}
}
