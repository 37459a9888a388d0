/*
 * Runs the app's single screen. It wires the menu, guide, algorithm, solved and sync bottom sheets
 * around the cube view and passes the user's choices to the native CClib layer as numbered
 * parameters and gestures. CClib answers through the shared handler, and cmsg routes those
 * messages to timed replay steps, the blind-mode clock, the solved sheet, guide sheets and startup
 * checks. Static fields keep guide, algorithm, puzzle and locale state across the restart that
 * chg_loc performs. For purchases, sheetInit or the buy button sets buycode and asks HwIap for
 * readiness; onIapReady picks the query, and onActivityResult records the outcome in paid.
 */
package com.sydafen.rapicube;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.sydafen.rapicube.databinding.ActivityMainBinding;
import com.sydafen.rapicube.databinding.AlgorSheetBinding;
import com.sydafen.rapicube.databinding.ContentMainBinding;
import com.sydafen.rapicube.databinding.MenuSheetBinding;
import com.sydafen.rapicube.databinding.SolvedSheetBinding;
import com.sydafen.rapicube.databinding.SynchSheetBinding;
import com.sydafen.rapicube.hw.AppUpdate;
import com.sydafen.rapicube.hw.HwIap;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
	/**
	 * Set by chg_loc just before it restarts the activity. The next onPause then skips its native
	 * calls, and the next onDestroy skips stopping the network and clears this flag again.
	 */
	static  boolean changeLoc;
	/**
	 * Guide sheet type shown last, or -1 before any. showGuideSheet reuses the built sheet when
	 * asked for this type again, and the algorithm sheet's guide button reopens this type.
	 */
	static  int     lastguidetype = -1;
	/**
	 * Counts tipping() calls made while the algorithm sheet is expanded. showAlgorSheet uses it as
	 * the adapter's starting progress, and while it is above zero cmsg does not show the solved
	 * sheet. Changing the algorithm, puzzle or cube sets it back to 0.
	 */
	static  int     tipcount;
	/**
	 * Item bitmaps for guide type 0; showGuideSheet passes this array to GuideAdapter.
	 */
	static  Bitmap[] manb = new Bitmap[4];
	/**
	 * Locale toggle used by chg_loc: 1 selects English and 0 selects Chinese (China). It is
	 * static, so it survives the activity restart.
	 */
	static  int     loci = 0;
	/**
	 * Values 2 to 7 select length-prefixed byte tables, 8 and 9 select the CClib.algor4 and algor5
	 * strings, 0 is set when the algorithm sheet collapses and -1 means nothing chosen yet.
	 */
	private static          int     ag_type = -1;// 10 for puzzle
	/**
	 * Index of the current algorithm within ag_type. In puzzle mode, 0, 1 and 2 stand for cube
	 * orders 2, 3 and 5.
	 */
	private static  int     ag_id;
	/**
	 * One past the highest ag_id the down button may reach. It is 3 for puzzles and 100 for
	 * algorithms, and agDown lowers it when no next algorithm exists.
	 */
	private static          int         ag_max;                 //TOP level
	/**
	 * True when easy mode was off before showPuzzleSheet forced it on, so leaving the puzzle turns
	 * it off again. switchEasymode keeps it equal to the inverse of the switch.
	 */
	static                  boolean     noeasy = true;
	public                  String      dss;                    //display of solvedtime
	/**
	 * Move count of the last solve, as text, taken from the bits above 20 in showwinning's packed
	 * value.
	 */
	public                  String      movestr;
	ActivityMainBinding     binding;
	ContentMainBinding      main;
	RubiView                rv;
	SynchSheetBinding       synch;
	SolvedSheetBinding      solved;
	AlgorSheetBinding       algor;
	/**
	 * Built in sheetInit. cube[i] is the label for cube order i+2, and order() and setOrder depend
	 * on that order.
	 */
	TextView[]              cube;
	/**
	 * Index in this array picks the action in guide(): 0 about, 1 intro, 2 to 5 method guides, 6
	 * puzzle, 7 score, 8 match.
	 */
	TextView[]              guide;
	/**
	 * ai[i] is tip level i+1 as stored in native parameter 4.
	 */
	RadioButton[]           ai;
	/**
	 * keys[0..9] are digits in order, 10 clears and 11 deletes; keypad relies on this order.
	 */
	TextView[]              keys;
	/**
	 * Default text colour of the cube-order labels, read in sheetInit before any highlight and
	 * restored on unselected labels.
	 */
	private int                     cubeordercolor;
	/**
	 * Stays null until sheetInit runs. A non-null value tells sheetInit that initialisation is
	 * done.
	 */
	public MenuSheetBinding         menus      = null;
	public boolean                  paid       = false;
	public boolean                  buying     = false;
	int                             days       = -1;// <0 -> unknown     <30 -> paid
	int                             savecube   = 1;    //   =0 -> don't save the cube on pause
	/**
	 * Milliseconds still to wait before the next replay step. 0 makes the next tick load the delay
	 * of a new step.
	 */
	int                             retime     = 0;
	/**
	 * Number of replay steps already played; it is also the stepTime index of the next step.
	 */
	int                             reID       = 0;
	/**
	 * Replay length in steps. It is 0 when no replay runs and -1 while logon shows its number.
	 */
	int                             reMax      = 0;
	/**
	 * Filled together by CClib.getMoves. stepN holds the move text that showwinning turns into a
	 * string, and stepTime holds per-step delays in hundredths of a second, which cmsg multiplies
	 * by ten to get milliseconds.
	 */
	byte[]                          stepN      =new byte[2560];
	short[]                         stepTime   =new short[1280];
	/**
	 * enableIB tints image buttons with normalColor when enabled and disColor when disabled;
	 * normalColor also marks the selected cube order.
	 */
	int                             normalColor = Color.argb(255,255,127, 0);
	int                             disColor    = Color.argb(255,160, 80, 0);
	/**
	 * Last toast shown. Guide sheets cancel it once they open, and onBackPressed uses it for the
	 * double-press exit.
	 */
	private Toast                    toast              = null;
	private long                     lastBackPressTime  = 0;
	/**
	 * Receives the activity's own timer ticks and the messages CClib posts after onCreate hands it
	 * this handler. Created during field setup on the main thread, so cmsg runs there.
	 */
	public  Handler   handler    	   =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cmsg(msg);
		}
	};
	/**
	 * Set by exit and cleared in onCreate and onResume.
	 */
	public  boolean   stoping   =   false;
	private String    TAG       =   "HwIap";
	HwIap             iap;
	/**
	 * Pending purchase request: 1 from sheetInit's paid check, 2 or 3 from the buy button.
	 * onIapReady queries products for 2 and existing purchases otherwise, then resets it to 0.
	 */
	public int        buycode         =0;
	boolean           iapReady        =false;
	/**
	 * The one message dialog kept at a time. New messages dismiss it, and showPolicy returns early
	 * while it is set.
	 */
	public  AlertDialog buymsg   =null;
	public BottomSheetBehavior<NestedScrollView> menuSheetBehavior;
	private BottomSheetBehavior<RecyclerView> guideSheetBehavior;
	private BottomSheetBehavior<NestedScrollView> algorSheetBehavior;
	private BottomSheetBehavior<NestedScrollView> solvedSheetBehavior;
	private BottomSheetBehavior<NestedScrollView> synchSheetBehavior;
	private AlgorAdapter        ag_adapter        =null;
	/**
	 * Flipped on each configuration change. While true, the next showGuideSheet rebuilds the list
	 * instead of re-expanding the old one, and then clears it.
	 */
	public  boolean     build_guide =false;
	/**
	 * Timer margins from the layout, captured by setTimerMode on its first call, while timerTop is
	 * still 0.
	 */
	int                 timerTop  =0;
	int                 timerRight=0;

	static{ System.loadLibrary("RapiCube"); }
	/**
	 * Marks the purchase client ready and sends the query that buycode asks for. A pending
	 * purchase (2) lists products; any other value, 0 included, lists existing purchases.
	 */
	public void onIapReady(){
		iapReady=true;
		if(buycode==2){
			iap.queryProducts();
		}else{
			iap.queryPurchases(null);
		}
		buycode=0;
	}
	//-------------------policy -------------------------------------------
	public void showPolicy(){
		if(buymsg != null){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.policy);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buymsg=null;
				CClib.gesture(97,0,0);
			}
		});
		builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buymsg=null;
				savecube=0;
				exit(null);
			}
		});
		builder.setCancelable(false);
		buymsg=builder.create();
		buymsg.show();
	}
	//-----------UI-----------------------------------------------------------
	public void showMessage(int msgid){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msgid);
		builder.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buymsg=null;
			}
		});
		builder.setCancelable(false);
		if(buymsg != null)buymsg.dismiss();
		buymsg=builder.create();
		buymsg.show();
	}
	/**
	 * With nobutton true the dialog has no button and cannot be cancelled, so it stays open until
	 * a later show call dismisses it through buymsg.
	 */
	public void showBuyMessage(int msgid,boolean nobutton){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.buy);
		builder.setMessage(msgid);
		if(!nobutton){
			builder.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					buymsg=null;
				}
			});
		}
		builder.setCancelable(false);
		if(buymsg != null)buymsg.dismiss();
		buymsg=builder.create();
		buymsg.show();
	}
	/**
	 * Offers the product with its price. Buy starts the purchase flow for product 0 and puts up
	 * the ordering notice; Not now just closes. This dialog is not stored in buymsg, which is
	 * cleared here.
	 */
	public void showBuyDialog(String product,String price,String desc){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(product + ":  " + price);
		builder.setMessage(desc);
		builder.setPositiveButton(R.string.buynow,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				iap.gotoBuy(0);
				showBuyMessage(R.string.ordering,false);
			}
		});
		builder.setNegativeButton(R.string.notnow,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(false);
		if(buymsg != null)buymsg.dismiss(); buymsg=null;
		AlertDialog dialog = builder.create();
		// The positive button is coloured in the show listener because AlertDialog creates its
		// buttons only when it is shown; getButton would return null before that.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			}
		});
		dialog.show();
	}
	//-----------Buy-----------------------------------------------------------
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data){
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode,resultCode, data);
		if(requestCode == 2001){
			if(data != null){
				int responseCode =   IapClientHelper.parseRespCodeFromIntent(data);
				if(responseCode == 0 ){
					onIapReady();
				}
			}
		}else if(requestCode == 4002){
			if(data == null){
				Log.e(TAG,"data is null");
				return;
			}
			PurchaseResultInfo    purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
			switch(purchaseResultInfo.getReturnCode()){
			case 60000:     // order canceled
				Toast.makeText(this,"Order has been canceled!", Toast.LENGTH_SHORT).show();
				break;
			case 60005:     // network error
				Toast.makeText(this,"Network error!", Toast.LENGTH_SHORT).show();
				break;
			case 60051:     // product already owned
				// An already owned product refreshes the purchase list rather than recording a new
				// purchase.
				iap.queryPurchases(null);
				showBuyMessage(R.string.buyed,false);
				break;
			case 0:         // success
				String inAppPurchaseDataStr    = purchaseResultInfo.getInAppPurchaseData();
				String inAppPurchaseSign       = purchaseResultInfo.getInAppDataSignature();
				if(CClib.addPurchase(1,inAppPurchaseDataStr,inAppPurchaseSign)){
					paid=true;
					menus.buy.setEnabled(!paid);
					showBuyMessage(R.string.thank,false);
				}
				break;
			}
		}
	}
	//-----------Share-----------------------------------------------------------
	public void listShareTargets() {
		PackageManager pm = getPackageManager();
		String   path=getCacheDir().getPath() + "/RapiCube_tmp.png";
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, path);// send file
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/png");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()){
			for (int i = 0; i < resInfo.size(); i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				Log.i("Send Intent: ",  " " + i + "  " + ri.loadLabel(pm).toString() + " --- " + packageName);
			}
		}
		Log.i("Send Intent: " , " Total: " + resInfo.size());
	}
	//-----------Buttons and Keymap-----------------------------------------------------------
	public void keypad(View view){
		int i;
		for (i=0;i<12;i++){
			if(view == keys[i])break;
		}
		if(i <= 9){
			i += KeyEvent.KEYCODE_0;
		}else if(i == 11){
			i =  KeyEvent.KEYCODE_DEL;
		}else if(i == 10){
			synch.syncode.setText("");
			return;
		}
		synch.syncode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i));
		synch.syncode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i));
	}
	/**
	 * Collapses the menu. Tips given while the algorithm sheet is expanded are counted in
	 * tipcount.
	 */
	public void tipping(){
		if(menuSheetBehavior.getState()== BottomSheetBehavior.STATE_EXPANDED){
			menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
		if(algorSheetBehavior.getState()== BottomSheetBehavior.STATE_EXPANDED){
			tipcount++;
		}
	}
	/**
	 * Shows getParam(8) on the timer below the cube for three seconds, unless param 10 is 1 or the
	 * value is 0. Setting reMax to -1 makes the delayed tick take cmsg's end-of-replay branch,
	 * which hides the timer again.
	 */
	public void logon(View view){
		if(CClib.getParam(10) == 1)return;
		int i= CClib.getParam(8);
		if(i==0)return;
		main.timer.setText(String.valueOf(i));
		setTimerMode(1);
		main.timer.setVisibility(View.VISIBLE);
		reMax=-1;
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	/**
	 * Paid users only. An empty field is filled with the last six digits of param 12 (12345678
	 * shows 345678) and the sheet stays open. Otherwise the typed number is stored as param 12 and
	 * the sheet closes.
	 */
	public void OnCodesyn(View view){
		if(chkPaid())return;
		String          s;
		s=synch.syncode.getText().toString();
		if(s.length() == 0){
			int ix=CClib.getParam(12)%1000000;
			synch.syncode.setText(String.valueOf(ix));
			return;
		}
		CClib.setParam(12,Integer.parseInt(s));
		synchSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}
	/**
	 * Calls the superclass back handling directly, which skips this class's sheet collapsing and
	 * double-press check.
	 */
	public void exit(View view){
		stoping=true;
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		super.onBackPressed();
	}
	/**
	 * Plays the next step only when at most 400 ms remain; longer waits are counted down by cmsg.
	 * Setting param 7 to the incremented reID returns a value: its sign gives rv.rot's direction,
	 * a magnitude of 180 sets rot_more to 90, and rv.rotating animates over t ms. A zero return
	 * ends the replay and resets the counters.
	 */
	void playTime(int t){
		if(t > 400){
			return;
		}
		main.timer.setVisibility(View.INVISIBLE);
		int ix= CClib.setParam(7, ++reID);
		if(ix != 0){
			rv.rot=(ix>0)? 1 : -1;
			rv.rot_more=(ix==180||ix==-180)?90:0;
			rv.rotating(t);
		}else{
			reMax=0;
			reID=0;
		}
	}
	/**
	 * Ends a replay by clearing reMax and dropping pending ticks. The view animation is cancelled
	 * only if a turn is in progress (rot nonzero).
	 */
	public void cancelReplay(){
		if(reMax == 0)return;
		reMax =0;
		handler.removeMessages(0);
		if(rv.rot == 0)return;
		rv.anim.cancel();
	}
	/**
	 * Cuts any remaining wait to 400 ms and ticks at once, so cmsg plays the pending step
	 * immediately instead of counting down.
	 */
	public void fastReplay(){
		if(reMax == 0)return;
		handler.removeMessages(0);
		if(retime > 400) retime=400;
		handler.sendEmptyMessage(0);
	}
	/**
	 * Starts a replay only when param 5 reports at least one recorded move. It loads the moves,
	 * resets the counters and param 7 so step numbering restarts, then waits one second before the
	 * first tick.
	 */
	public void onReplay(View view){
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		reMax= CClib.getParam(5);
		if(reMax > 0){
			CClib.getMoves(stepN,stepTime);
			retime=0;
			reID=0;
			CClib.setParam(7,0);
			handler.sendEmptyMessageDelayed(0,1000);
			setTimerMode(1);
		}
	}
	public void saveGame(View view){
		CClib.setParam(15,0);
		solved.save.setVisibility(View.GONE);
	}
	/**
	 * The first call allocates the share bitmap: len is half the cube view's width and the bitmap
	 * is 7/4 len wide by len high, so a width of 800 gives 700 by 400. When rv.bmCube already
	 * exists it is reused. Message 100 later calls rv.bmcubeDone.
	 */
	public void share(View view){
		int len;
		if(rv.bmCube == null){
			len = (rv.getWidth() / 2);
			int len2= len * 7 /4;
			Toast.makeText(getApplicationContext(), "Sharing . . .",         Toast.LENGTH_LONG).show();
			rv.bmCube = Bitmap.createBitmap(len2, len, Bitmap.Config.ARGB_8888);
		}
		CClib.getBitmap(rv.bmCube);
	}
	//---------------menu------------------------------------------------------
	public void setOrder(int v){
		int i;
		if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && ag_type != 10){
			algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
		for(i = 2;i <= 6;i++){
			if(i == v){
				cube[i-2].setTextColor(normalColor);
			}else{
				cube[i-2].setTextColor(cubeordercolor);
			}
		}
		i= CClib.getParam(4);
		menus.basic.setEnabled((v!=6));
		menus.tip.setEnabled((v<4 ));
		if(v > 3){
			menus.bai.setEnabled(false);
			menus.mai.setEnabled(false);
			menus.hai.setEnabled(false);
			menus.middle.setEnabled(false);
			menus.high.setEnabled(false);
			menus.cfop.setEnabled(false);
		}else{
			menus.bai.setEnabled(i>0);
			menus.mai.setEnabled(v==3&&i>0);
			menus.hai.setEnabled(i>0);
			menus.middle.setEnabled(v==3);
			menus.high.setEnabled(true);
			menus.cfop.setEnabled(v==3);
		}
		menus.tip.setChecked(i > 0);
		// Only a positive level selects a radio button; a negative level means tips are off and
		// leaves the group unchanged.
		if(i>0)ai[i-1].setChecked(true);
		// Replay is offered only when no replay is running and at least one move is recorded.
		if(reMax == 0&&CClib.getParam(5)>=1){
			menus.replay.setColorFilter(Color.BLACK);
			menus.replay.setEnabled(true);
		}else{
			menus.replay.setColorFilter(Color.LTGRAY);
			menus.replay.setEnabled(false);
		}
	}
	/**
	 * Reloads the switches and order items from native parameters before expanding. A changed
	 * switch fires a listener that collapses the menu sheet, so the expand has to come last.
	 */
	public void menu(View view){
		int i = CClib.getParam(1);
		setOrder(i);
		menus.easymode.setChecked(CClib.getParam(11) == 1);
		menus.backmode.setChecked(CClib.getParam(2) == 1);
		menus.blindmode.setChecked(CClib.getParam(3) == 1);
		menus              .vertext       .setText       ("v1.0");
		menuSheetBehavior.setState        (BottomSheetBehavior.STATE_EXPANDED);
	}
	/**
	 * Returns true, after a toast, when the app is not paid; callers return early on true.
	 */
	boolean   chkPaid(){
		if(paid)return false;
		toast = Toast.makeText(getApplicationContext(), R.string.unpaid,        Toast.LENGTH_SHORT);
		toast.show();
		return true;
	}
	/**
	 * Switches the cube order to the tapped label's order (index + 2). It does nothing for the
	 * current order or for unpaid users, and stops any replay first.
	 */
	public void order(View view){
		int i;
		for(i = 0;i < 5;i++){
			if(view == cube[i])break;
		}
		int n = i + 2;
		if(n == CClib.getParam(1))return;
		if(chkPaid())return;
		cancelReplay();
		// The native layer may refuse the order; the new order is applied only if setParam echoes
		// n back.
		if(CClib.setParam(1, n) != n)return;
		setOrder(n);
		if(CClib.getParam(10)== 1){
			menus.blindmode.setChecked(false);
		}
		if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && ag_type == 10){
			// Puzzles exist only for orders 2, 3 and 5 (i = 0, 1, 3), which become ag_id 0, 1 and
			// 2. Any other order ends the puzzle and turns easy mode off again if the puzzle had
			// forced it on.
			if(i != 0 && i != 1 && i != 3){
				ag_type = -1;
				if(noeasy){
					menus.easymode.setChecked(false);
				}
				algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}else{
				if(i == 3){
					ag_id=2;
				}else           ag_id=i;
				int len= CClib.setParam(8,(int) algor.grade.getRating());
				setPuzzleText(len);
				enableUpDown();
			}
		}
	}
	/**
	 * Flips loci and applies English for 1 or Chinese (China) for 0. It then restarts the activity
	 * with its own intent so every view inflates in the new locale. changeLoc stops the old
	 * instance's pause and destroy from calling native code.
	 */
	public boolean chg_loc(View view){
		Resources resources   = this.getResources();
		DisplayMetrics dm         = resources.getDisplayMetrics();
		Configuration config       = resources.getConfiguration();
		if ((loci=1-loci)==1){
			config.setLocale(new Locale( "en"));
		}else{
			config.setLocale(new Locale( "zh","CN"));
		}
		resources.updateConfiguration(config, dm);
		menuSheetBehavior.setState        (BottomSheetBehavior.STATE_COLLAPSED);
		changeLoc=true;
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		return true;
	}
	//-----------value------------------------------------------
	public void guide(View view){
		int i;
		for(i = 0;i < guide.length;i++){
			if(view == guide[i])break;
		}
		if(i == guide.length)return;
		// Entries 3 to 7 (middle, high, CFOP, puzzle, score) require the paid version.
		if(i > 2 && i < 8 &&chkPaid())return;
		if(reMax > 0){
			reMax = 0;handler.removeMessages(0);
		}
		// For the four method entries, the sheet depends on cube order. Order 3 uses the entry
		// index. Order 2 maps basic to sheet 6 and the other entries to 7. Orders 4 and 5 always
		// open sheets 8 and 9. Order 6 shows nothing beyond the loading toast.
		if(i <= 5){
			toast = Toast.makeText(getApplicationContext(), "Loading . . .",        Toast.LENGTH_LONG);
			toast.show();
			int c=CClib.getParam(1);
			if(i <= 1){
				showGuideSheet(i);
			}else if(c ==3){
				showGuideSheet(i);
			}else if(c== 2){
				if(i == 2)
					showGuideSheet(6);
				else        showGuideSheet(7);
			}else if(c== 4){
				showGuideSheet(8);
			}else if(c== 5){
				showGuideSheet(9);
			}
		}else{
			// Entry 7 (score) does nothing here.
			if(i == 6){
				showPuzzleSheet();
			}else if(i == 8){
				menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				synchSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		}
	}
	public void switchBackmode(boolean b){
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		if(b){
			CClib.setParam(2, 1);
		}else        CClib.setParam(2, 0);
	}
	/**
	 * Turning easy mode on clears blind mode; that switch's listener then sets param 3 to 0.
	 */
	public void switchEasymode(boolean b){
		if(b)menus.blindmode.setChecked(false);
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		if(b){
			CClib.setParam(11, 1);
		}else        CClib.setParam(11, 0);
		noeasy=!b;
	}
	/**
	 * Param 4 keeps the tip level and uses its sign for on or off. Turning off negates a positive
	 * level; turning on restores a negative one, or starts at 3 when it is 0. For example, level 2
	 * turned off is stored as -2 and comes back as 2. Unpaid users are forced off. Order 2 enables
	 * levels 1 and 3; order 3 enables all three.
	 */
	public void setTipmode(boolean b){
		if(chkPaid()){
			menus.tip.setChecked(false);
			b=false;
		}
		menus.bai.setEnabled(b);
		int c=CClib.getParam(1);
		if(c== 2){
			menus.hai.setEnabled(b);
		}else if(c== 3){
			menus.mai.setEnabled(b);
			menus.hai.setEnabled(b);
		}
		c=CClib.getParam(4);
		if(b){
			if(c < 0){
				c=-c;
			}else if(c==0){
				c=3;
			}
		}else if(c > 0){
			c = -c;
		}
		if(c>0)ai[c-1].setChecked(true);
		CClib.setParam(4,c);
	}
	/**
	 * Stores the tapped radio index plus one as the tip level; choosing level 3 also turns easy
	 * mode off.
	 */
	public void switchAI(View view){
		int i;
		for(i = 0;i < 3;i++){
			if(view == ai[i]) break;
		}
		if(i == 3)return;
		if(++i == 3){
			if(menus.easymode.isChecked())
				menus.easymode.setChecked(false);
		}
		CClib.setParam(4,i);
	}
	/**
	 * On: clears easy mode, disables undo, stops any replay and starts cmsg's once-a-second clock,
	 * with the timer at the top showing 0. Off: stops the ticks and hides the timer.
	 */
	public void switchBlindmode(boolean b){
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		if(b){
			menus.easymode.setChecked(false);
			CClib.setParam(3, 1);
			enableIB(main.undo,false);
			if(reMax != 0){reMax=0;handler.removeMessages(0);}
			handler.sendEmptyMessageDelayed(0,1000);
			setTimerMode(0);
			main.timer.setText("0");
			main.timer.setVisibility(View.VISIBLE);
		}else{
			CClib.setParam(3, 0);
			handler.removeMessages(0);
			main.timer.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Dispatches on msg.what. 0 is the tick shared by the blind clock and replay, values above
	 * 0x100000 are packed solve results, 1 to 10 open guide sheets, and 100 and 99 are handled in
	 * the switch below.
	 */
	public void cmsg(Message msg){
		int i,j;
		if(msg.what==0){
			i=reMax;
			// With no replay running, the tick drives the blind clock from param 9 in seconds; 125
			// shows "2:05". If blind mode is off, the tick only hides the timer and schedules no
			// next tick.
			if(i == 0){
				if(! menus.blindmode.isChecked()){
					main.timer.setVisibility(View.INVISIBLE);
					return;
				}
				String str;
				i = CClib.getParam(9);
				if(i<60){
					str = String.valueOf(i);
				}else{
					j=i%60;
					str=String.valueOf(i/60)+":";
					if(j<10) str+="0";
					str+=j;
				}
				main.timer.setText(str);
				handler.sendEmptyMessageDelayed(0, 1000);
				return;
			}
			if(retime == 0){
				i=reID;
				// The replay ends once reID reaches reMax. logon sets reMax to -1, so its delayed
				// message lands here at once, hides the timer after its 3 s display and clears reMax.
				if(i >= reMax){               //play end
					main.timer.setVisibility(View.INVISIBLE);
					reMax=0;
					return;
				}
				// stepTime is in hundredths of a second. The wait is raised to at least 200 ms,
				// and waits over 2 s make the countdown visible.
				retime=stepTime[i]*10;
				if(retime > 2000)main.timer.setVisibility(View.VISIBLE);
				if(retime < 200)retime=200;
			}
			i = retime;
			if(i <= 400){
				playTime(i);
				retime=0;
				return;
			}
			// Example: stepTime 350 gives 3500 ms. The first tick shows 3 and waits 500 ms, the
			// next two show 2 and 1 and wait 1000 ms each, then 0 waits 600 ms, and the tick after
			// that finds 400 ms left and plays the step.
			if(i <= 1000){                 // wait until 0.4s remain
				i=i-400;
			}else{                          // count down whole seconds
				i=i%1000;
				if(i == 0)i=1000;
			}
			retime=retime-i;
			j=retime/1000;
			// The remaining whole seconds are shown as a single character counted up from '0'.
			char [] chary= {'0'};
			chary[0]+=j;
			main.timer.setText(chary,0,1);
			handler.sendEmptyMessageDelayed(0, i);
			return;
		}
		i = msg.what;
		// While an algorithm sheet is open and tips have been used, a solve result does not bring
		// up the solved sheet.
		if(i > 0x100000){
			if((algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) && (tipcount > 0)){
			}else showwinning(i);
			return;
		}
		if(i <= 10){
			showGuideSheet(i);
			return;
		}
		switch(i){                    //msg.what
		case 100 :
			rv.bmcubeDone();
			break;
		// Enables undo when moves are recorded, and shows the policy dialog when param 20 is 1.
		case 99  :
			enableIB(main.undo,(CClib.getParam(5) > 0));
			if(CClib.getParam(20)==1)
				showPolicy();
			break;
		}
	}
	/**
	 * The low 20 bits hold the time in hundredths of a second and the bits above hold the move
	 * count. Example: (25 << 20) | 7512 gives 75 s and 12 hundredths, shown as "1:15.12" with "25"
	 * moves.
	 */
	public void showwinning(int steps){
		int h, m, s;
		int t = steps & 0xFFFFF;
		h     = t % 100;
		s     = t / 100;
		m     = s / 60;
		s     = s % 60;
		if(m > 0){
			dss = "" + m + ":" + ((s < 10) ? "0" : "") + s;
		}else{
			dss = "" + s;
		}
		// Hundredths are appended only when the time is under ten minutes.
		if(m < 10){
			dss = dss + ((h < 10) ? ".0" : ".") + h;
		}
		movestr=""+(steps >>20);
		// getMoves returns the byte length of the move text it writes into stepN.
		int len = CClib.getMoves(stepN,stepTime);
		String s1=new String(stepN, 0, len);
		showSolvedSheet(movestr,dss,s1);
	}
	/**
	 * Refreshes undo, then decides whether a tip may be given. Outside an expanded algorithm
	 * sheet, or before any adapter exists, the answer is yes. Otherwise the adapter advances one
	 * step and gives the answer; if its progress is back at 0, tipcount resets.
	 */
	public boolean canTip(){
		int i=CClib.getParam(5);
		enableIB(main.undo,(i>0));
		if(algorSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) return true;
		if(ag_adapter==null) return true;
		boolean bi=ag_adapter.setProgress(1);
		if(ag_adapter.pi == 0)
			tipcount = 0;
		return bi;
	}
	/**
	 * Points the adapter at algorithm ag_id. For table types, each entry is a length byte followed
	 * by that many bytes, so the loop skips ag_id entries. Example: ags = {3,a,b,c,2,d,e} with
	 * ag_id 1 gives off 4 and count 2. Types 8 and 9 are parsed from strings and flagged with off
	 * 10000.
	 */
	private void AlgorChanged(){
		if(MainActivity.ag_type < 8){
			int i=0;
			for(int j=0;j<MainActivity.ag_id;j++){
				i+=ag_adapter.ags[i]+1;
			}
			ag_adapter.off=i;
			ag_adapter.count = ag_adapter.ags[i];
		}else {
			if(MainActivity.ag_type == 8){
				ag_adapter.parseAlgor(CClib.algor4[MainActivity.ag_id].getBytes());
				ag_adapter.off=10000;
			}else if(MainActivity.ag_type == 9){
				ag_adapter.parseAlgor(CClib.algor5[MainActivity.ag_id].getBytes());
				ag_adapter.off=10000;
			}
		}
		ag_adapter.pi = 0;
		ag_adapter.notifyDataSetChanged();
		tipcount = 0;
		enableIB(main.undo,false);
	}
	public void enableIB(ImageButton ib,boolean b){
		if(b)
			ib.setColorFilter(normalColor);
		else    ib.setColorFilter(disColor);
	}
	/**
	 * Up is enabled except at ag_id 0; down is enabled except at ag_id ag_max - 1.
	 */
	public void enableUpDown(){
		enableIB(algor.agUp,(MainActivity.ag_id != 0));
		enableIB(algor.agDown,(MainActivity.ag_id != (MainActivity.ag_max - 1)));
	}
	/**
	 * ag_id must be 0, 1 or 2 to index the three puzzle labels. ix is the value that setParam(8)
	 * returned.
	 */
	public void setPuzzleText (int ix){
		algor.target.setText(ix+" "+getResources().getText(new int[]{R.string.puzzle2,R.string.puzzle3,R.string.puzzle5}[MainActivity.ag_id]));
	}
	/**
	 * Turns the algorithm sheet into the puzzle picker. It hides the algorithm list, forces easy
	 * mode on while noting in noeasy whether it was off, tints the rating stars and wires the
	 * rating and up/down buttons. Each change re-sends the rating as param 8 and shows the count
	 * that comes back.
	 */
	public void showPuzzleSheet(){
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		algor.target.setVisibility(View.VISIBLE);
		algor.grade.setVisibility(View.VISIBLE);
		algor.agList.setVisibility(View.INVISIBLE);
		algor.agBegin.setVisibility(View.INVISIBLE);
		algor.agGuide.setVisibility(View.INVISIBLE);
		boolean easy=menus.easymode.isChecked();
		menus.easymode.setChecked(true);
		noeasy=!easy;
		LayerDrawable stars =(LayerDrawable) algor.grade.getProgressDrawable();
		Drawable s2=stars.getDrawable(2);
		s2.setColorFilter(normalColor,PorterDuff.Mode.SRC_ATOP);
		s2=stars.getDrawable(0);
		s2.setColorFilter(disColor,PorterDuff.Mode.SRC_ATOP);
		MainActivity.ag_type  = 10;
		// Puzzle orders 2, 3 and 5 become ag_id 0, 1 and 2; any other order switches the cube to
		// order 3.
		int i= CClib.getParam(1);
		if(i==2){
			MainActivity.ag_id=0;
		}else if(i==3){
			MainActivity.ag_id=1;
		}else if(i==5){
			MainActivity.ag_id=2;
		}else {
			MainActivity.ag_id=1;
			CClib.setParam(1,3);
		}
		// The rating never goes below 1; both here and in the listener, a lower value is raised to
		// 1.
		if(algor.grade.getRating()<1){
			algor.grade.setRating(1);
		}
		i= CClib.setParam(8,(int) algor.grade.getRating());
		setPuzzleText(i);
		MainActivity.ag_max=3;
		enableUpDown();
		algor.grade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float v1, boolean b) {
				if(v1<1){
					algor.grade.setRating(1);
					return ;
				}
				int i=CClib.setParam(8,(int) v1);
				setPuzzleText(i);
			}
		});
		// Up and down step through the three puzzle cubes and switch the native cube order with
		// ag_id: 0 to order 2, 1 to 3, 2 to 5.
		algor.agUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MainActivity.ag_id < 1)return;
				MainActivity.ag_id-=1;
				if(MainActivity.ag_id == 0){
					CClib.setParam(1,2);
				}else       CClib.setParam(1,3);
				int i=CClib.setParam(8,(int) algor.grade.getRating());
				setPuzzleText(i);
				enableUpDown();
			}
		});
		algor.agDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MainActivity.ag_id >=  (MainActivity.ag_max -1))return;
				MainActivity.ag_id+=1;
				if(MainActivity.ag_id == 1){
					CClib.setParam(1,3);
				}else       CClib.setParam(1,5);
				int j=CClib.setParam(8,(int) algor.grade.getRating());
				setPuzzleText(j);
				enableUpDown();
			}
		});
		algorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		enableIB(main.undo,false);
	}
	/**
	 * Shows algorithm id of the given type with Begin, up, down and guide buttons. The list
	 * adapter is built from the matching byte table or parsed string, and its starting progress is
	 * tipcount.
	 */
	public void showAlgorSheet(final int type,int id){
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		algor.target.setVisibility(View.GONE);
		algor.grade.setVisibility(View.GONE);
		algor.agBegin.setVisibility(View.VISIBLE);
		algor.agList.setVisibility(View.VISIBLE);
		algor.agBegin.setColorFilter(normalColor);
		// Easy mode stays on only for algorithm types 2 and 5.
		if(type != 2 && type != 5&& menus.easymode.isChecked()){
			menus.easymode.setChecked(false);
		}
		MainActivity.ag_type  = type;
		MainActivity.ag_id    = id;
		// 100 is only an upper bound, lowered once agDown finds no next algorithm.
		MainActivity.ag_max = 100;
		enableUpDown();
		algor.agBegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CClib.setAlgor(MainActivity.ag_type,MainActivity.ag_id);
				if(ag_adapter!=null&&ag_adapter.ags!=null){
					int i= ag_adapter.pi;
					ag_adapter.pi = 0;
					ag_adapter.notifyItemRangeChanged(0, i);
				}
				tipcount = 0;
				enableIB(main.undo,false);
			}
		});
		algor.agUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MainActivity.ag_id < 1)return;
				// ag_id moves only when setAlgor accepts the neighbouring algorithm with a
				// positive return.
				if(CClib.setAlgor(MainActivity.ag_type,MainActivity.ag_id-1) > 0){
					MainActivity.ag_id-=1;
					enableUpDown();
					AlgorChanged();
				}
			}
		});
		algor.agDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(CClib.setAlgor(MainActivity.ag_type,MainActivity.ag_id+1) > 0){
					MainActivity.ag_id+=1;
					AlgorChanged();
				}else {
					// A refused step down makes the current id the last one, which disables the
					// down button.
					MainActivity.ag_max=MainActivity.ag_id+1;
				}
				enableUpDown();
			}
		});
		algor.agGuide.setVisibility(View.VISIBLE);
		algor.agGuide.setColorFilter(Color.argb(255,96,96,96));
		algor.agGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(lastguidetype==-1)return;
				algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				showGuideSheet(lastguidetype);
			}
		});
		// Types 8 and 9 keep off at 10000; table types 2 to 7 compute the real offset below. Any
		// other type leaves b null and skips the offset walk.
		byte[]     b=null;
		int off=10000;
		if(type == 8){b= CClib.algor4[MainActivity.ag_id].getBytes();
		}else if(type == 9){b= CClib.algor5[MainActivity.ag_id].getBytes();
		}else{
			off=0;
			if(type == 2){b=  CClib.rc2;}
			else if(type == 3){b= CClib.rc3;}
			else if(type == 4){b= CClib.rc4;}
			else if(type == 5){b= CClib.rc5;}
			else if(type == 6){b= CClib.rc6;}
			else if(type == 7){b= CClib.rc7;}
		}
		if(off== 0&&b!=null){
			int i=0;
			for(int j=0;j<MainActivity.ag_id;j++){
				i+=b[i]+1;
			}
			off=i;
		}
		algor.agList.setNestedScrollingEnabled(false);
		algor.agList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		algor.agList.setItemAnimator(new DefaultItemAnimator());
		ag_adapter=new AlgorAdapter(b,off);
		// Progress starts at tipcount, so tips already taken stay marked.
		ag_adapter.pi=tipcount;
		algor.agList.setAdapter(ag_adapter);
		algorSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		enableIB(main.undo,false);
	}
	/**
	 * A nonzero param 13 is shown as the code. Share and save are hidden while an algorithm sheet
	 * is open.
	 */
	public void showSolvedSheet(String steps,String time,String detail){
		int i = CClib.getParam(13);
		if(i==0){
			solved.code.setVisibility(View.INVISIBLE);
		}else {
			String s = "" + i;
			solved.code.setText(s);
			solved.code.setVisibility(View.VISIBLE);
		}
		if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			solved.share.setVisibility(View.INVISIBLE);
			solved.save .setVisibility(View.GONE);
		}else solved.share.setVisibility(View.VISIBLE);
		solved.moves.setText(steps);
		solved.time .setText(time);
		solved.detail.setText(detail);
		solvedSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}
	/**
	 * Passes the results to a SolvedSheet fragment in its argument bundle and gives it a reference
	 * to this activity.
	 */
	public void modalSolvedSheet(String steps,String time,String detail){
		SolvedSheet modalBottomSheet = new SolvedSheet();
		FragmentManager    fm = getSupportFragmentManager();
		Bundle   bundle = new Bundle();
		bundle.putString("moves",steps);
		bundle.putString("time",time);
		bundle.putString("detail",detail);
		modalBottomSheet.setArguments(bundle);
		modalBottomSheet.act=this;
		modalBottomSheet.show(fm, "solved");
	}
	/**
	 * Opens guide type 0 to 9 with its item bitmaps, optional algorithm bitmaps and note strings.
	 * Other types return at once.
	 */
	public void showGuideSheet(final int type){
		Bitmap[] bi,bi2=null;
		// Asking again for the sheet shown last, with no configuration change since, just
		// re-expands the existing list.
		if(type == lastguidetype && ! build_guide){
			if(toast != null)toast.cancel();
			guideSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			return;
		}
		build_guide=false;
		if(type == 0){
			bi=MainActivity.manb;
		}else if(type == 1){
			bi=CClib.intro;
		}else if(type == 2){
			bi=CClib.basic;bi2=CClib.ag2;
		}else if(type == 3){
			bi=CClib.middle;bi2=CClib.ag3;
		}else if(type == 4){
			bi=CClib.high;bi2=CClib.ag4;
		}else if(type == 5){
			bi=CClib.cfop;bi2=CClib.ag5;
		}else if(type == 6){
			bi=CClib.basic2;bi2=CClib.ag6;
		}else if(type == 7){
			bi=CClib.high2;bi2=CClib.ag7;
		}else if(type == 8){
			bi=CClib.basic4;
		}else if(type == 9){
			bi=CClib.basic5;
		}else return;
		// Builds missing bitmaps sized to the cube view's shorter side, using the undo icon as
		// mark. It always builds type 0 first, then the requested type, and returns without
		// showing the sheet on this call.
		if(bi==null){
			CClib.width = Math.min(rv.getWidth(), rv.getHeight());
			if(CClib.mark==null)
				CClib.mark=main.undo.getDrawable();
			CClib.buildBitmap(0);
			CClib.buildBitmap(type);return;
		}
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// The list is made exactly as tall as the cube view.
		ViewGroup.LayoutParams params=binding.list.getLayoutParams();
		params.height=rv.getHeight();
		binding.list.setLayoutParams(params);
		// Each note array holds a title and a note string id per item; 0 means no string for that
		// slot.
		int[] introNotes = new int[]{
				R.string.intro_0,R.string.intro_0n,R.string.intro_1,R.string.intro_1n,R.string.intro_2,
				R.string.intro_2n,R.string.intro_3,R.string.intro_3n,R.string.intro_4,R.string.intro_4n,
				R.string.intro_5,R.string.intro_5n,R.string.intro_6,R.string.intro_6n,R.string.intro_7,
				R.string.intro_7n,R.string.intro_8,0,0,0};
		int[] basicNotes = new int[]{
				R.string.algor_b0,R.string.algor_b0n,0,R.string.algor_b1n,0,R.string.algor_b2n,
				R.string.algor_b3,R.string.algor_b3n,R.string.algor_b4,R.string.algor_b4n,0,
				R.string.algor_b5n,R.string.algor_b6,R.string.algor_b6n,0,R.string.algor_b7n,
				R.string.algor_b8,R.string.algor_b8n,0,R.string.algor_b8an,R.string.algor_b9,
				R.string.algor_b9n,0,R.string.algor_b9an,0,0};
		int[] middleNotes = new int[]{
				R.string.algor_m0,R.string.algor_m0n,0,R.string.algor_m1n,R.string.algor_m2,
				R.string.algor_m2n,0,R.string.algor_m3n,R.string.algor_m3a,R.string.algor_m3na,
				R.string.algor_m8,R.string.algor_m8n,R.string.algor_m9,R.string.algor_m9n,
				R.string.algor_m10,R.string.algor_m10n,R.string.algor_m11,R.string.algor_m11n,
				R.string.algor_m12,R.string.algor_m12n,0,0};
		int[] highNotes = new int[]{
				R.string.algor_h0,R.string.algor_h0n,0,R.string.algor_h1n,0,R.string.algor_h2n,
				0,R.string.algor_h3n,R.string.algor_h4,R.string.algor_h4n,0,R.string.algor_h5n,0,
				R.string.algor_h6n,0,R.string.algor_h7n,R.string.algor_hc0,R.string.algor_hc0n,0,
				R.string.algor_hc0n2,R.string.algor_h11,R.string.algor_h11n,0,R.string.algor_h12n,0,
				R.string.algor_h13n,0,R.string.algor_h14n,0,R.string.algor_h15n,0,0};
		int[] cfopNotes = new int[]{
				R.string.algor_p0,R.string.algor_p0n,R.string.algor_p1,R.string.algor_p1n,R.string.algor_p2,
				R.string.algor_p2n,R.string.algor_p3,R.string.algor_p3n,R.string.algor_p4,R.string.algor_p4n,
				R.string.algor_p5,R.string.algor_p5n,R.string.algor_o1,R.string.algor_o1n,0,R.string.algor_o2n,
				R.string.algor_o3,R.string.algor_o3n,0,R.string.algor_o4n,0,R.string.algor_o5n,R.string.algor_o6,
				R.string.algor_o6n,R.string.algor_o7,R.string.algor_o7n,0,R.string.algor_o8n,0,R.string.algor_o9n,
				R.string.algor_o10,R.string.algor_o10n,0,R.string.algor_o11n,R.string.algor_o12,R.string.algor_o12n,
				0,R.string.algor_o13n,0,R.string.algor_o14n,0,R.string.algor_o15n,R.string.algor_o16,R.string.algor_o16n,
				R.string.algor_o17,R.string.algor_o17n,0,R.string.algor_o18n,0,R.string.algor_o19n,R.string.algor_o20,
				R.string.algor_o20n,0,R.string.algor_o21n,0,R.string.algor_o22n,0,R.string.algor_o23n,R.string.algor_o24,
				R.string.algor_o24n,0,R.string.algor_o25n,0,R.string.algor_o26n,0,R.string.algor_o27n,0,R.string.algor_o28n,
				0,R.string.algor_o29n,R.string.algor_o30,R.string.algor_o30n,0,0};
		int[] basic2Notes = new int[]{
				R.string.cube2_b0,R.string.cube2_b0n,R.string.cube2_b1,R.string.cube2_b1n,0,R.string.cube2_b1an,R.string.cube2_b2,R.string.cube2_b2n,
				0,0};
		int[] high2Notes = new int[]{
				R.string.cube2_h0,R.string.cube2_h0n,R.string.cube2_h1,R.string.cube2_h1n,R.string.cube2_h2,R.string.cube2_h2n,R.string.cube2_h3,R.string.cube2_h3n,
				R.string.cube2_h4,R.string.cube2_h4n,R.string.cube2_h6,R.string.cube2_h6n,0,0};
		int[] basic4Notes = new int[]{
				R.string.cube4_b0,R.string.cube4_b0n,R.string.cube4_b1,R.string.cube4_b1n,R.string.cube4_b2,
				R.string.cube4_b2n,R.string.cube4_b3,R.string.cube4_b3n,R.string.cube4_b4,R.string.cube4_b4n,
				R.string.cube4_b5,R.string.cube4_b5n,0,R.string.cube4_b6n,R.string.cube4_b7,R.string.cube4_b7n,
				R.string.cube4_b8,R.string.cube4_b8n,R.string.cube4_b9,R.string.cube4_b9n,R.string.cube4_b10,
				R.string.cube4_b10n,0,0};
		int[] basic5Notes = new int[]{
				R.string.cube5_b0,R.string.cube5_b0n,R.string.cube5_b1,R.string.cube5_b1n,R.string.cube5_b2,
				R.string.cube5_b2n,R.string.cube5_b3,R.string.cube5_b3n,R.string.cube5_b4,R.string.cube5_b4n,
				R.string.cube5_b5,R.string.cube5_b5n,0,R.string.cube5_b9n,R.string.cube5_b6,R.string.cube5_b6n,
				R.string.cube5_b7,R.string.cube5_b7n,R.string.cube5_b8,R.string.cube5_b8n,R.string.cube5_b10,
				R.string.cube5_b10n,R.string.cube5_b11,0};
		int[] aboutNotes = new int[]{R.string.oper_0,0,0,0,0,0,0,0,0,};
		int[] ia;
		if(type==0){
			ia=aboutNotes;
		}else if(type==1){
			ia=introNotes;
		}else if(type==2){
			ia=basicNotes;    }else if(type==3){
			ia=middleNotes;    }else if(type==4){
			ia=highNotes;
		}else if(type==5){ia=cfopNotes;
		}else if(type==6){ia=basic2Notes;
		}else if(type==7){ia=high2Notes;
		}else if(type==8){ia=basic4Notes;
		}else ia=basic5Notes;
		GuideAdapter.OnItemClickListener    clicks=null;
		// Types 0 and 1 are read-only. From type 2 up, tapping a row opens that algorithm. In type
		// 6 the first row, and in types 8 and 9 the first four rows, are not algorithms and are
		// skipped, so row 5 of type 8 opens algorithm 1.
		if(type>=2){
			clicks= new GuideAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					if(type==6){
						if(position==0){
							return;
						}
						position--;
					}else if(type==8||type==9){
						if(position<4)return;
						position-=4;
					}
					tipcount = 0;
					CClib.setAlgor(type,position);
					guideSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					showAlgorSheet(type,position);
				}};}
		binding.list.setNestedScrollingEnabled(true);
		LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
		binding.list.setLayoutManager(lm);
		binding.list.setItemAnimator(new DefaultItemAnimator());
		RecyclerView.ItemDecoration idecor=new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
		// The divider and the swipe helper stay on the list from its first build.
		boolean first=binding.list.getItemDecorationCount()==0;
		if(first)binding.list.addItemDecoration(idecor);
		GuideAdapter  ga=new GuideAdapter (MainActivity.this, bi, bi2,ia, 0, bi.length,clicks);
		binding.list.setAdapter(ga);
		// Swiping left or right collapses the sheet and rebinds the row, so the swiped item comes
		// back.
		ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
			@Override
			public boolean onMove(@NonNull RecyclerView irv,@NonNull RecyclerView.ViewHolder iholder,@NonNull RecyclerView.ViewHolder iholder2) {return true;}
			@Override
			public void onSwiped(@NonNull RecyclerView.ViewHolder iholder, int i) {
				guideSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				binding.list.getAdapter().notifyItemChanged(iholder.getAdapterPosition());
			}
		};
		ItemTouchHelper ith=new ItemTouchHelper(itemTouchHelperCallback) ;
		if(first)ith.attachToRecyclerView(binding.list);
		if(toast != null) toast.cancel();
		guideSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		// Recorded only after a successful show, so a build that returned early is not treated as
		// shown.
		lastguidetype = type;
	}
	/**
	 * Hides the navigation bar in immersive mode; onResume applies it again.
	 */
	public void FullScreencall(){
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	/**
	 * Mode 0 puts the timer at its top position with a right margin of 45% of the cube view's
	 * width. Mode 1 moves it below the cube with a top margin of 1.02 times that width: a width of
	 * 1000 gives 450 or 1020.
	 */
	public void setTimerMode(int mode){
		ConstraintLayout.LayoutParams lp=(ConstraintLayout.LayoutParams) main.timer.getLayoutParams();
		if(timerTop==0){
			timerTop=lp.topMargin;
			timerRight=lp.rightMargin;
		}
		if(mode==0){
			lp.rightMargin=(int)(rv.getWidth()*0.45d);
			lp.topMargin=timerTop;
		}else{
			lp.topMargin=(int)(rv.getWidth()*1.02d);
			lp.rightMargin=timerRight;
		}
		main.timer.setLayoutParams(lp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.i("Life", " ");
		Log.i("Life", "onCreate");
		super.onCreate(savedInstanceState);
		iap=new HwIap(this);
		stoping=false;
		CClib.initFS(getCacheDir().getPath(), getFilesDir()
				.getPath());
		CClib.handler = handler;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		FullScreencall();
		binding=ActivityMainBinding.inflate(LayoutInflater.from (this));
		setContentView(binding.getRoot());
		main=binding.main;
		rv=main.rubiview;
		// Returning true on press is what delivers the release. The release restores the tint and
		// calls performClick, so the menu click listener still runs.
		View.OnTouchListener    otl=new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent me){
				if (me.getAction()==MotionEvent.ACTION_DOWN) {
					ImageButton ib = (ImageButton) v;
					ib.setColorFilter(Color.argb(255, 255, 0, 255));
					return true;
				}else if(me.getAction()==MotionEvent.ACTION_UP){
					ImageButton ib = (ImageButton) v;
					ib.setColorFilter(normalColor);
					v.performClick();
					return true;
				}
				return false;
			}
		};
		main.undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				solvedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				cancelReplay();
				rv.unMove();
			}
		});
		// A long press on undo calls gesture 15. When it returns 0, undo is disabled and an open
		// algorithm's progress rewinds to 0; puzzles have no progress to rewind.
		main.undo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				solvedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				cancelReplay();
				tipcount = 0;
				if(CClib.gesture(15,0,0) == 0){
					enableIB(main.undo,false);
					if(MainActivity.ag_type > 0)
						if(MainActivity.ag_type != 10){
							int j= ag_adapter.pi;
							ag_adapter.pi = 0;
							ag_adapter.notifyItemRangeChanged(0, j);
						}
				}
				return true;
			}
		});
		// In puzzle mode, shuffle re-sends the rating as param 8 and returns without calling
		// gesture 4. Any other open algorithm sheet closes before the shuffle.
		main.shuffle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				solvedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				enableIB(main.undo,false);
				tipcount = 0;
				cancelReplay();
				if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
					if(MainActivity.ag_type == 10 ){
						int i = CClib.setParam(8,(int) algor.grade.getRating());
						setPuzzleText(i);
						enableIB(main.undo, false);
						return;
					}else{
						algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
				}
				CClib.gesture(4,0,0);
			}
		});
		main.shuffle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view) {
				cancelReplay() ;
				CClib.gesture(16,0,0);
				enableIB(main.undo,false);
				return true;
			}
		});
		main.menu.setOnTouchListener(otl);
		rv.setFocusable(true);
		rv.main=this;
	}                                                       //end creat
	/**
	 * After the first call, only an expanded guide sheet is rebuilt. The first call loads the paid
	 * state, builds the view arrays, attaches all sheet listeners and creates the bottom-sheet
	 * behaviours that most other methods rely on.
	 */
	public void sheetInit(){
		if(menus!=null){
			if(guideSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
				showGuideSheet(lastguidetype);
			}
			return;
		}
		menus=binding.menus;
		doInit();
		days= CClib.queryPaid();
		// Paid means 0 to 29 days. A purchase check runs when days is unknown or at least 5.
		paid =(days>=0 && days<30);
		menus.buy.setEnabled(!paid);
		if(days<0|| days>=5){
			buycode=1;
			iap.queryIsReady();
		}
		AppUpdate.checkUpdate(this,AppUpdate.NO_UI);
		solved=binding.solved;
		synch=binding.synch;
		algor=binding.algor;
		cube=new TextView[]{menus.cube2,menus.cube3,menus.cube4,menus.cube5,menus.cube6};
		guide=new TextView[]{menus.about,menus.intro,menus.basic,menus.middle,menus.high,menus.cfop,menus.puzzle,menus.score,menus.match};
		ai = new RadioButton[]{menus.bai,menus.mai,menus.hai};
		keys    =new TextView[]{
				synch.zero,synch.one, synch.two,   synch.three,
				synch.four,synch.five,synch.six,   synch.seven,
				synch.eight,synch.nine,synch.clear,synch.back};
		menus               .vertext       .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUpdate.checkUpdate(MainActivity.this,AppUpdate.HAS_UI);
			}
		});
		View.OnClickListener    orderClick=new View.OnClickListener(){
			@Override
			public void onClick(View view){
				order(view);
			}
		};
		View.OnClickListener    guideClick=new View.OnClickListener(){
			@Override
			public void onClick(View view){
				guide(view);
			}
		};
		View.OnClickListener    aiClick=new View.OnClickListener(){
			@Override
			public void onClick(View view){
				switchAI(view);
			}
		};
		View.OnClickListener    keyClick=new View.OnClickListener(){
			@Override
			public void onClick(View view){
				keypad(view);
			}
		};
		for(TextView t0:cube ){
			t0.setOnClickListener(orderClick);
		}
		for(TextView t0:guide){
			t0.setOnClickListener(guideClick);
		}
		for(RadioButton t0:ai   ){
			t0.setOnClickListener(aiClick);
		}
		for(TextView t0:keys ){
			t0.setOnClickListener(keyClick);
		}
		menus               .blindmode     .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				switchBlindmode(b);
			}
		});
		menus               .backmode     .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				switchBackmode(b);
			}
		});
		// The switch is set before its listener is attached, so restoring it from noeasy does not
		// run switchEasymode.
		menus               .easymode      .setChecked(!noeasy);
		menus               .easymode      .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				switchEasymode(b);
			}
		});
		menus               .tip           .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				setTipmode(b);
			}
		});
		main    .logon     .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logon(view);
			}
		});
		main    .menu      .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menu(view);
			}
		});
		menus               .buy           .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buying=true;
				if(days>=30){
					buycode=3;
				}else buycode=2;
				iap.queryIsReady();
				menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				showBuyMessage(R.string.buyinfo,false);
			}
		});
		synch               .codesyn       .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnCodesyn(view);
			}
		});
		menus                    .exit          .setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				exit(view);
			}
		});
		menus                              .replay          .setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onReplay(view);
			}
		});
		menus                .score.setVisibility(View.GONE);
		solved              .save.setVisibility(View.GONE);
		solved              .share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				share(view);
			}
		});
		main.timer.setVisibility(View.INVISIBLE);
		cubeordercolor=menus.cube2.getCurrentTextColor();
		// All sheets start collapsed.
		solvedSheetBehavior = BottomSheetBehavior.from(binding.solvedSheet);
		solvedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		synchSheetBehavior = BottomSheetBehavior.from(binding.synchSheet);
		synchSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		algorSheetBehavior = BottomSheetBehavior.from(binding.algorSheet);
		algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		menuSheetBehavior = BottomSheetBehavior.from(binding.menuSheet);
		menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		guideSheetBehavior = BottomSheetBehavior.from(binding.list);
		guideSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// Collapsing the algorithm sheet ends any guided or puzzle session. A puzzle left in easy
		// mode resets the cube, and turns easy mode off again if the puzzle forced it on.
		algorSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View view, int i) {
				if(i == BottomSheetBehavior.STATE_COLLAPSED){
					main.logon.setVisibility(View.VISIBLE);
					if(MainActivity.ag_type == 10 && menus.easymode.isChecked() ){
						if(noeasy)menus.easymode.setChecked(false);
						cancelReplay();
						CClib.gesture(16,0,0);
						enableIB(main.undo,false);
					}
					tipcount     = 0;
					MainActivity.ag_type = 0;
					CClib.setAlgor(0,0);
				}else if(i == BottomSheetBehavior.STATE_EXPANDED){
					main.logon.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onSlide(@NonNull View view, float v) {}
		});
	}
	/**
	 * If the app was launched with a URI, its last path segment is read as a number and stored as
	 * param 12; a path ending in /482913 sets 482913. A missing or non-numeric segment stays 0 and
	 * is ignored.
	 */
	public void doInit(){
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if(uri!=null) {
			int i=0;
			try{
				i=Integer.parseInt(uri.getLastPathSegment());
			}catch (NumberFormatException e){
			}
			Log.i("INTENT URI", uri.toString()+"   u = "+ i);
			if(i!=0){
				CClib.setParam(12,i);
			}
		}
		CClib.addPurchase(0,"purJson","signiture");
	}
	@Override
	protected void onPause(){
		Log.i("Life", "onPause");
		super.onPause();
		if(changeLoc)return;
		if(savecube != 0){
			CClib.gesture(97,0,0);
		}
		if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
			algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}                       //end pause
	@Override
	protected void onResume(){
		Log.i("Life", "onResume");
		stoping=false;
		super.onResume();
		FullScreencall();
		if(! CClib.running){
			CClib.running = true;
			CClib.exit = false;
			startService(new Intent(this, NativeService.class));
		}
	}         //end resume
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.i("Life", "onConfigurationChanged");
		build_guide=! build_guide;
	}
	@Override
	protected void onDestroy(){
		Log.i("Life", "onDestroy");
		// Pending ticks are dropped first so cmsg never runs against a destroyed activity. During
		// a locale restart, changeLoc is consumed here and the network is left running for the new
		// instance.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if(changeLoc){
			changeLoc=false;
			return;
		}
		if(CClib.running){
			CClib.stopNet();
		}
	}                   //end destroy
	@Override
	public void onBackPressed(){
		int i=0;
		if(menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			i++;
		}
		if(guideSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			guideSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			i++;
		}
		if(solvedSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			solvedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			i++;
		}
		if(synchSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			synchSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			i++;
		}
		if(algorSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
			algorSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			i++;
		}
		if(i>0){
			return;
		}
		if(getFragmentManager().getBackStackEntryCount()>0){
			super.onBackPressed();
			return ;
		}
		// The first press, or one more than 3 s after the last, shows a hint; a second press
		// within 3 s cancels it and leaves.
		if(toast==null || lastBackPressTime < System.currentTimeMillis()-3000){
			toast = Toast.makeText(this,R.string.back_exit,Toast.LENGTH_SHORT);
			toast.show();
			lastBackPressTime       =   System.currentTimeMillis();
		}else{
			toast.cancel();
			super.onBackPressed();
		}
	}                 //end back
	/**
	 * Shows s as a short toast and keeps it in toast, so later guide sheets and back presses can
	 * cancel it.
	 */
	public void show(String s){
		toast = Toast.makeText(this, s,Toast.LENGTH_SHORT);
		toast.show();
	}
}
