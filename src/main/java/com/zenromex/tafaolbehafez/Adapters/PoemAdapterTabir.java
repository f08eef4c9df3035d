/*
 * Drives a RecyclerView of poem verses followed by two trailing rows, all inflated from the single
 * R.layout.item layout. onBindViewHolder first resets the margin, gravity and visibility of the
 * recycled holder, then chooses one branch by position: a title row, the Tabir text, a blank
 * spacer, a verse from list, or a blank row. Fonts come from the static Apps.title and Apps.txt
 * typefaces, and text sizes come from integer resources.
 */
package com.zenromex.tafaolbehafez.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenromex.tafaolbehafez.Activities.ResultActivity;
import com.zenromex.tafaolbehafez.Apps;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.TextViewEx;

/**
 * Lists the first verseCount entries of list, then two extra rows; when isLocalLanguage is set these
 * hold a title and ResultActivity.Tabir.
 */
public class PoemAdapterTabir extends RecyclerView.Adapter<PoemAdapterTabir.ViewHolder> {
    /**
     * Holds the verse lines, read by index in onBindViewHolder; only indexes below list.length are
     * read.
     */
    public String[] list;
    Context context;
    int verseCount;
    boolean isLocalLanguage;
    public PoemAdapterTabir(Context context, String[] list,int verseCount,boolean isLocalLanguage) {
        this.list = list;
        this.context = context;
        this.verseCount = verseCount;
        this.isLocalLanguage = isLocalLanguage;
    }





    @Override
    public long getItemId(int position) {

        // Ids equal positions, so an id follows the row slot rather than the verse shown in it.
        return position;
    }

    @Override
    public int getItemCount() {
        // Always verseCount plus two trailing rows, whatever list.length is; rows past the end of list
        // that are not special are left blank.
        return verseCount+2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        // getItemViewType returns 0 for every position, so only case 0 is reached and every row
        // gets the item layout.
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item, parent, false);
                viewHolder = new ViewHolder(v, viewType);
                break;
            default:
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final PoemAdapterTabir.ViewHolder holder, final int position) {

        // Holders are recycled, so gravity, visibility and the last row's bottom margin are reset
        // on every bind, before the special rows below override them.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.label.getLayoutParams();
        margins.bottomMargin = 0;
        holder.label.setLayoutParams(margins);
        // Verse rows alternate by parity: position 2 is right-aligned with hide gone, and position
        // 3 is left-aligned with hide shown. The special rows below change only gravity, so their
        // hide visibility still follows this parity.
        if(position%2==0){
            holder.label.setGravity(Gravity.RIGHT);
            holder.hide.setVisibility(View.GONE);

        }else {
            holder.label.setGravity(Gravity.LEFT);
            holder.hide.setVisibility(View.VISIBLE);
        }





            // Index verseCount is the first row after the last verse, since verses occupy 0 to verseCount-1.
            if (position==verseCount && isLocalLanguage){
                holder.label.setText("تعبیر غزل");
                holder.label.setGravity(Gravity.CENTER);
                holder.label.setTypeface(Apps.title);
                holder.label.setTextSize(context.getResources().getInteger(R.integer.title));
            }else if(position==verseCount+1&& isLocalLanguage){
                // Row verseCount+1 takes its text from the static ResultActivity.Tabir field, so
                // it shows whatever that field holds at bind time.
                holder.label.setText(ResultActivity.Tabir,true);
                holder.label.setGravity(Gravity.RIGHT);
                holder.for_play.setTypeface(Apps.txt);
                holder.hide.setTypeface(Apps.txt);
                holder.label.setTypeface(Apps.txt);
                holder.label.setTextSize(context.getResources().getInteger(R.integer.matn));
                // These new params replace the item's own params and carry a bottom margin of
                // R.dimen.yShare_. The cast and reset at the top of the method return the margin
                // to 0 when this holder is rebound to another row.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0, (int) context.getResources().getDimension(R.dimen.yShare_));
                holder.label.setLayoutParams(params);

            }else if(position==verseCount+1&& !isLocalLanguage){
                holder.label.setText("");
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0, (int) context.getResources().getDimension(R.dimen.yShare_));
                holder.label.setLayoutParams(params);

            }
            else if(position<list.length){
                holder.label.setText(list[position],false);
                holder.for_play.setTypeface(Apps.txt);
                holder.hide.setTypeface(Apps.txt);
                holder.label.setTypeface(Apps.txt);
            holder.label.setTextSize(context.getResources().getInteger(R.integer.matn));

        } else {
            holder.label.setText("");
        }



    }

    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextViewEx label;
        public TextView hide;
        public TextView for_play;


        public ViewHolder(View itemView, int viewType) {

            super(itemView);
            // Views are looked up only for type 0. Any other type would leave label, hide and
            // for_play null, so binding would fail.
            switch (viewType) {
                case 0:
                    label = itemView.findViewById(R.id.label);
                    hide = itemView.findViewById(R.id.hide);
                    for_play = itemView.findViewById(R.id.for_play);
                    break;
                default:

                    break;
            }

        }
    }
}
