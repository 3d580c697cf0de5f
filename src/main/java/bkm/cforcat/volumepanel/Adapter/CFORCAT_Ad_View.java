/*
 * Shows one tappable image card per entry in the supplied view list and reports taps to a
 * callback. Each card is sized from the screen width against a 1080-pixel-wide layout, and its
 * picture is loaded with Glide from numbered asset files. A tap passes the row position and the
 * list view at that position to OnMyClick1.
 */
package bkm.cforcat.volumepanel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bkm.cforcat.volumepanel.Interfaces.CFORCAT_OnMyCommonItem;
import bkm.cforcat.volumepanel.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CFORCAT_Ad_View extends RecyclerView.Adapter<CFORCAT_Ad_View.Holder>{

    Context cn;
    int selected=-1;
    ArrayList<View> allview =new ArrayList<>();
    Boolean updateall = true;
    CFORCAT_OnMyCommonItem onMyCommonItem;

    public CFORCAT_Ad_View(Context cn, int selected, ArrayList<View> allview,CFORCAT_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.selected = selected;
        this.allview = allview;
        this.onMyCommonItem = onMyCommonItem;
        updateall = true;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.cforcat_ad_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int dw = cn.getResources().getDisplayMetrics().widthPixels;
        // Scales a 1080x490 design to the screen: at 720 px wide this gives 720x326, with integer
        // division dropping the fraction.
        LinearLayout.LayoutParams mylayoutparm = new LinearLayout.LayoutParams((dw*1080)/1080, (dw*490)/1080);
        // At 720 px wide the top margin becomes 13 px (14400/1080, truncated).
        mylayoutparm.topMargin = (dw*20)/1080;
        holder.laymain.setLayoutParams(mylayoutparm);

        // Row 0 loads 1.png, so every position needs a matching numbered asset image.
        Glide.with(cn)
                .load("file:///android_asset/VolumeView/" + (position + 1) + ".png")
                .into(holder.setthumb);
        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                onMyCommonItem.OnMyClick1(position,allview.get(position));
            }
        });



    }

    @Override
    public int getItemCount() {
        // One row per view in the list; an empty list shows nothing.
        return allview.size();
    }

    /**
     * Stores the new index and rebinds every row.
     */
    public void setselected(int s){
        updateall = false;
        selected = s;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder{

        ImageView setthumb;
        LinearLayout laymain;

        public Holder(@NonNull View itemView) {
            super(itemView);
            laymain = itemView.findViewById(R.id.laymain);
            setthumb = itemView.findViewById(R.id.sethumb);
        }
    }
}
