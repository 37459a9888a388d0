/*
 * Shows a bottom sheet with three texts passed in its arguments under the keys moves, time and
 * detail, and when the sheet is dismissed it calls the main activity to hide the navigation bar
 * again.
 */
package com.sydafen.rapicube;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sydafen.rapicube.databinding.SolvedSheetBinding;

public class SolvedSheet extends BottomSheetDialogFragment {
    private SolvedSheetBinding binding;
    /**
     * Must be assigned by the caller before the sheet is dismissed, because onDismiss calls it
     * directly.
     */
    public MainActivity act; //取得主程式物件引用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SolvedSheetBinding.inflate(inflater,container,false);
        // getArguments must not be null here; a missing key shows an empty string.
        binding.moves.setText(getArguments().getString("moves",""));
        binding.time.setText(getArguments().getString("time",""));
        binding.detail.setText(getArguments().getString("detail",""));
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        act.FullScreencall();   //消除NavBar
    }
}
