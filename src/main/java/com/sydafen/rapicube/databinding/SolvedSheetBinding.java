/*
 * Holds typed references to the views of the solved_sheet layout so callers reach them without
 * repeated lookups. A binding comes either from one of the two inflate overloads, both of which
 * end in bind, or from calling bind on a root that is already inflated. bind looks up each
 * required child by id and stops at the first one that is absent, so every public field of a built
 * instance is non-null.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sydafen.rapicube.R;

public final class SolvedSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView moves;

  @NonNull
  public final ImageButton save;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView time;

  /**
   * Private, so instances only come from bind, after every argument has been found.
   */
  private SolvedSheetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView code,
      @NonNull TextView detail, @NonNull TextView moves, @NonNull ImageButton save,
      @NonNull ImageButton share, @NonNull TextView textView, @NonNull TextView textView3,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.code = code;
    this.detail = detail;
    this.moves = moves;
    this.save = save;
    this.share = share;
    this.textView = textView;
    this.textView3 = textView3;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolvedSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout_ attributes have no container to resolve
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolvedSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view afterwards, so the root passed to bind
    // is the inflated layout rather than the parent; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.solved_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SolvedSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so after a break, id holds the first view not
    // found in this order: code, detail, moves, save, share, textView, textView3, time.
    missingId: {
      id = R.id.code;
      TextView code = rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = rootView.findViewById(id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.moves;
      TextView moves = rootView.findViewById(id);
      if (moves == null) {
        break missingId;
      }

      id = R.id.save;
      ImageButton save = rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = rootView.findViewById(id);
      if (share == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new SolvedSheetBinding((ConstraintLayout) rootView, code, detail, moves, save, share,
          textView, textView3, time);
    }
    // Reached only through a break; the numeric id is turned into its resource name, such as
    // package:id/moves, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
