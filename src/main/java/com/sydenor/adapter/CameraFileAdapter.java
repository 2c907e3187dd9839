/*
 * Supplies rows for a list of FileUnit entries, where position 0 always shows a fixed camera image
 * with the selection mark and video bar hidden. Every other row shows the unit's bitmap or a
 * placeholder, a duration bar when isvideo is set, and a filled or empty selection mark from the
 * selected flag. Each row view is inflated once and later rebound through an ItemView holder kept
 * in the view's tag. The caller's list is held by reference, so edits to it show after the adapter
 * is told the data changed.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.files.FileUnit;

import java.util.List;

public class CameraFileAdapter extends BaseAdapter {
    private List<FileUnit> mFileUnits = null;
    private Context mContext = null;
    private int heightPixels = 0;
    public CameraFileAdapter(Context mContext, List<FileUnit> mFileUnits ){
        this.mContext =mContext;
        this.mFileUnits= mFileUnits ;
        // Screen height is read once here; every row inflated later gets its height from this
        // value, not from the current display.
        heightPixels =mContext.getResources().getDisplayMetrics().heightPixels;
    }
    @Override
    public int getCount() {
        // The count includes the camera entry at index 0, so the list needs an element there even
        // though its bitmap is never shown.
        return mFileUnits.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the position check because the selected flag below is applied to every
        // position, including 0.
        FileUnit mFileUnit=mFileUnits.get(position);
        ItemView mItemView;
        if(convertView==null){
            mItemView=new ItemView();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.layout_file_item,null);
            mItemView.layout_params=(RelativeLayout)convertView.findViewById(R.id.layout_params);
            mItemView.image_bit=(ImageView)convertView.findViewById(R.id.image_bit);
            mItemView.image_context=(ImageView)convertView.findViewById(R.id.image_context);
            mItemView.linear_video=(LinearLayout)convertView.findViewById(R.id.linear_video);
            mItemView.text_size=(TextView)convertView.findViewById(R.id.text_size);
            // Integer division truncates at each step; for a 1920 px screen, 1920*8/9 = 1706, then
            // 1706/5 = 341 px per row.
            int h;
            h=heightPixels*8/9;
            h=h/5;
            LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h);
            // Height is applied only at inflation; recycled rows keep it, which holds because
            // heightPixels never changes after construction.
            mItemView.layout_params.setLayoutParams(mLayoutParams);
            convertView.setTag(mItemView);
        }else{
            mItemView=(ItemView)convertView.getTag();
        }
        // Both branches set visibility explicitly because a recycled view may still carry the
        // state of the row it last showed.
        if(position==0){
            mItemView.image_context.setImageResource(R.drawable.camera);
            mItemView.image_bit.setVisibility(View.GONE);
            mItemView.linear_video.setVisibility(View.GONE);
        }else{
            if(mFileUnit.mBitmap!=null){
                mItemView.image_context.setImageBitmap(mFileUnit.mBitmap);
            }else{
                mItemView.image_context.setImageResource(R.drawable.friends_sends_pictures_no);
            }
            mItemView.image_bit.setVisibility(View.VISIBLE);
            if(mFileUnit.isvideo){
                mItemView.linear_video.setVisibility(View.VISIBLE);
                // A null or empty time falls back to "00:00:00" so a video row never shows stale
                // text from a reused view.
                if(mFileUnit!=null && mFileUnit.getTime()!=null && !mFileUnit.getTime().equals("")){
                    mItemView.text_size.setText(mFileUnit.getTime());
                }else{
                    mItemView.text_size.setText("00:00:00");
                }
            }else{
                mItemView.linear_video.setVisibility(View.GONE);
            }
        }
        // Runs for position 0 too, where the mark is hidden but its image is still updated.
        if(mFileUnit.selected){
            mItemView.image_bit.setImageResource(R.drawable.chose_full);
        }else{
            mItemView.image_bit.setImageResource(R.drawable.chose_empty);
        }
        return convertView;
    }
    /**
     * Holder caching the row's child views so findViewById runs only when a view is first
     * inflated.
     */
    private class ItemView{
        RelativeLayout layout_params;
        ImageView image_context;
        ImageView image_bit;
        LinearLayout linear_video;
        TextView text_size;
    }

}
