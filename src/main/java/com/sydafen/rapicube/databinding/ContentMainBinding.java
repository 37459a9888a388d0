/*
 * Binds the content_main layout, exposing two TextViews, three ImageButtons and the app's RubiView
 * in fields set once. bind looks up the ids in the order logon, menu, rubiview, shuffle, timer,
 * undo and throws on the first missing one. So each call reports at most one missing view.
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
import com.sydafen.rapicube.RubiView;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView logon;

  @NonNull
  public final ImageButton menu;

  /**
   * findViewById is generic, so a view of another class under this id fails with
   * ClassCastException when the result is assigned.
   */
  @NonNull
  public final RubiView rubiview;

  @NonNull
  public final ImageButton shuffle;

  @NonNull
  public final TextView timer;

  @NonNull
  public final ImageButton undo;

  private ContentMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView logon,
      @NonNull ImageButton menu, @NonNull RubiView rubiview, @NonNull ImageButton shuffle,
      @NonNull TextView timer, @NonNull ImageButton undo) {
    this.rootView = rootView;
    this.logon = logon;
    this.menu = menu;
    this.rubiview = rubiview;
    this.shuffle = shuffle;
    this.timer = timer;
    this.undo = undo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root, which bind expects to be a
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the throw below reports the right id.
    int id;
    missingId: {
      id = R.id.logon;
      TextView logon = rootView.findViewById(R.id.logon);
      if (logon == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageButton menu = rootView.findViewById(R.id.menu);
      if (menu == null) {
        break missingId;
      }

      id = R.id.rubiview;
      RubiView rubiview = rootView.findViewById(R.id.rubiview);
      if (rubiview == null) {
        break missingId;
      }

      id = R.id.shuffle;
      ImageButton shuffle = rootView.findViewById(R.id.shuffle);
      if (shuffle == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = rootView.findViewById(R.id.timer);
      if (timer == null) {
        break missingId;
      }

      id = R.id.undo;
      ImageButton undo = rootView.findViewById(R.id.undo);
      if (undo == null) {
        break missingId;
      }

      // Reached only when all six lookups return non-null.
      return new ContentMainBinding((ConstraintLayout) rootView, logon, menu, rubiview, shuffle,
          timer, undo);
    }
    // Turns the last assigned id into its resource name for the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
