/*
 * Holds typed references to the views of the activity_main layout: a CoordinatorLayout root, a
 * RecyclerView, four NestedScrollView sheets, and nested bindings for the main content and four
 * included sheets. The inflate overloads build the layout and pass its root to bind. bind looks up
 * each required id in turn and either builds the binding or throws, naming the first id it could
 * not find. Every field is final and set once in the private constructor, so callers reach views
 * through fields instead of repeated lookups.
 */
package com.sydafen.rapicube.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sydafen.rapicube.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding built from the view with id algor, so that sheet's own child views are checked
   * when this binding is made.
   */
  @NonNull
  public final AlgorSheetBinding algor;

  @NonNull
  public final NestedScrollView algorSheet;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ContentMainBinding main;

  @NonNull
  public final NestedScrollView menuSheet;

  @NonNull
  public final MenuSheetBinding menus;

  @NonNull
  public final SolvedSheetBinding solved;

  @NonNull
  public final NestedScrollView solvedSheet;

  @NonNull
  public final SynchSheetBinding synch;

  @NonNull
  public final NestedScrollView synchSheet;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull AlgorSheetBinding algor,
      @NonNull NestedScrollView algorSheet, @NonNull RecyclerView list,
      @NonNull ContentMainBinding main, @NonNull NestedScrollView menuSheet,
      @NonNull MenuSheetBinding menus, @NonNull SolvedSheetBinding solved,
      @NonNull NestedScrollView solvedSheet, @NonNull SynchSheetBinding synch,
      @NonNull NestedScrollView synchSheet) {
    this.rootView = rootView;
    this.algor = algor;
    this.algorSheet = algorSheet;
    this.list = list;
    this.main = main;
    this.menuSheet = menuSheet;
    this.menus = menus;
    this.solved = solved;
    this.solvedSheet = solvedSheet;
    this.synch = synch;
    this.synchSheet = synchSheet;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand below. With true, inflate would
    // return the parent instead of this layout's root, which bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the view currently being looked up, so the message after the labeled block names the
    // first one that is missing.
    int id;
    // Each break jumps past the block to the throw; the return inside is the only way out with a
    // result.
    missingId: {
      id = R.id.algor;
      View algor = rootView.findViewById(R.id.algor);
      // Included layouts are found as plain Views and then bound by their own binding class.
      if (algor != null) {
        // If this nested bind throws, its message names an id inside the algor sheet, not an id
        // checked here.
        AlgorSheetBinding binding_algor = AlgorSheetBinding.bind(algor);
        id = R.id.algor_sheet;
        NestedScrollView algorSheet = rootView.findViewById(R.id.algor_sheet);
        if (algorSheet == null) {
          break missingId;
        }

        id = R.id.list;
        RecyclerView list = rootView.findViewById(R.id.list);
        if (list == null) {
          break missingId;
        }

        id = R.id.main;
        View main = rootView.findViewById(R.id.main);
        if (main != null) {
          ContentMainBinding binding_main = ContentMainBinding.bind(main);
          id = R.id.menu_sheet;
          NestedScrollView menuSheet = rootView.findViewById(R.id.menu_sheet);
          if (menuSheet == null) {
            break missingId;
          }

          id = R.id.menus;
          View menus = rootView.findViewById(R.id.menus);
          if (menus != null) {
            MenuSheetBinding binding_menus = MenuSheetBinding.bind(menus);
            id = R.id.solved;
            View solved = rootView.findViewById(R.id.solved);
            if (solved != null) {
              SolvedSheetBinding binding_solved = SolvedSheetBinding.bind(solved);
              id = R.id.solved_sheet;
              NestedScrollView solvedSheet = rootView.findViewById(R.id.solved_sheet);
              if (solvedSheet == null) {
                break missingId;
              }

              id = R.id.synch;
              View synch = rootView.findViewById(R.id.synch);
              if (synch != null) {
                SynchSheetBinding binding_synch = SynchSheetBinding.bind(synch);
                id = R.id.synch_sheet;
                NestedScrollView synchSheet = rootView.findViewById(R.id.synch_sheet);
                if (synchSheet == null) {
                  break missingId;
                }

                // The root is cast to CoordinatorLayout; a root of another class raises
                // ClassCastException.
                return new ActivityMainBinding((CoordinatorLayout) rootView, binding_algor,
                    algorSheet, list, binding_main, menuSheet, binding_menus, binding_solved,
                    solvedSheet, binding_synch, synchSheet);
              }
            }
          }
        }
      }
    }
    // Turns the numeric id into its package:type/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
