/*
 * Fills grid cells for ChannelFileInfo entries, each showing the entry's picture name and either
 * the image at its URL or a generic device icon. Images go through the shared loader held
 * statically on com.sydenor.facial.MainActivity, and views are reused through an itemView holder
 * stored in the tag. Cell height is reset on every bind from StaticData.screenheight.
 */
package com.sydenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.dataclass.ChannelFileInfo;
import com.sydenor.facial.MainActivity;
import com.sydenor.facial.R;
import com.sydenor.photos.AsyncImageLoader;
import com.sydenor.staticdata.StaticData;

import java.util.List;

public class ChannelFileAdapter extends BaseAdapter {
private List<ChannelFileInfo> mChannelFileInfos=null;
private Context mContext=null;
private AsyncImageLoader mAsyncImageLoader=null;
private boolean debuge=false;
private String tag="ServerVideoAdapter";
private GridView mGridView=null;
public ChannelFileAdapter(Context mContext,List<ChannelFileInfo> mChannelFileInfos,GridView mGridView){
	this.mContext=mContext;
	this.mChannelFileInfos=mChannelFileInfos;
	mAsyncImageLoader=new AsyncImageLoader();
	this.mGridView=mGridView;
}
	@Override
	public int getCount() {
		
		return mChannelFileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelFileInfo mChannelFileInfo=mChannelFileInfos.get(position);
	itemView	mitemView;
		if(convertView==null){
			mitemView=new itemView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_main_4_item,null);
			mitemView.image_icon=(ImageView)convertView.findViewById(R.id.image_icon);
			mitemView.text_name=(TextView)convertView.findViewById(R.id.text_name);
			mitemView.layout_params=(LinearLayout)convertView.findViewById(R.id.layout_params);
			convertView.setTag(mitemView);
		}else{
			mitemView=(itemView)convertView.getTag();
		}
		// Set on each bind rather than only at inflation, so recycled cells also follow the
		// current StaticData.screenheight; 1920/6 gives 320 px.
		mitemView.layout_params.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,StaticData.screenheight/6));
		String uri=mChannelFileInfo.getUrl();
		// A case-sensitive substring test, so "a.jpg?x=1" loads remotely while "a.JPG" or "a.png"
		// gets the device icon.
		if(uri.contains(".jpg")){
			MainActivity.mImageLoaderSync.displayImage(mitemView.image_icon, uri);
		}else{
			mitemView.image_icon.setImageResource(R.drawable.icon_device);
		}
		// Always set, so a reused cell never keeps the previous entry's name.
		mitemView.text_name.setText(mChannelFileInfo.getpic_name());
		return convertView;
	}
	/**
	 * Holder for the cell's icon, name and sizing container, filled once per inflated view.
	 */
	private class itemView{
		ImageView image_icon;
		TextView text_name;
		LinearLayout layout_params;
	}
}
