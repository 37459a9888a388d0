/*
 * Binds the algor_sheet layout: a ConstraintLayout root holding four ImageButtons, a RecyclerView,
 * a RatingBar and a TextView. inflate builds the layout and hands its root to bind. bind checks
 * each required id in a fixed order and throws a NullPointerException naming the first one absent.
 * Otherwise it wraps the found views in a new instance whose fields never change.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydafen.rapicube.R;

public final class AlgorSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton agBegin;

  @NonNull
  public final ImageButton agDown;

  @NonNull
  public final ImageButton agGuide;

  @NonNull
  public final RecyclerView agList;

  @NonNull
  public final ImageButton agUp;

  @NonNull
  public final RatingBar grade;

  @NonNull
  public final TextView target;

  private AlgorSheetBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton agBegin,
      @NonNull ImageButton agDown, @NonNull ImageButton agGuide, @NonNull RecyclerView agList,
      @NonNull ImageButton agUp, @NonNull RatingBar grade, @NonNull TextView target) {
    this.rootView = rootView;
    this.agBegin = agBegin;
    this.agDown = agDown;
    this.agGuide = agGuide;
    this.agList = agList;
    this.agUp = agUp;
    this.grade = grade;
    this.target = target;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlgorSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlgorSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the sheet's own root; the
    // view is then added to parent by hand.
    View root = inflater.inflate(R.layout.algor_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlgorSheetBinding bind(@NonNull View rootView) {
    // Holds the id being searched, so the failure message can name it.
    int id;
    // Every break leaves this block for the throw below; the return inside is the only successful
    // exit.
    missingId: {
      id = R.id.ag_begin;
      ImageButton agBegin = rootView.findViewById(R.id.ag_begin);
      if (agBegin == null) {
        break missingId;
      }

      id = R.id.ag_down;
      ImageButton agDown = rootView.findViewById(R.id.ag_down);
      if (agDown == null) {
        break missingId;
      }

      id = R.id.ag_guide;
      ImageButton agGuide = rootView.findViewById(R.id.ag_guide);
      if (agGuide == null) {
        break missingId;
      }

      id = R.id.ag_list;
      RecyclerView agList = rootView.findViewById(R.id.ag_list);
      if (agList == null) {
        break missingId;
      }

      id = R.id.ag_up;
      ImageButton agUp = rootView.findViewById(R.id.ag_up);
      if (agUp == null) {
        break missingId;
      }

      id = R.id.grade;
      RatingBar grade = rootView.findViewById(R.id.grade);
      if (grade == null) {
        break missingId;
      }

      id = R.id.target;
      TextView target = rootView.findViewById(R.id.target);
      if (target == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout.
      return new AlgorSheetBinding((ConstraintLayout) rootView, agBegin, agDown, agGuide, agList,
          agUp, grade, target);
    }
    // Example: if ag_up is absent, id still equals R.id.ag_up when the break runs, so the message
    // ends with that resource's name and the later ids grade and target are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
