package com.sydafen.rapicube;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The moves of one algorithm in a row, each drawn by RubiView.getTurnBM, the first pi of them
 * marked as done. Types 2..7 read record off of a table (ags[off] = count, then the codes);
 * types 8 and 9 parse the algorithm text into ags and set off to 10000.
 */
public class AlgorAdapter extends RecyclerView.Adapter<AlgorAdapter.TurnHolder> {
	byte[] ags;
	int    off;
	int    count;
	int    pi = 0;

	public AlgorAdapter(byte[] b, int off) {
		if (off == 10000) {
			parseAlgor(b);
		} else {
			ags = b;
			// In the table layout the record's first byte is its move count; a null table shows no
			// items.
			count = (b == null) ? 0 : b[off];
		}
		// off is kept even after parsing, so that code() can tell the parsed layout (10000) from a
		// table offset.
		this.off = off;
	}

	/**
	 * Move text such as "Rw U2 R' 2R" to getTurnBM codes, a quarter turn each (a half turn gives
	 * two). A code is shape*4 + direction*2 + layer: shapes 0 F/B, 1 R, 2 whole cube X/Y/Z,
	 * 3 L, 4 U, 5 D, 6 inner slice; direction 0 is clockwise seen from that face (the arrow shows
	 * where the front stickers go: R up, U left); layer 1 is the
	 * outer one alone, 0 a wide turn or the back.
	 */
	public void parseAlgor(byte[] text) {
		// An empty or blank text yields one empty token, which is skipped below.
		String[] tokens = new String(text).trim().split("\\s+");
		// This is room for two codes per token, since a half turn is stored as two quarter turns.
		byte[] codes = new byte[2 * tokens.length];
		int n = 0;
		for (String t : tokens) {
			if (t.isEmpty()) continue;
			int code = turnCode(t);
			// Tokens that name no known face are dropped, so count can be less than the token
			// count.
			if (code < 0) continue;
			codes[n++] = (byte) code;
			// The search for '2' starts at index 1 so that a slice prefix is not read as a half
			// turn: "2R" gives one code, while "2R2" and "R2'" give two.
			if (t.indexOf('2', 1) > 0) codes[n++] = (byte) code;
		}
		ags = new byte[n];
		System.arraycopy(codes, 0, ags, 0, n);
		count = n;
	}

	static int turnCode(String t) {
		// Any leading digit marks an inner slice, and every digit gives the same shape 6.
		boolean inner = Character.isDigit(t.charAt(0));
		String s = inner ? t.substring(1) : t;
		if (s.isEmpty()) return -1;
		char face = s.charAt(0);
		// A 'w' after the face letter or a lowercase face means a wide turn, for example "Rw" or
		// "r".
		boolean wide = s.indexOf('w') > 0 || Character.isLowerCase(face);
		boolean prime = s.indexOf('\'') > 0;
		int shape;
		switch (Character.toUpperCase(face)) {
			case 'F': case 'B': shape = 0; break;
			case 'R': shape = 1; break;
			case 'X': case 'Y': case 'Z': shape = 2; break;
			case 'L': shape = 3; break;
			case 'U': shape = 4; break;
			case 'D': shape = 5; break;
			case 'M': case 'E': case 'S': shape = 6; break;
			default: return -1;
		}
		if (inner) shape = 6;
		// B always gets layer 0, the same as a wide turn.
		int layer = (wide || inner || Character.toUpperCase(face) == 'B') ? 0 : 1;
		// For example, "R" gives 1*4+0+1 = 5, "R'" gives 7, "Rw" gives 4 and "U'" gives 4*4+2+1 =
		// 19.
		return shape * 4 + (prime ? 2 : 0) + layer;
	}

	/**
	 * Follows the engine's progress (param 6), step moves at a time: true while the moves made
	 * so far follow the algorithm; a move off its way sets pi back to 0.
	 */
	public boolean setProgress(int step) {
		int p = CClib.getParam(6);
		int was = pi;
		// Progress below pi means the last move left the algorithm's path.
		boolean follows = p >= pi;
		pi = follows ? p : 0;
		// This redraws from the lower of the old and new pi. For example, pi 3 to 5 with step 1
		// redraws items 3 and 4.
		if (pi != was) notifyItemRangeChanged(Math.min(was, pi), Math.abs(pi - was) + step - 1);
		return follows;
	}

	private int code(int position) {
		// Parsed codes start at 0; table codes start after the count byte at off.
		return (off == 10000) ? ags[position] : ags[off + 1 + position];
	}

	@NonNull
	@Override
	public TurnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ImageView iv = new ImageView(parent.getContext());
		// Before the parent is measured its height is 0, so items fall back to 100 px squares.
		int h = parent.getHeight() > 0 ? parent.getHeight() : 100;
		iv.setLayoutParams(new RecyclerView.LayoutParams(h, h));
		iv.setPadding(4, 4, 4, 4);
		return new TurnHolder(iv);
	}

	@Override
	public void onBindViewHolder(@NonNull TurnHolder holder, int position) {
		ImageView iv = (ImageView) holder.itemView;
		iv.setImageBitmap(RubiView.getTurnBM(code(position), 100));
		// Moves already made get an orange background.
		iv.setBackgroundColor(position < pi ? Color.argb(255, 255, 127, 0) : Color.TRANSPARENT);
	}

	@Override
	public int getItemCount() {
		return (ags == null) ? 0 : count;
	}

	static class TurnHolder extends RecyclerView.ViewHolder {
		TurnHolder(ImageView v) {
			super(v);
		}
	}
}
