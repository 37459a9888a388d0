/*
 * Feeds a RecyclerView with alternating rows: even positions hold only a note, and odd positions
 * show two bitmaps from bmlist and aglist together with a note. Notes come from string resource
 * ids in notelist, indexed by the raw position, while bitmap rows index the arrays by position/2
 * plus offset. Notes on rows without bitmaps get spans that enlarge and color headings and
 * colon-terminated labels. Taps on either image go to the listener as position/2.
 */
package com.sydafen.rapicube;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydafen.rapicube.databinding.GuideItemBinding;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideHolder> {
    MainActivity activity;
    private Bitmap[] bmlist;
    private Bitmap[] aglist;
    /**
     * String resource ids per adapter position; a value of 0 or less shows a blank note. It must
     * hold at least 2*count+1 entries.
     */
    private int[] notelist;
    /**
     * Added to the bitmap index, so odd position 3 with offset 4 reads bmlist[5] and aglist[5].
     */
    private int offset;
    private int count;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public OnItemClickListener listener = null;

    public GuideAdapter(MainActivity act, Bitmap[] bmlist, Bitmap[] aglist, int[] notelist, int offset,int count,OnItemClickListener listener) {
        activity = act;
        this.bmlist = bmlist;
        this.aglist = aglist;
        this.notelist = notelist;
        this.offset=offset;
        this.count=count;
        this.listener=listener;
    }

    @NonNull
    @Override
    public GuideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GuideItemBinding binding = GuideItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new GuideHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull GuideHolder holder, int position) {
        Bitmap bm = null;
        Bitmap ag = null;
        // Odd positions exceed i*2 and get bitmaps, while even ones keep both null. Position 5
        // gives i=2, which then becomes 2+offset.
        int i=position/2;
        if(position>i*2) {
            i+=offset;
            if (bmlist != null) bm = bmlist[i];
            if (aglist != null) ag = aglist[i];
        }
        holder.binding.bitmap.setImageBitmap(bm);
        holder.binding.algor.setImageBitmap(ag);
        if(notelist[position]>0) {
            if(bm==null && ag==null) {
                CharSequence s1 = activity.getResources().getText(notelist[position]);
                SpannableString spannableString = new SpannableString(s1);
                // The line-length limit is r+12: 24 characters while the text is ASCII, dropping
                // to 12 once any character above U+0080 is seen, for the rest of the string.
                int r = 12;
                // p marks the last line break (starting at 0), bc counts breaks, and es holds the
                // index of the last colon.
                int p=0,bc=0,es=0;
                for(int e=1; e<s1.length(); e++) {
                    char c=s1.charAt(e);
                    if(c>'\u0080') r=0;
                    // On item 0, everything before the first break becomes a larger yellow title.
                    // Later lines are enlarged only when the break comes right after a colon and
                    // the line is short.
                    if(c=='\n') {
                        if(bc==0&&position==0&&e>0) {
                            spannableString.setSpan(new RelativeSizeSpan(1.5f),0,e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW),0,e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        else {
                            if(e==es+1&&e-p<r+12) {
                                spannableString.setSpan(new RelativeSizeSpan(1.2f),p,e,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        bc++; p=e;
                    }
                    // ASCII and full-width colons both end a label, which is colored yellow from
                    // the previous break when it is short enough.
                    if(c==':'||c=='：') {
                        if(e-p<r+12)
                            spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW),p,e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        es=e;
                    }
                }
                holder.binding.note.setText(spannableString);
            }
            else
                holder.binding.note.setText(notelist[position]);

        }
        else holder.binding.note.setText(" ");
    }

    @Override
    public int getItemCount() {
        // count bitmap rows interleaved with count+1 note rows.
        return 2*count+1;
    }

    public class GuideHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        GuideItemBinding binding;
        public GuideHolder(GuideItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.bitmap.setOnClickListener(this);
            binding.algor.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener==null) return;
            // Odd position 2k+1 maps to k without offset, so the listener receives an index
            // relative to this adapter.
            listener.onItemClick(getAdapterPosition()/2);
        }
    }
}
