/*
 * Binds the score_item layout: a TextView under date_time and an ImageView under splay, inside a
 * ConstraintLayout root. bind checks date_time, then splay, and throws a NullPointerException
 * naming the first missing id. Otherwise it returns a binding whose fields stay fixed.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sydafen.rapicube.R;

public final class ScoreItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateTime;

  @NonNull
  public final ImageView splay;

  private ScoreItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateTime,
      @NonNull ImageView splay) {
    this.rootView = rootView;
    this.dateTime = dateTime;
    this.splay = splay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the item root. When attachToParent is true it is
    // then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.score_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreItemBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw reports the missing id.
    int id;
    missingId: {
      id = R.id.date_time;
      TextView dateTime = rootView.findViewById(R.id.date_time);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.splay;
      ImageView splay = rootView.findViewById(R.id.splay);
      if (splay == null) {
        break missingId;
      }

      // The cast to ConstraintLayout assumes the layout's root is of that class.
      return new ScoreItemBinding((ConstraintLayout) rootView, dateTime, splay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
