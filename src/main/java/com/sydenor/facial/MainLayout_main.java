/*
 * Runs the main screen of a phone app that pairs with a mirror device by QR scan and then talks to
 * it over a socket. One broadcast receiver takes scan results, socket data, connectivity changes
 * and JSON page responses. One Handler runs a 5-second refresh loop, a 2-second heartbeat and a
 * 10-second device-status update. The showmode field picks which of three tabs is paged: hair
 * types and their files, my photos, or my videos. ChageTextShow recomputes visibility, wipes state
 * when disconnected and triggers first-page loads. Photo thumbnails are fetched on a background
 * thread that walks a synchronized queue of URL/position pairs and posts message 5 to redraw.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.Hairtype.HairtFileData;
import com.sydenor.Hairtype.Hairtype;
import com.sydenor.Hairtype.HairtypeData;
import com.sydenor.adapter.HairFileAdapter;
import com.sydenor.adapter.HairTypeAdapter;
import com.sydenor.adapter.MyPhotoAdapter;
import com.sydenor.adapter.MyVideoAdapter;
import com.sydenor.camera.FileSelectDialog;
import com.sydenor.communication.Communication;
import com.sydenor.communication.NetWorkCmd;
import com.sydenor.dataclass.MyPhotoData;
import com.sydenor.dataclass.MyVideoData;
import com.sydenor.dataclass.PhotoUrlAndPosition;
import com.sydenor.error.ErrorInfor;
import com.sydenor.photos.GetPhoto;
import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.NetWorkStatus;
import com.sydenor.staticdata.ShareData;
import com.sydenor.staticdata.StaticData;
import com.zf.myzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainLayout_main {
	/**
	 * Action names registered in initView; each selects one branch of mBroadcastReceiver.
	 */
	public static final String main_3_action_get_my_hairstyle_data = "main_3_action_get_my_hairstyle_data";
	public static final String main_3_action_get_my_video_data = "main_3_action_get_my_video_data";
	public static final String main_3_action_get_all_hairstyle_data = "main_3_action_get_all_hairstyle_data";
	public static final String main_3_action_latest_data = "main_3_action_latest_data";
	public static final String main_3_action_update = "main_3_action_update";
	
	public static final String main_3_action_open_camera="main_3_action_open_camera";
	public static final String main_3_action_open_video="main_3_action_open_video";
	/**网络连接状态*/
	public static boolean isconnected=false;
	/**结束刷新*/
	public static boolean hairFileEnd=false,photoEnd=false,videoEnd=false;
	/**
	 * Parsed from the text after the last comma of a heartbeat acknowledgement; while nonzero,
	 * item taps, disconnect and new live requests are refused.
	 */
	public static int live_status=0;//0.未直播，1，直播中

	private Context mContext=null;
	private View mView=null;
	private Intent mIntent=null;
	private ImageView image_connect_mirror=null;
	private TextView text_all_hairstyle,text_my_hairstyle,text_my_video;
	private LinearLayout layout_dressing_table_list=null,layout_dressing_info=null;
	private NetWorkCmd mNetWorkCmd=null;
	private GridView grid_my_hairstyle=null;
	private GridView grid_my_video=null;
	private TextView text_show=null;
	private LinearLayout layout_load_more=null;

	/**
	 * Shared with MyPhotoAdapter and written from the loader thread, which is why it is a
	 * synchronized list and the loader also locks it while matching a row.
	 */
	public static List<MyPhotoData> myPhotoDatas=Collections.synchronizedList(new ArrayList<MyPhotoData>());
	private List<MyVideoData> myVideoDatas=new ArrayList<MyVideoData>();
	private MyPhotoAdapter myPhotoAdapter=null;
	private MyVideoAdapter myVideoAdapter=null;
	/**
	 * Queue of image rows waiting for download: appended on the UI thread by the photo response
	 * branch, walked and then cleared by the loader thread; its monitor also guards starting and
	 * ending loadingThread.
	 */
	private List<PhotoUrlAndPosition> myPhotoUrlAndPositions=Collections.synchronizedList(new ArrayList<PhotoUrlAndPosition>());
	private Resources mResources=null;
	private boolean debuge=true;
	private String tag="MainLayout3";
	/**
	 * One-based page numbers; each stays at 1 until its list holds at least 12 rows, then goes up
	 * by one per paging request.
	 */
	private int photoPage=1,videoPage=1;
	/**
	 * Milliseconds between heartbeats, and before the first one after sendHeart.
	 */
	private static final int interval_time=2000;
	/**
	 * Message code sent by heartRunnable; it is 0 until sendHeart sets it to sendheart, and
	 * nothing here sets it back.
	 */
	private int msgwhat=0;
	/**showmode:
	 * -1.未连接
	 * 0.所有发特型，
	 * 1，我的发型，
	 * 2，我的视频
	 * */
	private int showmode=-1;
	/**0，为刚开始未连接，不显示，1，显示正在请求数据,2,显示无数据*/
	private int getdatamode=0;
	/**心跳命令*/
	private static final int sendheart=1;
	
	private GridView grid_all_hairstyle_type_file;
	private List<HairtypeData> mHairtypeDatas=new ArrayList<HairtypeData>();
	private List<HairtFileData> mHairtFileDatas=new ArrayList<HairtFileData>();
	private LinearLayout linear_all_hairstyle_file=null;
	/**
	 * One-based page of the selected hair type's files; reset to 1 whenever a type is chosen.
	 */
	private int allhairfilepager=1;
	/**
	 * True once a hair type is chosen, so tab 0 pages and judges emptiness on files instead of on
	 * the type list.
	 */
	private boolean showhairfile=false;
	/**
	 * Non-null only while a loader runs; set and cleared under myPhotoUrlAndPositions' lock, so a
	 * second loader is not started beside a running one.
	 */
	Thread loadingThread=null;
	HairTypeAdapter mHairTypeAdapter=null;
	HairFileAdapter mHairFileAdapter=null;

	/**
	 * Message 0 is sent last, so the refresh loop starts only after mNetWorkCmd exists, which the
	 * handler's paging case calls.
	 */
	public MainLayout_main(Context context,View view){
		mContext=context;
		mResources=mContext.getResources();
		mView=view;
		initControlView();
		initView();
		// Replaces the Communication held in StaticData, through which every send and unbind in
		// this class goes.
		StaticData.mCommunication=new Communication(mContext);
		mNetWorkCmd=new NetWorkCmd(mContext);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * The thread walks the queue by a growing index, so entries appended while it runs are walked
	 * too. It downloads each image through GetPhoto with the logo resource, stores it on its row
	 * and posts message 5.
	 */
	private void LoadingMyDrawable(){
		loadingThread=new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;;i++){
					PhotoUrlAndPosition mUrlAndPosition;
					// The end check, the clear and the reset hold the lock the UI thread queues
					// under, so an entry queued meanwhile is walked here or starts a new loader.
					synchronized(myPhotoUrlAndPositions){
						if(i>=myPhotoUrlAndPositions.size()){
							myPhotoUrlAndPositions.clear();
							loadingThread.interrupt();
							// Clearing the queue and nulling the field under the lock lets the
							// next photo response start a fresh loader from index 0.
							loadingThread=null;
							break;
						}
						mUrlAndPosition=myPhotoUrlAndPositions.get(i);
					}
					Bitmap mBitmap=new GetPhoto(mContext).getHttpWallpaperBitmap(mUrlAndPosition.getUrl(),
							R.drawable.icon_logo);
					Drawable mDrawable=new BitmapDrawable(mBitmap);
					int position=mUrlAndPosition.getposition();
					// The list can be cleared, reloaded or shortened on the UI thread while this
					// thread runs, so the image is set only on a row that still shows its URL.
					synchronized(myPhotoDatas){
						if(position<myPhotoDatas.size()&&myPhotoDatas.get(position).getUrl().equals(mUrlAndPosition.getUrl())){
							myPhotoDatas.get(position).setDrawable(mDrawable);
						}
					}
					// Message 5 runs notifyDataSetChanged on the handler's thread, since Android
					// adapters must be changed on the UI thread; it is posted after each entry,
					// matched or not.
					mHandler.sendEmptyMessage(5);
				}
			}
		});
		loadingThread.start();
	}

	private void initView(){
		// The list is static, so rows left by an earlier instance are dropped before the adapter
		// is built on it.
		myPhotoDatas.clear();
		image_connect_mirror=(ImageView) mView.findViewById(R.id.image_connect_mirror);
		// One receiver serves all actions below; registered without a Handler, it runs on the main
		// thread, so it shares fields with mHandler without locks.
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("Sweep_code_success");
		mFilter.addAction("cmd_get_tcp_data");
		mFilter.addAction("cmd_sweep_code_fail");
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction("action_registration_sucessfull");
		mFilter.addAction(main_3_action_get_all_hairstyle_data);
		mFilter.addAction(main_3_action_get_my_hairstyle_data);
		mFilter.addAction(main_3_action_get_my_video_data);
		mFilter.addAction("action_get_latest_data");
		mFilter.addAction("action_my_photo_upload_complete");
		mFilter.addAction("action_my_video_upload_complete");
		mFilter.addAction("action_my_photo_upload_fail");
		mFilter.addAction("action_show_window_upload");//显示上传的界面
		mFilter.addAction(main_3_action_update);
		mFilter.addAction(main_3_action_latest_data);
		mFilter.addAction("action_updata_my_photo");
		mFilter.addAction("action_user_upload_file_delete_successful");
		mFilter.addAction("action_get_hairtype");
		mFilter.addAction("action_get_hairtype_file");
		mFilter.addAction("action_liveing");
		mFilter.addAction("action_liveing_fail");
		// On Android 13 and later the receiver is not exported, so other apps cannot send to it,
		// while system broadcasts such as the connectivity change still arrive.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
			mContext.registerReceiver(mBroadcastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			mContext.registerReceiver(mBroadcastReceiver, mFilter);
		}
		layout_dressing_table_list=(LinearLayout) mView.findViewById(R.id.include_dressing_table);
		image_connect_mirror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the mirror icon clears live_status before opening the QR scanner
				// activity.
				live_status=0;
				Intent mIntent=new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(mIntent);
			}
		});
		layout_dressing_info=(LinearLayout) mView.findViewById(R.id.include_dressing);
		text_all_hairstyle=(TextView) mView.findViewById(R.id.text_all_hairstyle);
		text_my_hairstyle=(TextView) mView.findViewById(R.id.text_my_hairstyle);
		text_my_video=(TextView) mView.findViewById(R.id.text_my_video);
		text_all_hairstyle.setOnClickListener(mClickListener);
		text_my_hairstyle.setOnClickListener(mClickListener);
		text_my_video.setOnClickListener(mClickListener);
		grid_my_hairstyle=(GridView) mView.findViewById(R.id.grid_my_hairstyle);
		grid_my_video=(GridView) mView.findViewById(R.id.grid_my_video);
		myPhotoAdapter=new MyPhotoAdapter(mContext, myPhotoDatas, grid_my_hairstyle);
		myVideoAdapter=new MyVideoAdapter(mContext, myVideoDatas, grid_my_video);
		grid_my_hairstyle.setAdapter(myPhotoAdapter);
		grid_my_video.setAdapter(myVideoAdapter);
		grid_my_hairstyle.setOnItemClickListener(mItemClickListener);
		grid_my_video.setOnItemClickListener(mItemClickListener);
		grid_my_hairstyle.setOnItemLongClickListener(mLongClickListener);
		grid_my_video.setOnItemLongClickListener(mLongClickListener);
		text_show=(TextView) mView.findViewById(R.id.text_show);
		// showmode is still -1 here, so all three tab labels start in the unselected color.
		ChangetextColor();
		layout_load_more=(LinearLayout) mView.findViewById(R.id.layout_load_more);
		grid_my_hairstyle.setOnScrollListener(myphotoScrollListener);
		grid_my_video.setOnScrollListener(myvideScrollListener);
		//所有发型数据
		linear_all_hairstyle_file=(LinearLayout) mView.findViewById(R.id.linear_all_hairstyle_file);
		grid_all_hairstyle_type_file=(GridView) mView.findViewById(R.id.grid_all_hairstyle_type_file);
		grid_all_hairstyle_type_file.setOnItemClickListener(mItemClickListener);
		grid_all_hairstyle_type_file.setOnItemLongClickListener(mLongClickListener);
		grid_all_hairstyle_type_file.setOnScrollListener(allhairstyleScrollListener);
		mHairFileAdapter=new HairFileAdapter(mContext, mHairtFileDatas, grid_all_hairstyle_type_file);
		mHairTypeAdapter=new HairTypeAdapter(mContext, mHairtypeDatas);
		grid_all_hairstyle_type_file.setAdapter(mHairFileAdapter);
	}

	/**
	 * Returns tab 0 from a type's files to the type list; with showhairfile false, ChageTextShow
	 * judges emptiness on mHairtypeDatas.
	 */
	OnClickListener mClickListener2=new OnClickListener() {
		@Override
		public void onClick(View v) {
			showhairfile=false;
			ChageTextShow(false);
		}
	};

	/**
	 * Id of the selected hair type, sent with every file page request; it is "0" until a type list
	 * arrives or a type is tapped.
	 */
	String hairid="0";
	/**
	 * Choosing a type restarts file paging for it: page 1, end flag cleared, loading hint shown
	 * while page 1 is requested.
	 */
	OnItemClickListener mItemClickListener2=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			allhairfilepager=1;
			hairFileEnd=false;
			getdatamode=1;
			showhairfile=true;
			hairid=mHairtypeDatas.get(position).id;
			if(debuge)Log.d("tag", "******mItemClickListener2******");
			mNetWorkCmd.getHairtypeFile(hairid, allhairfilepager);
			ChageTextShow(false);
		}
	};

	/**
	 * Same last-row detection as the grid listeners below, but it posts message 7 instead of
	 * message 2.
	 */
	AbsListView.OnScrollListener allDeviceOnScrollListener=new OnScrollListener() {
		boolean isLastRow=false;
		int visibleItemnumber=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow&&scrollState==SCROLL_STATE_IDLE&&visibleItemnumber<=12) {
				if(layout_load_more.getVisibility()==View.GONE){
					layout_load_more.setVisibility(View.VISIBLE);
					if(debuge)Log.e(tag, "**allDeviceOnScrollListener**");
					mHandler.sendEmptyMessage(7);
				}
			}
		}
		/**
		 * firstVisibleItem 表示在现时屏幕第一个ListItem(部份显示的ListItem也算)在整个ListView的位置(下标从0开始)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0) {
				if(debuge)Log.e("visibleItemCount", "**allhairstyleScrollListener*visibleItemCount="+visibleItemCount);
				isLastRow=true;
				visibleItemnumber=visibleItemCount;
			}else{
				isLastRow=false;
			}
		}
	};

	/**
	 * Load-more trigger for the hair file grid: onScroll records whether the last item is on
	 * screen, and when scrolling stops there with at most 12 items visible, message 2 asks for the
	 * next page.
	 */
	AbsListView.OnScrollListener allhairstyleScrollListener=new OnScrollListener() {
		boolean isLastRow=false;
		int visibleItemnumber=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow&&scrollState==SCROLL_STATE_IDLE&&visibleItemnumber<=12) {
				// The load-more bar doubles as an in-flight flag: while it is visible no second
				// request is sent, and ChageTextShow hides it again after each response.
				if(layout_load_more.getVisibility()==View.GONE){
					layout_load_more.setVisibility(View.VISIBLE);
					if(debuge)Log.e(tag, "**allhairstyleScrollListener**");
					mHandler.sendEmptyMessage(2);
				}
			}
		}
		/**
		 * firstVisibleItem 表示在现时屏幕第一个ListItem(部份显示的ListItem也算)在整个ListView的位置(下标从0开始)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 20 items, first visible 12 and 8 visible, 12+8 equals 20 and marks the last
			// row; the totalItemCount>0 check keeps an empty grid from matching 0+0==0.
			if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0) {
				if(debuge)Log.e("visibleItemCount", "**allhairstyleScrollListener*visibleItemCount="+visibleItemCount);
				isLastRow=true;
				visibleItemnumber=visibleItemCount;
			}else{
				isLastRow=false;
			}
		}
	};

	/**
	 * Load-more trigger for the photo grid, with the same last-row test and 12-item limit as the
	 * hair file listener.
	 */
	AbsListView.OnScrollListener myphotoScrollListener=new OnScrollListener() {
		boolean isLastRow=false;
		int visibleItemnumber=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow&&scrollState==SCROLL_STATE_IDLE&&visibleItemnumber<=12) {
				if(layout_load_more.getVisibility()==View.GONE){
					layout_load_more.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(2);
				}
			}
		}
		/**
		 * firstVisibleItem 表示在现时屏幕第一个ListItem(部份显示的ListItem也算)在整个ListView的位置(下标从0开始)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0) {
				if(debuge)Log.e("visibleItemCount", "***visibleItemCount="+visibleItemCount);
				isLastRow=true;
				visibleItemnumber=visibleItemCount;
			}else{
				isLastRow=false;
			}
		}
	};

	/**
	 * Same as the photo listener except that up to 13 visible items still trigger a load.
	 */
	AbsListView.OnScrollListener myvideScrollListener=new OnScrollListener() {
		boolean isLastRow=false;
		int visibleItemnumber=0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow&&scrollState==SCROLL_STATE_IDLE&&visibleItemnumber<=13) {
				if(layout_load_more.getVisibility()==View.GONE){
					layout_load_more.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(2);
				}
			}
		}
		/**
		 * firstVisibleItem 表示在现时屏幕第一个ListItem(部份显示的ListItem也算)在整个ListView的位置(下标从0开始)
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0) {
				if(debuge)Log.e("visibleItemCount", "***visibleItemCount="+visibleItemCount);
				isLastRow=true;
				visibleItemnumber=visibleItemCount;
			}else{
				isLastRow=false;
			}
		}
	};

	/**
	 * 长按：删除
	 * */
	OnItemLongClickListener mLongClickListener=new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ShowDelete(showmode,position);
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	/**
	 * Row picked for deletion; read when the confirm dialog's yes button is pressed.
	 */
	String deleteid="",deleteflag="",deletename="";
	/**
	 * A tap sends the item to the mirror as a comma-separated command: mode ("0" picture, "1"
	 * video), address, savename and, for the user's own items, their source. Nothing is sent while
	 * live is on or when the connection does not confirm sending.
	 */
	OnItemClickListener mItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(StaticData.WifiStateHint(mContext)){
				if(live_status!=0){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.hint_liveing), Toast.LENGTH_SHORT).show();
				}else{
					String mode="0";
					String address = null;
					String savename = null;
					switch (showmode) {
					case 0:
						if(position<=mHairtFileDatas.size()){
							mode="0";
							// Hair files carry no source, so their command has three fields, e.g.
							// "0,<address>,<savename>".
							address=mHairtFileDatas.get(position).address;
							savename=mHairtFileDatas.get(position).savename;
							if(StaticData.mCommunication.getConfirmSend()){
								StaticData.mCommunication.sendData(mode+","+address+","+savename);
							}
						}
						break;
					case 1:
						if(position<=myPhotoDatas.size()){
							mode="0";
							address=myPhotoDatas.get(position).getaddress();
							savename=myPhotoDatas.get(position).getsavename();
							if(StaticData.mCommunication.getConfirmSend()){
								StaticData.mCommunication.sendData(mode+","+address+","+savename+","+myPhotoDatas.get(position).getSource());
							}
						}
						break;
					case 2:
						if(position<=myVideoDatas.size()){
							mode="1";
							address=myVideoDatas.get(position).getaddress();
							savename=myVideoDatas.get(position).getsavename();
							if(StaticData.mCommunication.getConfirmSend()){
								StaticData.mCommunication.sendData(mode+","+address+","+savename+","+myVideoDatas.get(position).getSource());
							}
						}
						break;
					default:
						break;
					}
				}

			}
		}
	};

	/**
	 * Tab switch: sets showmode, shows only that tab's grid, then ChageTextShow(true) may request
	 * the tab's first data.
	 */
	OnClickListener mClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_all_hairstyle:
				showmode=0;
				grid_my_video.setVisibility(View.GONE);
				grid_my_hairstyle.setVisibility(View.GONE);
				ChageTextShow(true);
				break;
			case R.id.text_my_hairstyle:
				showmode=1;
				grid_my_video.setVisibility(View.GONE);
				grid_my_hairstyle.setVisibility(View.VISIBLE);
				ChageTextShow(true);
				break;
			case R.id.text_my_video:
				showmode=2;
				grid_my_video.setVisibility(View.VISIBLE);
				grid_my_hairstyle.setVisibility(View.GONE);
				ChageTextShow(true);
				break;
			case R.id.image_Qrcode:
				mIntent=new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};

	boolean isclose=false;
	/**
	 * Posted 2000 ms after a confirmed disconnect: message 6 unbinds, and clearing isclose lets
	 * socket data be handled again.
	 */
	Runnable closeRunnable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(6);
			isclose=false;
		}
	};
	private long liveRequestTime=0;

	/**
	 * Sends whatever code msgwhat holds when it runs, not when it was posted.
	 */
	Runnable heartRunnable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(msgwhat);
		}
	};

	Runnable refreshRunnable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Several cases repost themselves through runnables (refresh, heartbeat, status update), which
	 * is why onDestroy removes all of them.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 re-posts itself every 5000 ms through refreshRunnable; while unconnected it
			// only refreshes the hint text, and once connected it falls through to case 2 to
			// request the next page.
			case 0:
				// Removing before posting keeps a single pending refresh even when message 0
				// arrives from several places.
				mHandler.removeCallbacks(refreshRunnable);
				mHandler.postDelayed(refreshRunnable, 5000);
				if(showmode==-1){
					getdatamode=1;
					ChageTextShow(false);
					break;
				}
				//已连接时继续执行分页请求
			case 2:
				if(NetWorkStatus.isWifiEnabled(mContext)){
					NetWorkStatus.isNetworkAvailable(mContext);
				}
				if(debuge)Log.e(tag, "**showmode="+showmode+",end1="+hairFileEnd+",end2="+photoEnd+",end3="+videoEnd+"**");
				switch (showmode) {
				case 0:
					// hairFileEnd, photoEnd and videoEnd become true when a response brings fewer than 12 items,
					// which stops further paging for that tab until they are reset.
					if(!hairFileEnd&&showhairfile){
						// The page advances only while a full page is held: after page 1 brings 12
						// rows the next tick asks for page 2, while with fewer than 12 rows held
						// the current page is asked for again.
						if(mHairtFileDatas.size()>=12){
							allhairfilepager++;
						}
						mNetWorkCmd.getHairtypeFile(hairid, allhairfilepager);
					}
					break;
				case 1:
					if(!photoEnd){
						if(myPhotoDatas.size()>=12){
							photoPage++;
						}
						mNetWorkCmd.getMyselfPhoto(photoPage);
					}
					break;
				case 2:
					if(!videoEnd){
						if(myVideoDatas.size()>=12){
							videoPage++;
						}
						mNetWorkCmd.getMyselfVideo(videoPage);
					}
					break;
				default:
					break;
				}
				break;
			// bindstatusvalue counts heartbeats since socket data last arrived, as the receiver
			// resets it to 0. Values 0 to 3 send a beat; at 4, about 8 s at 2000 ms each, the
			// binding is dropped and the screen returns to the unconnected state.
			case sendheart:
				if(StaticData.bindstatusvalue>3){
					isconnected=false;
					mHandler.removeCallbacks(heartRunnable);
					StaticData.mCommunication.UnBinding();
					StaticData.ip_communication="";
					showmode=-1;
					// Restarts the refresh loop so the unconnected hint keeps being refreshed.
					mHandler.sendEmptyMessage(0);
				}else{
					// Breaking here skips both the reschedule and the counter increment, so
					// heartbeats stop until sendHeart is called again.
					if(!StaticData.mCommunication.getConfirmSend()){
						break;
					}
					StaticData.mCommunication.sendData("cmd_send_heart,"+new LoginData(mContext).getMac());
					mHandler.removeCallbacks(heartRunnable);
					mHandler.postDelayed(heartRunnable, interval_time);
				}
				StaticData.bindstatusvalue++;
				ChageTextShow(false);
				break;
			case 5:
				myPhotoAdapter.notifyDataSetChanged();
				break;
			case 6:
				StaticData.mCommunication.UnBinding();
				break;
			// Reports device status every 10 s: "2" while connected and "1" while not; nothing is
			// reported during live, but the next update is still scheduled.
			case 4:
				if(live_status==0){
					if(isconnected){
						mNetWorkCmd.updateDevicestatus("2");
					}else{
						mNetWorkCmd.updateDevicestatus("1");
					}
				}
				mHandler.removeCallbacks(updateRunnable);
				mHandler.postDelayed(updateRunnable, 10000);
				break;
			default:
				break;
			}
		}
	};

	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// A scan sends the scanned text over the socket, resets all paging state and starts
			// the heartbeat; isconnected is set only when the reply comes back as
			// cmd_get_tcp_data.
			if(action.equals("Sweep_code_success")){
				//接受服务器的消息
				StaticData.mCommunication.getData();
				//发送二维码扫描的内容到服务器
				String data=intent.getStringExtra("qrcode");
				StaticData.mCommunication.sendData(data);
				showmode=0;
				
				hairFileEnd=false;photoEnd=false;videoEnd=false;
				photoPage=1;
				videoPage=1;
				myPhotoDatas.clear();
				myVideoDatas.clear();
				
				//启动状态实时界面处理
				mHandler.sendEmptyMessage(msgwhat);
				sendHeart();
			}else if(action.equals("cmd_get_tcp_data")){
				// While a disconnect is in progress, socket data is dropped until closeRunnable
				// clears isclose.
				if(isclose){
					return ;
				}
				String data=intent.getStringExtra("data");
				// Any data, heartbeat echoes included, resets the missed-heartbeat counter before
				// echoes return early.
				StaticData.bindstatusvalue=0;//设置连接状态
				//心跳数据
				if(data.equals("cmd_send_heart")||data.contains("cmd_send_heart")){
					return ;
				}
				sendHeart();//发心跳包
				// Branch order matters: data containing the scan code is checked first, then an
				// exact match with the phone's IP, then the heartbeat acknowledgement, then a
				// live-stream reply.
				if(data.contains(StaticData.qrcode)){//当包含有识别码
					isconnected=true;
					showmode=0;
					ChageTextShow(true);
				}else{
					if(data.equals(NetWorkStatus.getLocalHostIp())){//当等于手机IP
						//网络用户网络变化
						isconnected=true;
						//清除数据
						hairFileEnd=false;photoEnd=false;videoEnd=false;
						ChageTextShow(false);
					}else if(data.equals("cmd_get_send_heart")||data.contains("cmd_get_send_heart")){//发送时确认心跳包

						isconnected=true;
						if(data.contains(",")){
							// For "cmd_get_send_heart,1" the text after the last comma is "1", so
							// live_status becomes 1; a non-number is caught and leaves live_status
							// unchanged.
							String livestatusString=data.substring(data.lastIndexOf(",")+1, data.length());
							try {
								live_status=Integer.valueOf(livestatusString);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if(data.contains("cid:")){//返回请求直播
						// For "cid:abc", cid[1] is "abc"; the live activity opens with it and the
						// prepare dialog is closed.
						String[] cid=data.split(":");
						Intent mIntent=new Intent(mContext,com.sydenor.testmyself.MainActivity.class);
						mIntent.putExtra("cid", cid[1]);
						mIntent.putExtra("live", true);
						mContext.startActivity(mIntent);
						if(liveDialog!=null&&liveDialog.isShowing()){
							liveDialog.dismiss();
						}
					}
					ChageTextShow(false);
					if(debuge)Log.d(tag, "tcp_binding_getData="+data);
				}
			}else if(action.equals("cmd_sweep_code_fail")){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.sweep_fail), Toast.LENGTH_LONG).show();
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				//网络连接发生变化的时候
				if(debuge)Log.d(tag, "action_network_change");
				// Any connectivity change drops the tab selection and clears the stored address;
				// the screen is recomputed only when registration is recorded, and message 4
				// reports status at once and restarts its 10-second cycle.
				StaticData.closeip="";
				showmode=-1;
				ShareData mShareData=new ShareData(mContext);
				if( mShareData.getRegistration()){
					ChageTextShow(true);
				}
				mHandler.sendEmptyMessage(4);
			}else if(action.equals("action_registration_sucessfull")){
				ChageTextShow(true);
			}else if(action.equals(main_3_action_get_my_hairstyle_data)){
				// getdatamode 2 tells ChageTextShow a response arrived, so an empty list shows the
				// no-data text instead of the loading text.
				getdatamode=2;
				String data=intent.getStringExtra("data");
				if(debuge)Log.e("mdata", "*****myphoto data="+data);
				// Page 1 replaces the list; later pages append to it.
				if(photoPage==1){
					myPhotoDatas.clear();
				}
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(data);
					String status=mJsonObject.getString("status");
					String info=mJsonObject.getString("info");
					if(status.equals("true")){
						JSONArray mArray=new JSONArray(info);
						for(int i=0;i<mArray.length();i++){
							JSONObject mObject=(JSONObject) mArray.opt(i);
							MyPhotoData mData=new MyPhotoData();
							String id = mObject.getString("id");
							String pic_name = mObject.getString("pic_name");
							String savename = mObject.getString("savename");
							String address = mObject.getString("address");
							String source = mObject.getString("source");
							mData.setaddress(address);
							mData.setid(id);
							mData.setSource(source);
							mData.setpic_name(pic_name);
							mData.setsavename(savename);
							myPhotoDatas.add(mData);
							// Only .jpg and .png rows get a thumbnail job. The position is the
							// row's index just after adding it, e.g. 13 for the second row of page
							// 2 after 12 earlier rows.
							if(pic_name.endsWith(".jpg")||pic_name.endsWith(".png")){
								PhotoUrlAndPosition mUrlAndPosition=new PhotoUrlAndPosition();
								mUrlAndPosition.setposition(myPhotoDatas.size()-1);
								mUrlAndPosition.setUrl(mData.getUrl());
								myPhotoUrlAndPositions.add(mUrlAndPosition);
							}
						}
						if(debuge)Log.e("mdata", "*****myphoto data length="+mArray.length());
						if(mArray.length()<12){
							photoEnd=true;
						}
					}else{
						photoEnd=true;
					}
				} catch (Exception e) {
					// A parse error leaves photoEnd unchanged, so the refresh loop asks for the
					// page again.
					e.printStackTrace();
				}
				if(debuge)Log.d(tag, "******my*****photo number="+myPhotoDatas.size());
				myPhotoAdapter.notifyDataSetChanged();

				ChageTextShow(false);
				// A loader is started only when none runs; a running one reaches the new entries
				// by itself.
				synchronized(myPhotoUrlAndPositions){
					if(loadingThread==null){
						LoadingMyDrawable();
					}
				}
			}else if(action.equals(main_3_action_get_my_video_data)){
				// Same paging rules as photos, but videos get no thumbnail job and their name
				// comes from "vi_name".
				getdatamode=2;
				String data=intent.getStringExtra("data");
				if(videoPage==1){
					myVideoDatas.clear();
				}
				if(debuge)Log.e("mdata", "*****myvideo data="+data);
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(data);
					String status=mJsonObject.getString("status");
					String info=mJsonObject.getString("info");
					if(status.equals("true")){
						JSONArray mArray=new JSONArray(info);
						for(int i=0;i<mArray.length();i++){
							JSONObject mObject=(JSONObject) mArray.opt(i);
							MyVideoData mData=new MyVideoData();
							String id = mObject.getString("id");
							String pic_name = mObject.getString("vi_name");
							String savename = mObject.getString("savename");
							String address = mObject.getString("address");
							String source = mObject.getString("source");
							mData.setaddress(address);
							mData.setid(id);
							mData.setSource(source);
							mData.setpic_name(pic_name);
							mData.setsavename(savename);
							myVideoDatas.add(mData);
						}
						if(mArray.length()<12){
							videoEnd=true;
						}
					}else{
						videoEnd=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(debuge)Log.d(tag, "******my*****video number="+myVideoDatas.size());
				myVideoAdapter.notifyDataSetChanged();
				ChageTextShow(false);
			}else if(action.equals("action_my_photo_upload_complete")){
				//我的图片上传成功
				myPhotoDatas.clear();
				// The list is emptied and reloaded from page 1 so the new upload shows; photoEnd
				// is reopened because the total has changed.
				myPhotoAdapter.notifyDataSetChanged();
				photoEnd=false;
				photoPage=1;
				mNetWorkCmd.getMyselfPhoto(photoPage);
			}else if(action.equals("action_my_video_upload_complete")){
				myVideoDatas.clear();
				myVideoAdapter.notifyDataSetChanged();
				videoEnd=false;
				videoPage=1;
				mNetWorkCmd.getMyselfVideo(videoPage);
			}else if(action.equals("action_my_photo_upload_fail")){
				// The server's info text is shown only for a false status, and unparsable data
				// gives the generic upload-failed toast; the control panel is shown again either
				// way.
				String data=intent.getStringExtra("data");
				try {
					JSONObject mJsonObject=new JSONObject(data);
					String status=mJsonObject.getString("status");
					if(status.equals("false")){
						String info=mJsonObject.getString("info");
						ErrorInfor.showError(mContext, info);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
				}
				contrlViewshow(true);
			}else if(action.equals("action_show_window_upload")){
				// A missing extra counts as show.
				boolean ishow=intent.getBooleanExtra("show",true);
				contrlViewshow(ishow);
			}else if(action.equals("action_get_latest_data")){
				// Asks for the latest photo (mode 0) or video (mode 1) of this device's MAC; any
				// other mode sends nothing.
				contrlViewshow(true);
				StaticData.latestmode=intent.getIntExtra("mode",0);
				String uri="";
				switch (StaticData.latestmode) {
				case 0:
					uri="http://203.0.113.10/api.php/Resource/gPVList/p/"+StaticData.wifimac+"/f/a";
					break;
				case 1:
					uri="http://203.0.113.10/api.php/Resource/gPVList/v/"+StaticData.wifimac+"/f/a";
					break;
				default:
					break;
				}
				if(!uri.equals("")){
					mNetWorkCmd.getLatest(uri);
				}
			}else if(action.equals(main_3_action_latest_data)){
				// Each pass overwrites address and savename, so the last array item wins. The item
				// is then shown on the mirror with source "1", e.g. "0,<address>,<savename>,1",
				// and the matching list reloads through the upload-complete broadcast.
				String data=intent.getStringExtra("data");
				if(debuge)Log.e(tag, "****data="+data);
				String address="";
				String savename="";
				try {
					JSONObject mJsonObject=new JSONObject(data);
					String status=mJsonObject.getString("status");
					String info=mJsonObject.getString("info");
					if(status.equals("true")){
						JSONArray mArray=new JSONArray(info);
						for(int i=0;i<mArray.length();i++){
							JSONObject mObject=(JSONObject) mArray.opt(i);
							savename=mObject.getString("savename");
							address = mObject.getString("address");
						}
					}
					switch (StaticData.latestmode) {
					case 0:
						if(StaticData.mCommunication.getConfirmSend()){
							StaticData.mCommunication.sendData("0,"+address+","+savename+","+"1");
							mIntent=new Intent();
							mIntent.setAction("action_my_photo_upload_complete");
							mContext.sendBroadcast(mIntent);
						}
						break;
					case 1:
						if(StaticData.mCommunication.getConfirmSend()){
							StaticData.mCommunication.sendData("1,"+address+","+savename+","+"1");
							mIntent=new Intent();
							// This broadcast makes the video list reload from page 1.
							mIntent.setAction("action_my_video_upload_complete");
							mContext.sendBroadcast(mIntent);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(action.equals(main_3_action_update)){
				// Mode 0 restarts the refresh loop at once; any other mode stops it by removing
				// the pending tick.
				int mode=intent.getIntExtra("mode", 0);
				if(mode==0){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.removeCallbacks(refreshRunnable);
				}
			}else if(action.equals("action_updata_my_photo")){
				myPhotoAdapter.notifyDataSetChanged();
			}else if(action.equals("action_user_upload_file_delete_successful")){
				// Both extras must be present for a row to be removed; otherwise the data extra is
				// shown as the failure text.
				int mode=intent.getIntExtra("showmode", -1);
				int position=intent.getIntExtra("position", -1);
				if(mode!=-1&&position!=-1){
					ChangeDeleteLast(mode, position);
				}else{
					String data=intent.getStringExtra("data");
					Toast.makeText(mContext, "Delte Fail:"+data, Toast.LENGTH_SHORT).show();
				}
			}else if(action.equals("action_get_hairtype")){
				// On a new type list the first type is selected at once and its file page 1
				// requested, so tab 0 opens on files rather than on types.
				getdatamode=2;
				mHairtypeDatas.clear();
				String data=intent.getStringExtra("data");
				Hairtype.getHairtype(data,mHairtypeDatas);
				mHairTypeAdapter.notifyDataSetChanged();
				if(mHairtypeDatas.size()>0){
					allhairfilepager=1;
					hairFileEnd=false;
					getdatamode=1;
					showhairfile=true;
					hairid=mHairtypeDatas.get(0).id;
					if(debuge)Log.d("tag", "******mItemClickListener2******");
					mNetWorkCmd.getHairtypeFile(hairid, allhairfilepager);
				}
				ChageTextShow(false);
			}else if(action.equals("action_get_hairtype_file")){
				String data=intent.getStringExtra("data");
				if(debuge)Log.d(tag, "******action_get_hairtype_file="+data);
				getdatamode=2;
				if(allhairfilepager==1){
					mHairtFileDatas.clear();
				}
				// Only new items are counted, so later pages are judged alone: with 24 held and 5
				// added, 29−24=5 is under 12 and paging ends.
				int last=mHairtFileDatas.size();
				Hairtype.getHairtypeFile(data, mHairtFileDatas);
				if(mHairtFileDatas.size()-last<12){
					hairFileEnd=true;
				}
				mHairFileAdapter.notifyDataSetChanged();

				ChageTextShow(false);
			}else if(action.equals("action_liveing")){


			}else if(action.equals("action_liveing_fail")){
				// Only acts while the live dialog is open; "disconnect" closes it and hides the
				// control panel, any other failure keeps it open with a toast and allows a retry.
				if(liveDialog!=null&&liveDialog.isShowing()){
					// Resets the start button's text before deciding whether the dialog stays.
					text_live_start.setText(mResources.getString(R.string.liveing));
					String data=intent.getStringExtra("data");
					if(data!=null&&data.equals("disconnect")){
						liveDialog.dismiss();
						contrlViewshow(false);
					}else{
						Toast.makeText(mContext, mResources.getString(R.string.liveing_fail), Toast.LENGTH_LONG).show();
						liveing=false;
					}

				}
			}
		}
	};

	/**
	 * Drives message 4, which reposts this runnable every 10 s.
	 */
	Runnable updateRunnable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(4);
		}
	};

	/**
	 * Floating panel holding the disconnect, upload and live buttons; visible only while
	 * connected.
	 */
	private View controlView=null;

	/**
	 * Shared by the delete and disconnect dialogs; it stays non-null while either is open, which
	 * also keeps upload and live from opening over it.
	 */
	Dialog mDialog=null;
	/**
	 * Non-null while the live-prepare dialog is open; its dismiss listener nulls it.
	 */
	Dialog liveDialog=null;
	/**
	 * True from sending the live request until a failure other than "disconnect"; while true, back
	 * and a second request are refused.
	 */
	private boolean liveing=false;
	private TextView text_live_start=null;



	/**
	 * Records the row's id and name for the given tab, then builds the confirm dialog; if mDialog
	 * is already open, no new dialog appears.
	 */
	private void ShowDelete(final int mode,final int position){
		switch (mode) {
		case 0:
			deleteid=mHairtFileDatas.get(position).id;
			deletename=mHairtFileDatas.get(position).pv_name;
			break;
		case 1:
			deleteid=myPhotoDatas.get(position).getid();
			deletename=myPhotoDatas.get(position).getpic_name();
			break;
		case 2:
			deleteid=myVideoDatas.get(position).getid();
			deletename=myVideoDatas.get(position).getpic_name();
			break;
		default:
			break;
		}
		if(mDialog==null){
			mDialog=new Dialog(mContext,R.style.MyDialog);
			//得到加载view
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View mView = layoutInflater.inflate(R.layout.layout_dialog_disconnect,null);
			TextView text_yes=(TextView) mView.findViewById(R.id.text_yes);
			TextView text_no=(TextView) mView.findViewById(R.id.text_no);
			TextView text_title=(TextView)mView.findViewById(R.id.text_title);
			// The title is built from deletename when the dialog is created.
			text_title.setText(mResources.getString(R.string.delete_file)+deletename+"?");
			text_yes.setText(mResources.getString(R.string.hint_back_yes));
			text_no.setText(mResources.getString(R.string.hint_back_no));
			OnClickListener mClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.text_yes:
						// Names ending in ".jpg" or ".png" are sent as photo ("p"); everything else
						// is sent as video ("v").
						if(deletename.endsWith(".jpg")||deletename.endsWith(".png")){
							deleteflag="p";
						}else{
							deleteflag="v";
						}

						// mode and position go along with the id; the receiver's delete-success
						// branch needs showmode and position extras to remove the row.
						mNetWorkCmd.DeleteUserFile(mode, StaticData.wifimac,deleteflag, deleteid, position);
						mDialog.dismiss();
						break;
					case R.id.text_no:
						mDialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
			text_no.setOnClickListener(mClickListener);
			text_yes.setOnClickListener(mClickListener);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog=null;
				}
			});
			// Returning true swallows every key, Back included, so the dialog closes only through
			// its yes and no buttons.
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			// Width is 7/9 of the screen, e.g. 1080 px gives 840 px.
			mDialog.setContentView(mView,new LinearLayout.LayoutParams(
					StaticData.screenwidth*7/9, 
					StaticData.screenheight));
			mDialog.show();
			mDialog.getWindow().setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Removes the row the server confirmed deleted, ignoring positions past the end; the rows
	 * after it shift up by one.
	 */
	private void ChangeDeleteLast(int mode,int position){
		switch (mode) {
		case 0:
			if(mHairtFileDatas.size()>position){
				mHairtFileDatas.remove(position);
			}
			break;
		case 1:
			if(myPhotoDatas.size()>position){
				myPhotoDatas.remove(position);
			}
			// Pending entries of the rows after the deleted one move up with their rows; the
			// deleted row's own entry no longer matches its row's URL, so the loader skips it.
			synchronized(myPhotoUrlAndPositions){
				for(PhotoUrlAndPosition mUrlAndPosition:myPhotoUrlAndPositions){
					if(mUrlAndPosition.getposition()>position){
						mUrlAndPosition.setposition(mUrlAndPosition.getposition()-1);
					}
				}
			}
			myPhotoAdapter.notifyDataSetChanged();
			break;
		case 2:
			if(myVideoDatas.size()>position){
				myVideoDatas.remove(position);
			}
			myVideoAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**改变上面菜单的颜色*/
	private void ChangetextColor(){
		text_all_hairstyle.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor0));
		text_my_hairstyle.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor0));
		text_my_video.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor0));
		switch (showmode) {
		case 0:
			text_all_hairstyle.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor1));
			break;
		case 1:
			text_my_hairstyle.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor1));
			break;
		case 2:
			text_my_video.setTextColor(mContext.getResources().getColor(R.color.txt_topcolor1));
			break;
		default:
			break;
		}
	}
	/**发送心跳*/
	private void sendHeart(){
		// Sets msgwhat so heartRunnable sends the heartbeat message after 2000 ms; any pending
		// heartbeat is cancelled first so only one stays queued.
		msgwhat=sendheart;
		mHandler.removeCallbacks(heartRunnable);
		mHandler.postDelayed(heartRunnable, interval_time);
	}
	/**检测数据是否执行请求*/
	private void StartLoadData(boolean isload){
		// Issues the first request for the current tab: tab 0 asks for the type list, and tabs 1
		// and 2 ask for page 1 only when fewer than 12 rows are held, so going back to a full tab
		// keeps its rows.
		if(isload){
			if(debuge)Log.e(tag, "******StartLoadData***showmode="+showmode);
			switch (showmode) {
			case -1:
				if(isload)getdatamode=1;
				break;
			case 0:
				if(isload){
					getdatamode=1;
					mNetWorkCmd.getHairtype();
				}
				break;
			case 1:
				if(myPhotoDatas.size()<12){
					getdatamode=1;
					photoPage=1;
					if(isload){
						mNetWorkCmd.getMyselfPhoto(photoPage);
					}
				}
				break;
			case 2:
				if(myVideoDatas.size()<12){
					getdatamode=1;
					videoPage=1;
					if(isload){
						mNetWorkCmd.getMyselfVideo(videoPage);
					}

				}
				break;
			default:
				break;
			}
		}
	}

	public View getView(){
		// Root view passed to the constructor.
		return mView;
	}

	/**
	 * Must be called by the owner, because the receiver is registered on mContext in the
	 * constructor; message 4's updateRunnable is removed here too.
	 */
	public void onDestroy(){
		mContext.unregisterReceiver(mBroadcastReceiver);
		mHandler.removeCallbacks(updateRunnable);
		mHandler.removeCallbacks(heartRunnable);
		mHandler.removeCallbacks(refreshRunnable);
		mHandler.removeCallbacks(closeRunnable);
	}

	/**
	 * Offline wipes all lists and paging state; online but unbound resets the user lists; bound
	 * shows the tab area and, when isload is true, requests data. The hint text is then picked
	 * from getdatamode and the current tab's emptiness.
	 */
	private void ChageTextShow(boolean isload){
		String textString=mResources.getString(R.string.hint_not_network);
		if(debuge)Log.w(tag, "*******chageTextshow showmode="+showmode+"*******");
		if(!StaticData.WifiStateHint(mContext)){
			hairFileEnd=false;
			photoEnd=false;
			videoEnd=false;
			photoPage=1;
			videoPage=1;
			showhairfile=false;
			allhairfilepager=1;
			
			mHairtFileDatas.clear();
			mHairtypeDatas.clear();
			myPhotoDatas.clear();
			myVideoDatas.clear();
			myPhotoAdapter.notifyDataSetChanged();
			myVideoAdapter.notifyDataSetChanged();
			layout_dressing_info.setVisibility(View.GONE);
			layout_dressing_table_list.setVisibility(View.VISIBLE);
			showControlView();
			layout_load_more.setVisibility(View.GONE);
			getdatamode=0;
			showmode=-1;
		}else{
			if(isconnected){
				layout_dressing_info.setVisibility(View.VISIBLE);
				layout_dressing_table_list.setVisibility(View.GONE);
				showControlView();
				StartLoadData(isload);
			}else{
				myPhotoDatas.clear();
				myVideoDatas.clear();
				photoPage=1;
				videoPage=1;
				hairFileEnd=false;
				photoEnd=false;
				videoEnd=false;
				showmode=-1;
				layout_dressing_info.setVisibility(View.GONE);
				layout_dressing_table_list.setVisibility(View.VISIBLE);
				showControlView();
			}
			// getdatamode 1 shows the loading text and 0 the no-network text; with 2 the text
			// changes only when the tab below finds its list empty, e.g. tab 2 with no videos
			// shows the empty-video text.
			if(getdatamode==1){
				textString=mResources.getString(R.string.hint_request_data);
			}else if(getdatamode==0){
				textString=mResources.getString(R.string.hint_not_network);
			}
			// The hair file panel is visible only on tab 0.
			linear_all_hairstyle_file.setVisibility(View.GONE);
			switch (showmode) {
			case 0:
				linear_all_hairstyle_file.setVisibility(View.VISIBLE);
				if(!showhairfile){
					if(mHairtypeDatas.size()==0){
						if(getdatamode==2){
							textString=mResources.getString(R.string.hint_request_data3_null);
						}
						text_show.setVisibility(View.VISIBLE);
					}else{
						text_show.setVisibility(View.GONE);
					}
				}else{
					if(mHairtFileDatas.size()==0){
						if(getdatamode==2){
							textString=mResources.getString(R.string.hint_request_data3_null);
						}
						text_show.setVisibility(View.VISIBLE);
					}else{
						text_show.setVisibility(View.GONE);
					}
				}
				grid_my_video.setVisibility(View.GONE);
				grid_my_hairstyle.setVisibility(View.GONE);
				break;
			case 1:
				if(myPhotoDatas.size()==0){
					if(getdatamode==2){
						textString=mResources.getString(R.string.hint_request_data3_null);
					}
					text_show.setVisibility(View.VISIBLE);
					grid_my_hairstyle.setVisibility(View.GONE);
				}else{
					grid_my_hairstyle.setVisibility(View.VISIBLE);
					text_show.setVisibility(View.GONE);
				}
				grid_my_video.setVisibility(View.GONE);
				break;
			case 2:
				if(myVideoDatas.size()==0){
					if(getdatamode==2){
						textString=mResources.getString(R.string.hint_request_data4_null);
					}
					text_show.setVisibility(View.VISIBLE);
					grid_my_video.setVisibility(View.GONE);
				}else{
					grid_my_video.setVisibility(View.VISIBLE);
					text_show.setVisibility(View.GONE);
				}
				grid_my_hairstyle.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		text_show.setText(textString);
		ChangetextColor();
		// Hiding the load-more bar here re-arms the scroll listeners, which request a page only
		// while it is gone.
		layout_load_more.setVisibility(View.GONE);
	}
	
	/**
	 * Wires the floating panel's buttons: upload and live open only when no delete or disconnect
	 * dialog is open, and disconnect is refused while live is on.
	 */
	private void initControlView(){
		controlView=mView.findViewById(R.id.layout_connectedwindow);
		ImageView image_broke=(ImageView) mView.findViewById(R.id.image_broke);
		ImageView image_upload=(ImageView) mView.findViewById(R.id.image_upload);
		ImageView image_liveplay=(ImageView) mView.findViewById(R.id.image_liveplay);
		OnClickListener mClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.image_upload:
					//弹出上传选择对话框，上传后也需要隐藏起来
					if(mDialog==null){
						FileSelectDialog selectDialog=new FileSelectDialog(mContext);
						selectDialog.ShowSelect();
						// The panel is hidden while the upload chooser is up; contrlViewshow(true)
						// brings it back.
						controlView.setVisibility(View.GONE);
						if(debuge)Log.d("window", "***upload file gone*******");
					}
					break;
				case R.id.image_liveplay:
					if(mDialog==null){
						long currenttime=System.currentTimeMillis();
						// Repeat presses of the live button are refused for 3000 ms after a live
						// request; liveRequestTime is set only when a request is sent, so 0 means none has
						// been sent yet.
						if(liveRequestTime!=0&&((currenttime-liveRequestTime)<3000)){
							Toast.makeText(mContext, mContext.getResources().getString(R.string.time_to_more), Toast.LENGTH_LONG).show();
							return ;
						}
						if(live_status==0){
							showLive();
						}
					}
					break;
				case R.id.image_broke:
					//弹出断开连接窗口 
					if(live_status!=0){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.hint_please_close_live), Toast.LENGTH_SHORT).show();
					}else{
						ShowDialog();
					}

					break;
				default:
					break;
				}
			}
		};
		image_broke.setOnClickListener(mClickListener);
		image_liveplay.setOnClickListener(mClickListener);
		image_upload.setOnClickListener(mClickListener);
	}

	/**
	 * Panel visibility follows isconnected alone.
	 */
	private void showControlView(){
		if(!isconnected){
			//隐藏浮层
			if(controlView!=null){
				controlView.setVisibility(View.GONE);
			}
		}else{
			if(controlView!=null){
				controlView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A request to show is honoured only while connected; any other call hides the panel.
	 */
	public void contrlViewshow(boolean show){
		if(controlView!=null){
			if(show&&isconnected){
				controlView.setVisibility(View.VISIBLE);
			}else{
				controlView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the disconnect confirmation once; key and outside-touch handling match the delete
	 * dialog.
	 */
	private void ShowDialog(){
		if(mDialog==null){
			mDialog=new Dialog(mContext,R.style.MyDialog);
			//得到加载view
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View mView = layoutInflater.inflate(R.layout.layout_dialog_disconnect,null);
			TextView text_yes=(TextView) mView.findViewById(R.id.text_yes);
			TextView text_no=(TextView) mView.findViewById(R.id.text_no);
			OnClickListener mClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// Order matters: isclose is set first so socket data arriving meanwhile is
					// dropped, then the heartbeat stops, the unbind command is sent and local
					// state is reset. Message 6 unbinds 2000 ms later; if sending is not
					// confirmed, the dialog stays open.
					case R.id.text_yes:
						if(StaticData.mCommunication.getConfirmSend())
						{
							isclose=true;
							mHandler.removeCallbacks(heartRunnable);//关闭心跳包发送机制
							StaticData.mCommunication.sendData("cmd_remove_binding");//发送取消绑定命令
							isconnected=false;
							showmode=-1;
							ChageTextShow(false);
							// Restarts the refresh loop so the unconnected hint keeps refreshing.
							mHandler.sendEmptyMessage(0);
							mHandler.removeCallbacks(closeRunnable);
							mHandler.postDelayed(closeRunnable, 2000);
							mDialog.dismiss();
						}
						break;
					case R.id.text_no:
						mDialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
			text_no.setOnClickListener(mClickListener);
			text_yes.setOnClickListener(mClickListener);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog=null;
				}
			});
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			mDialog.setContentView(mView,new LinearLayout.LayoutParams(
					StaticData.screenwidth*7/9, 
					StaticData.screenheight));
			mDialog.show();
			mDialog.getWindow().setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Builds the full-screen live-prepare dialog once and hides the floating panel under it;
	 * dismissing it nulls liveDialog and shows the panel again.
	 */
	private void showLive(){
		if(liveDialog==null){
			liveing=false;
			liveDialog=new Dialog(mContext,R.style.MyDialog);
			//得到加载view
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View mView = layoutInflater.inflate(R.layout.layout_live_prepare,null);
			ImageView image_live_start=(ImageView) mView.findViewById(R.id.image_live_start);
			ImageView image_back=(ImageView) mView.findViewById(R.id.image_back);
			text_live_start=(TextView) mView.findViewById(R.id.text_live_start);
			OnClickListener mClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.image_live_start:
						//请求开始直播
						if(StaticData.mCommunication.getConfirmSend()){
						// liveing blocks a second request, and liveRequestTime is stamped for the
						// 3000 ms cooldown checked on the panel's live button.
						if(!liveing){
							StaticData.mCommunication.sendData("cmd_I_want_to_live");
							liveing=true;
							liveRequestTime=System.currentTimeMillis();
							text_live_start.setText(mResources.getString(R.string.live_prepare));
						}else{
							Toast.makeText(mContext, mResources.getString(R.string.liveing), Toast.LENGTH_LONG).show();
						}
						}
						break;
					case R.id.image_back:
						//退回上一界面
						if(!liveing){
							liveDialog.dismiss();
							contrlViewshow(true);
						}else{
							Toast.makeText(mContext, mResources.getString(R.string.liveing), Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}
			};
			image_back.setOnClickListener(mClickListener);
			image_live_start.setOnClickListener(mClickListener);
			liveDialog.setContentView(mView,new LinearLayout.LayoutParams(
					StaticData.screenwidth, 
					StaticData.screenheight));
			liveDialog.setCanceledOnTouchOutside(false);
			liveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					liveDialog=null;
					contrlViewshow(true);
				}
			});
			liveDialog.show();
			liveDialog.getWindow().setGravity(Gravity.CENTER);
			if(controlView!=null){
				controlView.setVisibility(View.GONE);
			}
		}
	}
	

}
