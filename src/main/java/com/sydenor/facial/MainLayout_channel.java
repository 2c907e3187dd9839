/*
 * Drives a two-level channel browser: a grid of channels and, once a channel is tapped, a grid of
 * that channel's files. Requests go out through NetWorkCmd from mHandler, and replies come back as
 * broadcasts whose "data" extra holds JSON, which the receiver parses into the lists behind the
 * two adapters. The click, scroll and broadcast code all write three shared mode fields. Each
 * change is followed by ChangeLayoutStatus, which reads those fields to set visibility and hint
 * text. Registration is retried every two seconds while ShareData reports none, and onDestroy must
 * be called to unregister the receiver.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.adapter.ChannelFileAdapter;
import com.sydenor.adapter.ChannelListAdapater;
import com.sydenor.communication.NetWorkCmd;
import com.sydenor.dataclass.ChannelFileInfo;
import com.sydenor.dataclass.ChannelListData;
import com.sydenor.dataclass.PhotoUrlAndPosition;
import com.sydenor.photos.GetPhoto;
import com.sydenor.staticdata.ShareData;
import com.sydenor.staticdata.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainLayout_channel {

	private Context mContext = null;
	private NetWorkCmd mNetWorkCmd = null;
	private View mView = null;

	private List<ChannelFileInfo> mChannelFileInfos = new ArrayList<ChannelFileInfo>();
	private ChannelFileAdapter mChannelFileAdapter = null;

	private List<ChannelListData> mChannelListDatas = new ArrayList<ChannelListData>();
	private ChannelListAdapater mChannelListAdapater = null;

	private GridView grid_channel_list = null;
	private GridView grid_channel_file = null;

	private boolean debuge = true;
	private String tag = "MainLayout4";

	private TextView text_show = null;

	private ShareData mShareData = null;

	private LinearLayout layout_load_more = null;

	/**
	 * Selects the visible screen: 0 shows only the hint text, 1 the channel grid, 2 the file grid
	 * plus the back button.
	 */
	private int showmode = 0;
	/**
	 * 0 shows the network hint, 1 means a request is in flight, 2 means a reply has been parsed.
	 */
	private int loadingmode = 0;
	/**
	 * 1 shows the load-more footer; every list or file reply and every connectivity change set it
	 * back to 0.
	 */
	private int loadmoremode = 0;

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int msg_register = 0;
	private static final int msg_loading_list = 1;
	private static final int msg_loading_file = 2;
	private static final int msg_loading_more = 3;
	private static final int msg_update_photo = 4;

	private Resources mResources = null;

	/**
	 * True when the last reply for that grid held fewer than 10 items, so the next load-more asks
	 * for the same page again instead of the next one.
	 */
	private boolean loadinglist = false;
	private boolean loadingfile = false;

	/**
	 * 1-based page numbers; a reply that arrives while the page is 1 clears the list first.
	 */
	private int pageList = 1;
	private int pageFile = 1;

	/**
	 * Taken from the tapped channel and sent with every file request for it.
	 */
	private String channelid = "";
	private String y_id = "";

	/**
	 * Number of items of a short page already added; parsing starts at this index so a re-fetched
	 * page adds only new entries. Example: page 3 returns 4 files, so filelastLenght becomes 4;
	 * the re-fetch returns 7, the loop adds items 4 to 6, and the offset becomes 7.
	 */
	private int listlastLenght = 0;
	private int filelastLenght = 0;

	private TextView text_title = null;

	Thread loadingThread = null;

	/**
	 * Queue of image URLs with their index in mChannelFileInfos, filled while parsing file replies
	 * and drained by LoadingDrawable.
	 */
	private List<PhotoUrlAndPosition> mUrlAndPositions = new ArrayList<PhotoUrlAndPosition>();

	/**
	 * Registers the receiver, then binds each grid to its adapter and listeners; both grids share
	 * one scroll listener.
	 */
	public MainLayout_channel(Context context,View view) {
		mContext = context;
		mNetWorkCmd = new NetWorkCmd(mContext);
		mShareData = new ShareData(mContext);
		mResources = mContext.getResources();
		mView = view;
		initReceiver();
		grid_channel_list = (GridView) view.findViewById(R.id.grid_channel_list);
		grid_channel_file = (GridView) view.findViewById(R.id.grid_channel_file);

		mChannelFileAdapter = new ChannelFileAdapter(context, mChannelFileInfos, grid_channel_file);
		mChannelListAdapater = new ChannelListAdapater(context, mChannelListDatas);

		grid_channel_list.setAdapter(mChannelListAdapater);
		grid_channel_list.setOnItemClickListener(mOnItemClickListener_list);
		grid_channel_list.setOnScrollListener(mOnScrollListenerChannlFile);

		grid_channel_file.setAdapter(mChannelFileAdapter);
		grid_channel_file.setOnScrollListener(mOnScrollListenerChannlFile);
		grid_channel_file.setOnItemClickListener(mOnItemClickListener_file);

		text_show = (TextView) mView.findViewById(R.id.text_show);

		layout_load_more = (LinearLayout) mView.findViewById(R.id.layout_load_more);

		bnt_back = (ImageView) view.findViewById(R.id.bnt_back);

		// Returns to the channel grid without reloading; the channel list is kept as it was.
		bnt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showmode = 1;
				text_title.setText(mResources.getString(R.string.videolist));
				ChangeLayoutStatus();
			}
		});

		text_title = (TextView) view.findViewById(R.id.text_title);

	}

	/**
	 * Downloads each queued image on a background thread, passing R.drawable.icon_logo to
	 * GetPhoto, stores it on the matching file entry and posts msg_update_photo so the adapter
	 * redraws on the handler's thread.
	 */
	private void LoadingDrawable()
	{
		loadingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<mUrlAndPositions.size();i++)
				{
					if(debuge)
						Log.d("path", "****************uri="+mUrlAndPositions.get(i).getUrl()+"************");
					Bitmap mBitmap = new GetPhoto(mContext).getHttpWallpaperBitmap(mUrlAndPositions.get(i).getUrl(),R.drawable.icon_logo);
					Drawable mDrawable = new BitmapDrawable(mBitmap);
					int position = mUrlAndPositions.get(i).getposition();
					// The file list may have been cleared or shortened while downloading, so an
					// index past its end is skipped.
					if(position < mChannelFileInfos.size())
						mChannelFileInfos.get(position).setDrawable(mDrawable);
					mHandler.sendEmptyMessage(msg_update_photo);
				}
				
				mUrlAndPositions.clear();
				loadingThread.interrupt();
				loadingThread = null;
			}
		});
		
		
		loadingThread.start();
	}

	AdapterView.OnItemClickListener mOnItemClickListener_list = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A channel whose count is "0" only shows a toast; it does not switch screens.
			if(mChannelListDatas.get(position).getnum().equals("0"))
			{
				Toast.makeText(mContext, mResources.getString(R.string.hint_not_channel_file), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Resets all file paging state and empties the grid before requesting page 1, so
				// files from the previous channel never mix in.
				showmode = 2;
				pageFile = 1;
				filelastLenght = 0;
				loadingfile = false;
				mChannelFileInfos.clear();
				mChannelFileAdapter.notifyDataSetChanged();
				channelid = mChannelListDatas.get(position).getid();
				y_id = mChannelListDatas.get(position).gety_id();
				text_title.setText(mChannelListDatas.get(position).gettitle());
				mHandler.sendEmptyMessage(msg_loading_file);
				ChangeLayoutStatus();
			}
		}
	};

	/**
	 * onScroll records whether the last item is on screen, and onScrollStateChanged acts on that
	 * once scrolling stops.
	 */
	AbsListView.OnScrollListener mOnScrollListenerChannlFile = new AbsListView.OnScrollListener() {
		boolean isLastRow = false;
		int visibleItemnumber = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: total 20, first visible 8, visible 12 gives 8+12=20, so the last row is
			// reached, and the idle state sends a load-more. The footer check keeps a second
			// request from starting while one is pending, because the footer is hidden again only
			// when a reply arrives.
			if (isLastRow && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemnumber<=16 && layout_load_more.getVisibility() == View.GONE) {
				if (debuge)
					Log.d("data", "*****mOnScrollListenerChannlFile****");
				loadmoremode = 1;
				mHandler.sendEmptyMessage(msg_loading_more);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) { 
			if (debuge)
				Log.d("data", "*****mChannlFile****total=" + totalItemCount
						+ ",first=" + firstVisibleItem + ",visible="
						+ visibleItemCount);
			if((firstVisibleItem + visibleItemCount == totalItemCount) &&  totalItemCount>0)
			{
				if(debuge)
					Log.e("visibleItemCount", "***visibleItemCount="+visibleItemCount);
				isLastRow = true;
				visibleItemnumber = visibleItemCount;
			}
			else
			{
				isLastRow = false;
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener_file = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Sends only while MainLayout_main reports a connection and live_status is 0;
			// otherwise the user gets a toast.
			if(MainLayout_main.isconnected)
			{
				if(MainLayout_main.live_status == 0)
				{
					String mode = "1";
					String pv_name = mChannelFileInfos.get(position).getpic_name();
					// Files ending in .jpg or .png use mode "0", and all others use "1". The
					// payload is "mode,address,savename,1".
					if(pv_name.endsWith(".jpg") || pv_name.endsWith(".png"))
					{
						mode = "0";
					}
					String address = mChannelFileInfos.get(position).getaddress();
					String savename = mChannelFileInfos.get(position).getsavename();
					if(StaticData.mCommunication.getConfirmSend())
						StaticData.mCommunication.sendData(mode+","+address+","+savename+",1");
				}
				else
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.hint_liveing), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.please_connect), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Hides everything first, then re-shows only what the three modes call for, so it can be
	 * called after any state change.
	 */
	public void ChangeLayoutStatus() {
		text_show.setVisibility(View.VISIBLE);
		grid_channel_file.setVisibility(View.GONE);
		grid_channel_list.setVisibility(View.GONE);
		mChannelFileAdapter.notifyDataSetChanged();
		bnt_back.setVisibility(View.INVISIBLE);
		mChannelListAdapater.notifyDataSetChanged();
		String text = "";
		if (debuge)
			Log.d("data", "list size=" + mChannelListDatas.size()
					+ ",file size=" + mChannelFileInfos.size() + ",showmode="
					+ showmode + ",loadingmode=" + loadingmode
					+ ",loadmoremode=" + loadmoremode);
		// With no network all modes drop to 0, so only the network hint is shown whatever was on
		// screen.
		if(!StaticData.WifiStateHint(mContext))
		{
			text = mResources.getString(R.string.hint_not_network);
			showmode = 0;
			loadmoremode = 0;
			loadingmode = 0;
		}
		switch (showmode) {
		case 0:
			text_show.setVisibility(View.VISIBLE);
			break;
		case 1:
			grid_channel_list.setVisibility(View.VISIBLE);
			if (mChannelListDatas.size() > 0) {
				text_show.setVisibility(View.GONE);
			}
			break;
		case 2:
			grid_channel_file.setVisibility(View.VISIBLE);
			bnt_back.setVisibility(View.VISIBLE);
			if (mChannelFileInfos.size() > 0) {
				text_show.setVisibility(View.GONE);
			}
			break;
		}
		switch (loadingmode) {
		case 0:
			// This overwrites the text, so even with a network, mode 0 shows the network hint.
			text = mResources.getString(R.string.hint_not_network);
			break;
		case 1:
			text = mResources.getString(R.string.hint_request_data);
			break;
		case 2:
			// An empty result replaces the grid with an "add" hint; with items present the text
			// stays empty, but text_show is already hidden.
			if (mChannelListDatas.size() == 0 && showmode == 1) {
				text = mResources.getString(R.string.hint_add_channel_list);
				grid_channel_list.setVisibility(View.GONE);
				text_show.setVisibility(View.VISIBLE);
			}
			if (mChannelFileInfos.size() == 0 && showmode == 2) {
				text = mResources.getString(R.string.hint_add_channel_file);
				grid_channel_file.setVisibility(View.GONE);
				text_show.setVisibility(View.VISIBLE);
			}
			break;
		}
		text_show.setText(text);
		switch (loadmoremode) {
		case 0:
			layout_load_more.setVisibility(View.GONE);
			break;
		case 1:
			layout_load_more.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Listens for connectivity changes, registration success and the two data replies.
	 */
	private void initReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction("action_registration_sucessfull");
		mIntentFilter.addAction("action_channel_file");
		mIntentFilter.addAction("action_channel_list");
		mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);

	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A connectivity change resets both grids to page 1 and returns to the channel list.
			// It then loads the list if registered, or starts registration.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				loadingmode = 0;
				loadmoremode = 0;
				showmode = 1;
				filelastLenght = 0;
				mChannelFileInfos.clear();
				mChannelListDatas.clear();
				pageFile = 1;
				pageList = 1;
				loadingfile = false;
				loadinglist	= false;
				text_title.setText(mResources.getString(R.string.videolist));
				if(new ShareData(mContext).getRegistration())
					mHandler.sendEmptyMessage(msg_loading_list);
				else
					mHandler.sendEmptyMessage(msg_register);
				ChangeLayoutStatus();
			}
			else if(action.equals("action_registration_sucessfull"))
			{
				// Cancels any pending registration retry before loading the list.
				mHandler.removeCallbacks(mRunnable);
				mHandler.sendEmptyMessage(msg_loading_list);
			}
			else if (action.equals("action_channel_file"))
			{
				// The footer is cleared before parsing, so a reply with status other than "true",
				// or one that fails to parse, still ends the load-more state.
				loadingmode = 2;
				loadmoremode = 0;
				if(pageFile == 1)
				{
					filelastLenght = 0;
					mChannelFileInfos.clear();
				}
				String data = intent.getStringExtra("data");
				if(debuge)
					Log.d("data", "***action_channel_file**data="+pageFile);
				try {
					JSONObject mObject = new JSONObject(data);
					String status = mObject.getString("status");
					if(status.equals("true"))
					{
						String info = mObject.getString("info");
						JSONArray mJsonArray = new JSONArray(info);
						for (int i = filelastLenght; i < mJsonArray.length(); i++) {
							JSONObject mJsonObject = (JSONObject) mJsonArray.opt(i);
							String id = mJsonObject.getString("id");
							//file name
							String pv_name = mJsonObject.getString("pv_name");
							//file save name
							String savename = mJsonObject.getString("savename");
							//file address
							String address = mJsonObject.getString("address");
							//file heat
							String heat = mJsonObject.getString("heat");
							ChannelFileInfo mChannelFileInfo = new ChannelFileInfo();
							mChannelFileInfo.setaddress(address);
							mChannelFileInfo.setheart(heat);
							mChannelFileInfo.setid(id);
							mChannelFileInfo.setpic_name(pv_name);
							mChannelFileInfo.setsavename(savename);
							mChannelFileInfos.add(mChannelFileInfo);
							// An image entry is queued with the index it was just added at,
							// size-1.
							if(pv_name.endsWith(".jpg") || pv_name.endsWith(".png"))
							{
								PhotoUrlAndPosition mUrlAndPosition = new PhotoUrlAndPosition();
								mUrlAndPosition.setposition(mChannelFileInfos.size()-1);
								mUrlAndPosition.setUrl(mChannelFileInfo.getUrl());
								mUrlAndPositions.add(mUrlAndPosition);
							}
						}
						// a short page is the last one: reload it next time and skip the items already added
						if(mJsonArray.length() < 10)
						{
							loadingfile = true;
							filelastLenght = mJsonArray.length();
						}
						else
						{
							loadingfile = false;
							filelastLenght = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ChangeLayoutStatus();
				
			}
			else if(action.equals("action_channel_list"))
			{
				// Follows the same page-1 clearing and offset rules as the file reply above.
				loadingmode = 2;
				loadmoremode = 0;
				if(pageList == 1)
				{
					listlastLenght = 0;
					mChannelListDatas.clear();
				}
				String data = intent.getStringExtra("data");
				if(debuge)
					Log.d("data", "\n***action_channel_list**page="+pageList+"\n");
				if(debuge)
					Log.d("data", "***action_channel_list**data="+data);
				try {
					JSONObject mObject = new JSONObject(data);
					String status = mObject.getString("status");
					if(debuge)
						Log.d("list", "******status="+status);
					if(status.equals("true"))
					{
						String info = mObject.getString("info");
						JSONArray mJsonArray = new JSONArray(info);
						if(debuge)
							Log.d("list", "******info="+info+"\n\nlength="+mJsonArray.length());
						for(int i=listlastLenght;i<mJsonArray.length();i++)
						{
							JSONObject mJsonObject = (JSONObject) mJsonArray.opt(i);
							String id = mJsonObject.getString("id");
							String title = mJsonObject.getString("title");
							String num = mJsonObject.getString("num");
							String y_id = mJsonObject.getString("y_id");
							ChannelListData mChannelListData = new ChannelListData();
							mChannelListData.setid(id);
							mChannelListData.setnum(num);
							mChannelListData.settitle(title);
							mChannelListData.sety_id(y_id);
							// Channels with y_id "1" are not shown, yet they still count toward
							// listlastLenght, because the offset uses the JSON array length.
							if(!y_id.equals("1"))
								mChannelListDatas.add(mChannelListData);
							ChangeLayoutStatus();
						}
						// The same short-page rule as for files: fewer than 10 entries keeps
						// pageList for the next load-more.
						if(mJsonArray.length() < 10)
						{
							loadinglist = true;
							listlastLenght = mJsonArray.length();
						}
						else
						{
							loadinglist = false;
							listlastLenght = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ChangeLayoutStatus();
			}
			
		}
	};

	private ImageView bnt_back;
	
	/**
	 * Re-sends msg_register; posted two seconds after each registration attempt.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(msg_register);
		}
	};
	
	/**
	 * Created without a Looper argument, so messages run on the thread that built this object.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_register:
				// Removing the pending retry first keeps at most one retry queued.
				mHandler.removeCallbacks(mRunnable);
				if(!mShareData.getRegistration())
				{
					mNetWorkCmd.registration();
					mHandler.postDelayed(mRunnable, 2000);
				}
				break;
			case msg_loading_list:
				loadingmode = 1;
				mNetWorkCmd.getChannelList(pageList+"");
				ChangeLayoutStatus();
				break;
			case msg_loading_file:
				loadingmode = 1;
				mNetWorkCmd.getChannelFile(channelid,y_id, pageFile + "");
				ChangeLayoutStatus();
				break;
			// The page number grows only after a full page; after a short one the same page is
			// asked for again. Example: pageList 2 returned 10 channels, so this requests page 3.
			case msg_loading_more:
				Log.d("data", "***msg_loading_more***showmode="+showmode+",loadinglist="+loadinglist);
				switch (showmode) {
				case 1:
					if (!loadinglist) {
						pageList += 1;
						mNetWorkCmd.getChannelList(pageList + "");
					} else {
						mNetWorkCmd.getChannelList(pageList + "");
					}

					break;
				case 2:
					if (!loadingfile) {
						pageFile += 1;
						mNetWorkCmd.getChannelFile(channelid,y_id, pageFile + "");
					} else
					{
						mNetWorkCmd.getChannelFile(channelid,y_id, pageFile + "");
					}
						
					break;
				}
				ChangeLayoutStatus();
				break;
			case msg_update_photo:
				// Posted by the image thread so the adapter is refreshed on the handler's thread.
				mChannelFileAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Must be called to release the receiver registered in the constructor. A retry is posted only
	 * while unregistered, so that case alone needs it cancelled.
	 */
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		if (!mShareData.getRegistration()) {
			mHandler.removeCallbacks(mRunnable);
		}
	};

}
