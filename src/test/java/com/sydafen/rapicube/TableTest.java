package com.sydafen.rapicube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guides' algorithm tables as the engine and the practice sheet read them. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
	@Test
	public void everyRecordIsAnAlgorithmOfItsGuideItem() {
		Phone.ready();
		byte[][] tables = {CClib.rc2, CClib.rc3, CClib.rc4, CClib.rc5, CClib.rc6, CClib.rc7};
		for (int type = 2; type <= 7; type++) {
			byte[] rc = tables[type - 2];
			int off = 0, id = 0;
			// A record is a length byte n followed by n move codes, each 0 to 27. So {4, a, b, c,
			// d} takes 5 bytes, and setAlgor gives 4.
			for (; off < rc.length; id++) {
				assertTrue(rc[off] > 0);
				assertEquals("type " + type + " id " + id, rc[off], CClib.setAlgor(type, id));
				for (int k = 1; k <= rc[off]; k++) assertTrue(rc[off + k] >= 0 && rc[off + k] < 28);
				off += rc[off] + 1;
			}
			assertEquals(rc.length, off);   // the records fill the table exactly
			// Type 6 has one record fewer than ITEMS[6].
			assertEquals(type == 6 ? CClib.ITEMS[6] - 1 : CClib.ITEMS[type], id);
			// An id past the last record gives 0.
			assertEquals(0, CClib.setAlgor(type, id));
		}
		for (int type = 8; type <= 9; type++) {
			String[] text = type == 8 ? CClib.algor4 : CClib.algor5;
			// Types 8 and 9 hold four texts fewer than their items.
			assertEquals(CClib.ITEMS[type] - 4, text.length);
			for (int id = 0; id < text.length; id++) {
				AlgorAdapter a = new AlgorAdapter(text[id].getBytes(), 10000);
				assertEquals(a.count, CClib.setAlgor(type, id));
			}
			// setAlgor on these types leaves the order at type - 4, so 4 and 5.
			assertEquals(type - 4, CClib.getParam(1));
		}
	}

	@Test
	public void parseAlgorGivesAQuarterTurnIconEach() {
		AlgorAdapter a = new AlgorAdapter("Rw U2 R' 2R B X".getBytes(), 10000);
		// U2 gives two icons and every other move one: six moves, seven icons.
		assertEquals(7, a.count);
		assertArrayEquals(new byte[]{4, 17, 17, 7, 24, 0, 9}, a.ags);
		// The second argument is kept as off.
		assertEquals(10000, a.off);
	}

	@Test
	public void progressCountsQuarterTurnsAndCancelsAnUndoneMistake() {
		Phone.ready();
		CClib.setAlgor(2, 3);   // R U R' U'
		Phone.turn(39);
		assertEquals(1, CClib.getParam(6));
		Phone.turn(42);
		assertEquals(2, CClib.getParam(6));
		Phone.turn(38);   // F: off the way
		assertEquals(0, CClib.getParam(6));
		assertEquals(90, CClib.gesture(7, 0, 0));   // the hint takes F back
		CClib.gesture(3, 0, 90);
		CClib.gesture(3, 1, 0);
		assertEquals(2, CClib.getParam(6));
		CClib.setAlgor(2, 0);   // F2: one half turn or two quarters either way
		assertEquals(180, Math.abs(CClib.gesture(7, 0, 0)));
		CClib.gesture(3, 0, -180);
		CClib.gesture(3, 1, 0);
		// The -180 half turn counts as both quarters.
		assertEquals(2, CClib.getParam(6));
		CClib.setAlgor(2, 0);
		Phone.turn(32);   // F'
		assertEquals(1, CClib.getParam(6));
		Phone.turn(32);
		// Two F' quarter turns also count for F2.
		assertEquals(2, CClib.getParam(6));
		CClib.setAlgor(8, 0);   // 4x4: Uw' R U R' F R' F' R Uw
		// The hint's angle is played as a single turn.
		CClib.gesture(3, 0, CClib.gesture(7, 0, 0));
		CClib.gesture(3, 1, 0);
		assertEquals("Uw'", Phone.moves());   // listed as the guide names it
	}
}
