/*
 * Binds the menu_sheet layout: a ConstraintLayout root with 17 TextViews, three SwitchCompat
 * toggles, a RadioGroup, three RadioButtons, a CheckBox and two ImageButtons, each held in a final
 * field. inflate creates the layout unattached, optionally adds it to a parent, and passes the
 * root to bind. bind runs one findViewById per field in alphabetical id order, recording each id
 * before its lookup. It throws a NullPointerException naming the first absent id, and calls the
 * private constructor only when every lookup succeeds.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sydafen.rapicube.R;

public final class MenuSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final RadioGroup ailevel;

  /**
   * Typed as the AppCompat SwitchCompat. The view under backmode must be that class or a subclass,
   * or assigning the lookup result throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat backmode;

  @NonNull
  public final RadioButton bai;

  @NonNull
  public final TextView basic;

  @NonNull
  public final SwitchCompat blindmode;

  @NonNull
  public final TextView buy;

  @NonNull
  public final TextView cfop;

  @NonNull
  public final TextView cube2;

  @NonNull
  public final TextView cube3;

  @NonNull
  public final TextView cube4;

  @NonNull
  public final TextView cube5;

  @NonNull
  public final TextView cube6;

  @NonNull
  public final SwitchCompat easymode;

  @NonNull
  public final ImageButton exit;

  @NonNull
  public final RadioButton hai;

  @NonNull
  public final TextView high;

  @NonNull
  public final TextView intro;

  @NonNull
  public final RadioButton mai;

  @NonNull
  public final TextView match;

  @NonNull
  public final TextView middle;

  @NonNull
  public final TextView puzzle;

  @NonNull
  public final ImageButton replay;

  @NonNull
  public final TextView score;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final CheckBox tip;

  @NonNull
  public final TextView vertext;

  /**
   * Private, so instances exist only through bind, which has already checked every argument for
   * null.
   */
  private MenuSheetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView about,
      @NonNull RadioGroup ailevel, @NonNull SwitchCompat backmode, @NonNull RadioButton bai,
      @NonNull TextView basic, @NonNull SwitchCompat blindmode, @NonNull TextView buy,
      @NonNull TextView cfop, @NonNull TextView cube2, @NonNull TextView cube3,
      @NonNull TextView cube4, @NonNull TextView cube5, @NonNull TextView cube6,
      @NonNull SwitchCompat easymode, @NonNull ImageButton exit, @NonNull RadioButton hai,
      @NonNull TextView high, @NonNull TextView intro, @NonNull RadioButton mai,
      @NonNull TextView match, @NonNull TextView middle, @NonNull TextView puzzle,
      @NonNull ImageButton replay, @NonNull TextView score, @NonNull TextView textView2,
      @NonNull CheckBox tip, @NonNull TextView vertext) {
    // These assignments copy references only. The fields point at the live views of the inflated
    // hierarchy, so changes made through them show on screen.
    this.rootView = rootView;
    this.about = about;
    this.ailevel = ailevel;
    this.backmode = backmode;
    this.bai = bai;
    this.basic = basic;
    this.blindmode = blindmode;
    this.buy = buy;
    this.cfop = cfop;
    this.cube2 = cube2;
    this.cube3 = cube3;
    this.cube4 = cube4;
    this.cube5 = cube5;
    this.cube6 = cube6;
    this.easymode = easymode;
    this.exit = exit;
    this.hai = hai;
    this.high = high;
    this.intro = intro;
    this.mai = mai;
    this.match = match;
    this.middle = middle;
    this.puzzle = puzzle;
    this.replay = replay;
    this.score = score;
    this.textView2 = textView2;
    this.tip = tip;
    this.vertext = vertext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to the constructor, which is the view that was passed to
    // bind.
    return rootView;
  }

  @NonNull
  public static MenuSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout is inflated without a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate with true would return the parent
    // instead of the sheet root that bind needs.
    View root = inflater.inflate(R.layout.menu_sheet, parent, false);
    if (attachToParent) {
      // With attachToParent true the caller must supply a non-null parent, otherwise this line
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuSheetBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress; after a break it is the first missing id.
    int id;
    // Labeled block used as a forward jump: each failed lookup breaks to the throw after the block
    // and skips all later lookups.
    missingId: {
      id = R.id.about;
      // findViewById searches the whole subtree of rootView, so these views may sit at any depth,
      // not only as direct children.
      TextView about = rootView.findViewById(R.id.about);
      if (about == null) {
        break missingId;
      }

      id = R.id.ailevel;
      // ailevel is looked up before the RadioButtons, and each button is bound as an independent
      // field; nothing here links the group to its buttons.
      RadioGroup ailevel = rootView.findViewById(R.id.ailevel);
      if (ailevel == null) {
        break missingId;
      }

      id = R.id.backmode;
      SwitchCompat backmode = rootView.findViewById(R.id.backmode);
      if (backmode == null) {
        break missingId;
      }

      id = R.id.bai;
      RadioButton bai = rootView.findViewById(R.id.bai);
      if (bai == null) {
        break missingId;
      }

      id = R.id.basic;
      TextView basic = rootView.findViewById(R.id.basic);
      if (basic == null) {
        break missingId;
      }

      id = R.id.blindmode;
      SwitchCompat blindmode = rootView.findViewById(R.id.blindmode);
      if (blindmode == null) {
        break missingId;
      }

      id = R.id.buy;
      TextView buy = rootView.findViewById(R.id.buy);
      if (buy == null) {
        break missingId;
      }

      id = R.id.cfop;
      TextView cfop = rootView.findViewById(R.id.cfop);
      if (cfop == null) {
        break missingId;
      }

      id = R.id.cube2;
      TextView cube2 = rootView.findViewById(R.id.cube2);
      if (cube2 == null) {
        break missingId;
      }

      id = R.id.cube3;
      TextView cube3 = rootView.findViewById(R.id.cube3);
      if (cube3 == null) {
        break missingId;
      }

      id = R.id.cube4;
      TextView cube4 = rootView.findViewById(R.id.cube4);
      if (cube4 == null) {
        break missingId;
      }

      id = R.id.cube5;
      TextView cube5 = rootView.findViewById(R.id.cube5);
      if (cube5 == null) {
        break missingId;
      }

      id = R.id.cube6;
      TextView cube6 = rootView.findViewById(R.id.cube6);
      if (cube6 == null) {
        break missingId;
      }

      id = R.id.easymode;
      SwitchCompat easymode = rootView.findViewById(R.id.easymode);
      if (easymode == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageButton exit = rootView.findViewById(R.id.exit);
      if (exit == null) {
        break missingId;
      }

      id = R.id.hai;
      RadioButton hai = rootView.findViewById(R.id.hai);
      if (hai == null) {
        break missingId;
      }

      id = R.id.high;
      TextView high = rootView.findViewById(R.id.high);
      if (high == null) {
        break missingId;
      }

      id = R.id.intro;
      TextView intro = rootView.findViewById(R.id.intro);
      if (intro == null) {
        break missingId;
      }

      id = R.id.mai;
      RadioButton mai = rootView.findViewById(R.id.mai);
      if (mai == null) {
        break missingId;
      }

      id = R.id.match;
      TextView match = rootView.findViewById(R.id.match);
      if (match == null) {
        break missingId;
      }

      id = R.id.middle;
      TextView middle = rootView.findViewById(R.id.middle);
      if (middle == null) {
        break missingId;
      }

      id = R.id.puzzle;
      TextView puzzle = rootView.findViewById(R.id.puzzle);
      if (puzzle == null) {
        break missingId;
      }

      id = R.id.replay;
      ImageButton replay = rootView.findViewById(R.id.replay);
      if (replay == null) {
        break missingId;
      }

      id = R.id.score;
      TextView score = rootView.findViewById(R.id.score);
      if (score == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(R.id.textView2);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tip;
      // Held as a CheckBox. A layout that swaps it for another widget class must change this type
      // too, or the assignment throws ClassCastException.
      CheckBox tip = rootView.findViewById(R.id.tip);
      if (tip == null) {
        break missingId;
      }

      id = R.id.vertext;
      TextView vertext = rootView.findViewById(R.id.vertext);
      if (vertext == null) {
        break missingId;
      }

      // Reached only after all 27 lookups return non-null. The root is cast to ConstraintLayout,
      // so a root of another type raises ClassCastException.
      return new MenuSheetBinding((ConstraintLayout) rootView, about, ailevel, backmode, bai, basic,
          blindmode, buy, cfop, cube2, cube3, cube4, cube5, cube6, easymode, exit, hai, high, intro,
          mai, match, middle, puzzle, replay, score, textView2, tip, vertext);
    }
    // Example: if the layout lacked cube4, the checks would stop there with id equal to
    // R.id.cube4. The message would name that resource, and cube5 onward would not be checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
