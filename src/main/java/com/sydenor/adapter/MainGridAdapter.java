/*
 * Fills a grid of bottom selector cells from a list of MainBottomItem entries, one cell per entry.
 * getView inflates layout_grid_item only when it gets no recycled cell, keeps the cell's child
 * views in an itemView holder stored as the view's tag, and on every call repaints the icon,
 * mirror image and text color from the item's focus flag. The cell at index 2 is drawn with only
 * its mirror layout. Every other index shows the icon, the name and the two side views instead.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.staticdata.MainBottomItem;
import com.sydenor.staticdata.StaticData;

import java.util.List;

/**
 * 底部选择按钮的适配器
 */
public class MainGridAdapter extends BaseAdapter {
    /**
     * The list is held by reference, not copied, so changes the caller makes to it show the next
     * time cells are drawn. It must not be null, because getCount calls size on it.
     */
    private List<MainBottomItem> mainBottomItems = null;
    private Context mContext = null;

    public MainGridAdapter(List<MainBottomItem> mainBottomItems,
                           Context mContext) {
        super();
        this.mainBottomItems = mainBottomItems;
        this.mContext = mContext;
    }

    public int getCount() {
        return this.mainBottomItems.size();
    }

    /**
     * Returns the position boxed as an Integer, not the MainBottomItem, so callers read the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        itemView mView = null;
        if (convertView == null) {
            mView = new itemView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_grid_item, null);
            mView.image_icon = (ImageView) convertView
                    .findViewById(R.id.image_icon);
            mView.text_name = (TextView) convertView
                    .findViewById(R.id.text_name);
            mView.layout_params = (LinearLayout) convertView
                    .findViewById(R.id.layout_params);
            mView.view1 = (TextView) convertView
                    .findViewById(R.id.view1);
            mView.view2 = (TextView) convertView
                    .findViewById(R.id.view2);
            mView.image_mirr = (ImageView) convertView
                    .findViewById(R.id.image_mirr);
            mView.relative_mirr = (RelativeLayout) convertView
                    .findViewById(R.id.relative_mirr);
            // Cell height scales StaticData.screenheight by 115/1080. Multiplying first keeps
            // integer division from losing precision: 1920 gives 220800/1080 = 204 pixels. The
            // height is set only when the cell is first inflated, and reused cells keep it.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    StaticData.screenheight
                            * 115 / 1080);
            mLayoutParams.gravity = Gravity.CENTER;
            mView.layout_params.setLayoutParams(mLayoutParams);
            convertView.setTag(mView);
        } else {
            mView = (itemView) convertView.getTag();
        }

        MainBottomItem mainBottomItem = this.mainBottomItems.get(position);
        // The icon and the mirror always get the same drawable, so whichever of the two is visible
        // matches the focus state.
        if (mainBottomItem.getisfoucus()) {
            mView.image_icon.setImageDrawable(mainBottomItem.getFocusDrawable());
            mView.image_mirr.setImageDrawable(mainBottomItem.getFocusDrawable());
            mView.text_name.setTextColor(mainBottomItem.getFoucusColor());
        } else {
            mView.image_icon.setImageDrawable(mainBottomItem
                    .getNotFocusDrawable());
            mView.text_name.setTextColor(mainBottomItem.getNotFoucusColor());
            mView.image_mirr.setImageDrawable(mainBottomItem
                    .getNotFocusDrawable());
        }
        // Both branches set all five visibilities because a recycled cell may come from the other
        // kind of position. Setting only some of them would leave, for example, a hidden name on
        // an ordinary cell.
        if (position == 2) {
            mView.text_name.setVisibility(View.GONE);
            mView.view1.setVisibility(View.GONE);
            mView.view2.setVisibility(View.GONE);
            mView.relative_mirr.setVisibility(View.VISIBLE);
            mView.image_icon.setVisibility(View.GONE);
        }else{
            mView.text_name.setVisibility(View.VISIBLE);
            mView.view1.setVisibility(View.VISIBLE);
            mView.view2.setVisibility(View.VISIBLE);
            mView.image_icon.setVisibility(View.VISIBLE);
            mView.relative_mirr.setVisibility(View.GONE);
        }
        mView.text_name.setText(mainBottomItem.getname());
        return convertView;
    }

    private class itemView {
        ImageView image_icon = null;
        TextView text_name = null;
        TextView view1 = null;
        TextView view2 = null;
        LinearLayout layout_params = null;
        ImageView image_mirr = null;
        RelativeLayout relative_mirr = null;
    }

}
