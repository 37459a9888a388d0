/*
 * Holds typed references to the sixteen child views of the synch_sheet layout: views named zero
 * through nine, back and clear, codesyn, textView4, a TextInputLayout and the EditText syncode.
 * Callers get a binding through inflate, which always goes on to bind, or through bind on an
 * existing root. bind checks every id in turn and throws on the first missing one, so a
 * constructed binding never holds a null field. getRoot returns the layout's root for use as a
 * content or sheet view.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.sydafen.rapicube.R;

public final class SynchSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final TextView clear;

  @NonNull
  public final TextView codesyn;

  @NonNull
  public final TextView eight;

  @NonNull
  public final TextView five;

  @NonNull
  public final TextView four;

  @NonNull
  public final TextView nine;

  @NonNull
  public final TextView one;

  @NonNull
  public final TextView seven;

  @NonNull
  public final TextView six;

  @NonNull
  public final TextInputLayout synCodeInputLayout;

  @NonNull
  public final EditText syncode;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView three;

  @NonNull
  public final TextView two;

  @NonNull
  public final TextView zero;

  /**
   * Only bind calls this, so every argument has already been checked for null.
   */
  private SynchSheetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView back,
      @NonNull TextView clear, @NonNull TextView codesyn, @NonNull TextView eight,
      @NonNull TextView five, @NonNull TextView four, @NonNull TextView nine, @NonNull TextView one,
      @NonNull TextView seven, @NonNull TextView six, @NonNull TextInputLayout synCodeInputLayout,
      @NonNull EditText syncode, @NonNull TextView textView4, @NonNull TextView three,
      @NonNull TextView two, @NonNull TextView zero) {
    this.rootView = rootView;
    this.back = back;
    this.clear = clear;
    this.codesyn = codesyn;
    this.eight = eight;
    this.five = five;
    this.four = four;
    this.nine = nine;
    this.one = one;
    this.seven = seven;
    this.six = six;
    this.synCodeInputLayout = synCodeInputLayout;
    this.syncode = syncode;
    this.textView4 = textView4;
    this.three = three;
    this.two = two;
    this.zero = zero;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynchSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflate call itself, and the view is added by hand when
    // requested. This keeps the inflated layout, not the parent, as the value handed to bind.
    // Asking to attach with a null parent fails at addView.
    View root = inflater.inflate(R.layout.synch_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynchSheetBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the fixed order written below, and id is updated before each one. A break
    // therefore leaves id pointing at the earliest view that could not be found. For example, if
    // both nine and zero were absent, the error would name nine, because it is checked first.
    missingId: {
      id = R.id.back;
      TextView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.clear;
      TextView clear = rootView.findViewById(id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.codesyn;
      TextView codesyn = rootView.findViewById(id);
      if (codesyn == null) {
        break missingId;
      }

      id = R.id.eight;
      TextView eight = rootView.findViewById(id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.five;
      TextView five = rootView.findViewById(id);
      if (five == null) {
        break missingId;
      }

      id = R.id.four;
      TextView four = rootView.findViewById(id);
      if (four == null) {
        break missingId;
      }

      id = R.id.nine;
      TextView nine = rootView.findViewById(id);
      if (nine == null) {
        break missingId;
      }

      id = R.id.one;
      TextView one = rootView.findViewById(id);
      if (one == null) {
        break missingId;
      }

      id = R.id.seven;
      TextView seven = rootView.findViewById(id);
      if (seven == null) {
        break missingId;
      }

      id = R.id.six;
      TextView six = rootView.findViewById(id);
      if (six == null) {
        break missingId;
      }

      // The resource id uses underscores while the field uses camel case; the lookup result is
      // typed as TextInputLayout, so a view of another type under this id throws
      // ClassCastException.
      id = R.id.syn_code_input_layout;
      TextInputLayout synCodeInputLayout = rootView.findViewById(id);
      if (synCodeInputLayout == null) {
        break missingId;
      }

      // Looked up separately from synCodeInputLayout, so both must carry their own ids in the
      // layout.
      id = R.id.syncode;
      EditText syncode = rootView.findViewById(id);
      if (syncode == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.three;
      TextView three = rootView.findViewById(id);
      if (three == null) {
        break missingId;
      }

      id = R.id.two;
      TextView two = rootView.findViewById(id);
      if (two == null) {
        break missingId;
      }

      id = R.id.zero;
      TextView zero = rootView.findViewById(id);
      if (zero == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root is another type fails here
      // rather than at later use.
      return new SynchSheetBinding((ConstraintLayout) rootView, back, clear, codesyn, eight, five,
          four, nine, one, seven, six, synCodeInputLayout, syncode, textView4, three, two, zero);
    }
    // Only reached after a break; the id's resource name goes into the message so the missing view
    // can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
