/*
 * Binds the guide_item layout: two ImageViews and a TextView under a ConstraintLayout root. bind
 * checks the ids algor, bitmap and note in that order and throws, naming the first one missing.
 * When inflate is called with attachToParent true, it adds the view to parent before binding.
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

public final class GuideItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Shares the name algor with a field of ActivityMainBinding, but this one is an ImageView inside
   * this item's own layout.
   */
  @NonNull
  public final ImageView algor;

  @NonNull
  public final ImageView bitmap;

  @NonNull
  public final TextView note;

  private GuideItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView algor,
      @NonNull ImageView bitmap, @NonNull TextView note) {
    this.rootView = rootView;
    this.algor = algor;
    this.bitmap = bitmap;
    this.note = note;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; any attaching is done below, so root is the item view itself.
    View root = inflater.inflate(R.layout.guide_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideItemBinding bind(@NonNull View rootView) {
    // Holds the id under test; after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.algor;
      ImageView algor = rootView.findViewById(R.id.algor);
      if (algor == null) {
        break missingId;
      }

      id = R.id.bitmap;
      ImageView bitmap = rootView.findViewById(R.id.bitmap);
      if (bitmap == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = rootView.findViewById(R.id.note);
      if (note == null) {
        break missingId;
      }

      // The only path that returns; the root must be a ConstraintLayout or the cast fails.
      return new GuideItemBinding((ConstraintLayout) rootView, algor, bitmap, note);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
