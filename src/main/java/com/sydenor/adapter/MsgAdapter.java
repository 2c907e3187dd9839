/*
 * Shows a list of MsgData messages, one row each. Sent messages go in the left text view and all
 * others in the right. getView reuses rows through an itemView holder kept in the view tag. On
 * each call it resets the height and both visibilities, then hides the unused side.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.staticdata.MsgData;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<MsgData> msgDatas = null;

    public MsgAdapter(Context mContext, List<MsgData> msgDatas) {
        super();
        this.mContext = mContext;
        this.msgDatas = msgDatas;
    }

    public int getCount() {
        return this.msgDatas.size();
    }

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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_msg_item, null);
            mView.text_left = (TextView) convertView.findViewById(R.id.text_left);
            mView.layout_params = (LinearLayout) convertView.findViewById(R.id.layout_params);
            mView.text_right = (TextView) convertView.findViewById(R.id.text_right);
            convertView.setTag(mView);
        } else {
            mView = (itemView) convertView.getTag();
        }
        // Height is a twelfth of StaticData.screenheight by integer division, so 1920 gives 160
        // pixels. It is applied on every call, not only on creation.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, StaticData.screenheight / 12);
        mView.layout_params.setLayoutParams(params);

        // A recycled row may still have one side invisible from an earlier message, so both sides
        // are shown again before one is hidden.
        mView.text_left.setVisibility(View.VISIBLE);
        mView.text_right.setVisibility(View.VISIBLE);

        if (this.msgDatas.get(position).getIsSend()) {
            mView.text_left.setText(this.msgDatas.get(position).getMsg());
            // INVISIBLE rather than GONE keeps the hidden view's space, so the shown text stays on
            // its own side. The hidden view keeps its old text, which is not seen.
            mView.text_right.setVisibility(View.INVISIBLE);
        } else {
            mView.text_right.setText(this.msgDatas.get(position).getMsg());
            mView.text_left.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class itemView {
        TextView text_left = null;
        TextView text_right = null;
        LinearLayout layout_params = null;
    }

}
