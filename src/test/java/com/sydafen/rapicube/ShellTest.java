/*
 * Covers the app shell around the cube: buying through the stubbed store, the update check, the
 * back key and switching language. The test data comes from static fields on the IapClient and
 * AppUpdateClient stubs, which Phone.start clears. Each test therefore seeds them itself.
 */
package com.sydafen.rapicube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app around the cube: buying, the update check, the back key, the language switch. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	@Test
	public void buyReachesTheProductDialogAndStaysUnpaid() {
		Phone p = Phone.ready();
		// Without a product in the stub's list, the buy path toasts "error" instead, as the next
		// test shows.
		IapClient.products.add(new ProductInfo("rapicube01", "Full version", "$1.99", "All guides and modes"));
		p.tap(p.act.menus.buy);
		AlertDialog product = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(product.isShowing());
		assertEquals("All guides and modes", Phone.dialogText());
		product.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		ShadowActivity.IntentForResult store = shadowOf(p.act).getNextStartedActivityForResult();
		assertNotNull(store);
		// 4002 is the request code the store activity is started with; the results below are
		// delivered back under that intent.
		assertEquals(4002, store.requestCode);
		// the store's screen answers: cancelled, then a "success" whose signature cannot verify
		shadowOf(p.act).receiveResult(store.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Order has been canceled!", ShadowToast.getTextOfLatestToast());
		// Extras that look like a success but carry a signature that cannot verify must leave the
		// app unpaid.
		shadowOf(p.act).receiveResult(store.intent, Activity.RESULT_OK, new Intent()
				.putExtra("returnCode", 0).putExtra("inAppPurchaseData", "{}").putExtra("inAppDataSignature", "AAAA"));
		assertFalse(p.act.paid);
		assertTrue(p.act.menus.buy.isEnabled());
		// A queryPaid result of -1 is what stays after the rejected purchase.
		assertEquals(-1, CClib.queryPaid());
	}

	@Test
	public void withoutAProductTheStoreSaysError() {
		Phone p = Phone.ready();
		p.tap(p.act.menus.buy);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertEquals(p.act.getString(R.string.buyinfo), Phone.dialogText());
	}

	@Test
	public void paidFeaturesAskForTheFullVersion() {
		Phone p = Phone.ready();
		p.tap(p.act.menus.cube4);
		assertEquals(p.act.getString(R.string.unpaid), ShadowToast.getTextOfLatestToast());
		// The order stays at 3 because the 4x4 switch was refused.
		assertEquals(3, CClib.getParam(1));
	}

	@Test
	public void versionTapShowsTheUpdateMessages() {
		Phone p = Phone.ready();
		p.act.menus.vertext.performClick();
		assertEquals(p.act.getString(R.string.check_update), Phone.dialogText());
		// The check_update message shows first; the stub's answer arrives only after the main
		// looper runs.
		Phone.idle();
		assertEquals(p.act.getString(R.string.no_new_version), Phone.dialogText());
		// A non-null update makes the next check show that version's text.
		AppUpdateClient.update = new ApkUpgradeInfo("2.0");
		p.act.menus.vertext.performClick();
		Phone.idle();
		assertEquals("2.0", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void backCollapsesSheetsThenASecondPressExits() {
		Phone p = Phone.ready();
		p.tap(p.act.main.menu);
		Phone.run(1000);
		BottomSheetBehavior<?> menu = BottomSheetBehavior.from(p.act.binding.menuSheet);
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, menu.getState());
		// The first back press only collapses the open menu sheet.
		p.act.onBackPressed();
		Phone.run(1000);
		assertEquals(BottomSheetBehavior.STATE_COLLAPSED, menu.getState());
		assertFalse(p.act.isFinishing());
		p.act.onBackPressed();
		// The second press warns with the back_exit toast, and only the third finishes the
		// activity.
		assertEquals(p.act.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(p.act.isFinishing());
		p.act.onBackPressed();
		assertTrue(p.act.isFinishing());
	}

	@Test
	public void languageItemSwitchesToChineseAndBack() {
		Phone p = Phone.ready();
		// Setting loci to 0 fixes the starting point, so the first switch leads to English.
		MainActivity.loci = 0;
		p = relaunch(p);   // the first switch goes to English
		assertEquals("About", p.act.menus.about.getText().toString());
		p = relaunch(p);
		assertEquals("说明", p.act.menus.about.getText().toString());
		p = relaunch(p);
		assertEquals("About", p.act.menus.about.getText().toString());
		// The engine must still be running after three restarts.
		assertTrue(CClib.running);
	}

	/** Taps the language item; the activity restarts itself, as the system then shows. */
	private static Phone relaunch(Phone p) {
		// Tapping textView2 finishes the activity and starts a new one. The started intent is
		// taken from the shadow and the old controller is destroyed.
		p.tap(p.act.menus.textView2);
		assertTrue(p.act.isFinishing());
		Intent next = shadowOf(p.act).getNextStartedActivity();
		p.controller.pause().stop().destroy();
		Phone q = new Phone();
		// The new activity is built directly instead of through Phone.start, which would reset
		// changeLoc, lastguidetype and the stubs. surface() is called again so the cube's surface
		// and service come back.
		q.controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		q.act = q.controller.get();
		q.surface();
		return q;
	}
}
