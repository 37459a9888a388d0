/*
 * Checks the first start's policy dialog. Accepting writes cube.dat into the app's files
 * directory, sets param 20 to 0 and leaves the order at 3. Denying finishes the activity without
 * writing the file and with CClib.running false.
 */
package com.sydafen.rapicube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsThePolicyAndAcceptSaves() {
		Phone p = Phone.start();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		TextView msg = d.findViewById(android.R.id.message);
		assertEquals(p.act.getString(R.string.policy), msg.getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The file appears only after the positive button, once the looper has run.
		assertTrue(new File(p.act.getFilesDir(), "cube.dat").exists());
		assertEquals(0, CClib.getParam(20));
		assertNotNull(p.act.menus);
		assertEquals(3, CClib.getParam(1));
	}

	@Test
	public void denyExitsWithoutSaving() {
		Phone p = Phone.start();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertTrue(p.act.isFinishing());
		p.controller.pause().stop().destroy();
		// The file is checked after the activity is destroyed, so a save on pause or stop would
		// also fail the test.
		assertFalse(new File(p.act.getFilesDir(), "cube.dat").exists());
		assertFalse(CClib.running);
	}
}
