package com.sydafen.rapicube;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command: runs MainActivity in Robolectric, doing only the system's part (Phone),
 * prints what the screen shows and writes it to target/screen.png. -Dpolicy=accept or deny
 * answers a policy dialog. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Phone p = Phone.start();
		View decor = p.act.getWindow().getDecorView();
		System.out.println("== screen " + decor.getWidth() + "x" + decor.getHeight());
		print(decor);
		// Null when no dialog was shown.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			TextView msg = d.findViewById(android.R.id.message);
			System.out.println("== dialog: " + msg.getText());
			// Without the property the dialog is only printed and stays open.
			String answer = System.getProperty("policy", "");
			if (!answer.isEmpty()) {
				// Any answer other than deny presses accept.
				d.getButton(answer.equals("deny") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
				Phone.idle();
				System.out.println("== " + answer + ": " + (p.act.isFinishing() ? "exits" : "goes on"));
			}
		}
		// After deny the activity is finishing, and no picture is taken.
		if (!p.act.isFinishing()) {
			// A SurfaceView's pixels are not in the view tree: the cube is painted as the engine
			// paints the surface, its background keyed out, over the drawn views.
			int w = decor.getWidth(), h = decor.getHeight();
			Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			Bitmap cube = Bitmap.createBitmap(p.act.rv.getWidth(), p.act.rv.getHeight(), Bitmap.Config.ARGB_8888);
			CClib.paint(new Canvas(cube), cube.getWidth(), cube.getHeight());
			int[] px = new int[cube.getWidth() * cube.getHeight()];
			cube.getPixels(px, 0, cube.getWidth(), 0, 0, cube.getWidth(), cube.getHeight());
			// Any cube pixel of exactly that colour turns clear as well.
			for (int i = 0; i < px.length; i++) if (px[i] == 0xFF202020) px[i] = 0;
			cube.setPixels(px, 0, cube.getWidth(), 0, 0, cube.getWidth(), cube.getHeight());
			int[] at = new int[2];
			p.act.rv.getLocationOnScreen(at);
			// Drawn at the cube view's place on the screen.
			new Canvas(shot).drawBitmap(cube, at[0], at[1], null);
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== wrote target/screen.png");
		}
		p.controller.pause().stop().destroy();
	}

	/** Prints the texts and buttons that lie on the screen (collapsed sheets lie below it). */
	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		int[] on = new int[2];
		v.getLocationOnScreen(on);
		// A top edge at or below the root's bottom means the view is off screen, like a collapsed
		// sheet. Its children are skipped too.
		if (on[1] >= v.getRootView().getHeight()) return;
		// Empty texts are skipped. Leaf views print their content description instead, and groups
		// print nothing of their own.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			System.out.println("  " + v.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + ": " + ((TextView) v).getText());
		} else if (!(v instanceof ViewGroup) && v.isShown() && v.getContentDescription() != null) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			System.out.println("  " + v.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + ": [" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
