/*
 * Runs the app's main screen: a five-page ViewPager whose pages pair index-for-index with five
 * bottom tab items in a GridView, so a tab tap and a swipe land on the same position and
 * onPageSelected repaints the tab focus. It also registers the device alias StaticData.wifimac
 * with JPush, posting message 0 to mHandler to call the registration again after a failure, and it
 * listens for broadcasts that open the camera or video recorder. Capture results return in
 * onActivityResult, which queues the file in FileUpload.mFileUnits and starts
 * StaticData.mFileUpload. Several results are left in static fields of this class and of
 * StaticData for other classes to read.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sydenor.adapter.MainGridAdapter;
import com.sydenor.camera.CursorParse;
import com.sydenor.camera.LoaderImagesOrVideo;
import com.sydenor.classdata.FileInfoData;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.photos.ImageLoaderSync;
import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.MainBottomItem;
import com.sydenor.staticdata.ShareData;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
@TargetApi(11)
public class MainActivity extends Activity {

	// When true, the Log calls in this class are written.
	private static boolean debuge = true;
	
	private ViewPager mViewPager = null;
	private GridView mGridView = null;
	private List<View> mViews = new ArrayList<View>();
	private List<MainBottomItem> mainBottomItems = new ArrayList<MainBottomItem>();
	private MainGridAdapter mainGridAdapter = null;
	private Resources mResources = null;
	private MainLayout_me meLayout;
	private MainLayout_friends friendsLayout;
	private MainLayout_main mirrorLayout;
	private MainLayout_channel channelLayout;
	private MainLayout_shopping shoppingLayout;
	
	private View meView;
	private View friendsView;
	private View mirrorView;
	private View channelView;
	private View shoppingView;
	
	  // Extra keys and the action of the in-app push message broadcast handled by
	  // mBroadcastReceiver; only KEY_MESSAGE and KEY_EXTRAS are read here.
	  public static final String KEY_TITLE = "title";
	  public static final String KEY_MESSAGE = "message";
	  public static final String KEY_EXTRAS = "extras";
	  public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	  // Set true in onResume and false in onPause, so it is true only between those two calls.
	  public static boolean isForeground = false;
	  // Index of the page last selected in mViewPager, written in onPageSelected; 0 is the
	  // shopping page and 4 the me page.
	  public static int pageposition = 0;
	  
	  public static ImageLoaderSync mImageLoaderSync = null;
	  public static List<FileUnit> uploadFileUnits = new ArrayList<FileUnit>();
	  // Set true in onCreate and after each camera or video result; nothing in this class sets it
	  // back to false.
	  public static boolean isRefresh = false;
	  
	  private String tag = "MainActivity";
	  
	// Result of the alias registration: code 0 stores wifimac as the push id, so the connectivity
	// check in mBroadcastReceiver no longer posts message 0. Code 6002 and every other code post
	// message 0, which registers again at once; only the default branch logs the code.
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				if(debuge)Log.i(tag, logs);
				
				new ShareData(MainActivity.this).setPushId(StaticData.wifimac);
				break;
			case 6002:
				mHandler.sendEmptyMessage(0);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				if(debuge)Log.e(tag, logs);
				mHandler.sendEmptyMessage(0);
				break;
			}
		}
	};
	
	// Created on the thread that builds the activity, so messages run there; message 0 registers
	// StaticData.wifimac as the alias with no tags and reports to mAliasCallback.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						StaticData.wifimac, null, mAliasCallback);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		
		// Static instances that other classes reach through this class and StaticData; each
		// onCreate replaces them.
		mImageLoaderSync = new ImageLoaderSync(this);
		StaticData.mFileUpload = new FileUpload(this);
		
		// Announces that login has finished; receivers must match this exact action string.
		Intent mIntent = new Intent();
		mIntent.setAction("action_finish_login");
		this.sendBroadcast(mIntent);
		// 初始化视图
		initView();

		isRefresh = true;
		
		// Registered here and unregistered in onDestroy; the receiver handles capture requests,
		// connectivity changes and push messages.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("main_3_action_open_camera");
		mFilter.addAction("main_3_action_open_video");
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mBroadcastReceiver, mFilter);
		
		init();
		
		Resources mResources = getResources();
		int width = mResources.getDisplayMetrics().widthPixels;
		int height = mResources.getDisplayMetrics().heightPixels;
		
		// Thumbnail cell size: the height is 10.7/12 of the screen split into four rows less 20
		// px, the width a third of the screen. For a 720 x 1280 screen, mm = 1141, height = 1141/4
		// - 20 = 265 and width = 240.
		int mm = (int) (height*10.7/12);
		CursorParse.height = (mm/4)-20;
		CursorParse.width = width/3;
		
		// Starts loader id 0; a later initLoader with the same id reuses the existing loader
		// instead of creating a new one.
		getLoaderManager().initLoader(0, null,
				new LoaderImagesOrVideo(this, true));
		
		// Logs the screen size that initView stored in StaticData.
		if (debuge)  Log.d(tag, "*****mainactivity****width="+StaticData.screenwidth + "***height="+StaticData.screenheight);
	}
	
	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	// Builds the tab items and pages in matching order, wires both grid listeners to the pager,
	// creates one layout controller per page view and selects page 2, the mirror page.
	// StaticData.screenwidth and screenheight are filled here and later size the exit dialog.
	private void initView() {
		// 初始化控件
		mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
		mGridView = (GridView) this.findViewById(R.id.grid_item);

		mResources = this.getResources();
		
		StaticData.screenwidth = mResources.getDisplayMetrics().widthPixels;
		StaticData.screenheight = mResources.getDisplayMetrics().heightPixels;
		
		/**初始化五个项目**/
		//个人设置
		MainBottomItem meItem = new MainBottomItem();
		meItem.setFoucusDrawable(mResources.getDrawable(R.drawable.icon_mine_b));
		meItem.setisfoucus(false);
		meItem.setname(mResources.getString(R.string.main_item1));
		meItem.setNotFoucsDrawable(mResources.getDrawable(R.drawable.icon_mine_a));
		meItem.setFoucusColor(mResources.getColor(R.color.color_foucus));
		meItem.setNotFoucusColor(mResources.getColor(R.color.color_foucus_not));
		//好友
		MainBottomItem friendsItem = new MainBottomItem();
		friendsItem.setFoucusDrawable(mResources.getDrawable(R.drawable.icon_friends_b));
		friendsItem.setisfoucus(false);
		friendsItem.setname(mResources.getString(R.string.main_item2));
		friendsItem.setNotFoucsDrawable(mResources.getDrawable(R.drawable.icon_friends_a));
		friendsItem.setFoucusColor(mResources.getColor(R.color.color_foucus));
		friendsItem.setNotFoucusColor(mResources.getColor(R.color.color_foucus_not));
		//镜子
		MainBottomItem mirrorItem = new MainBottomItem();
		mirrorItem.setFoucusDrawable(mResources.getDrawable(R.drawable.icon_mirrow_b));
		mirrorItem.setisfoucus(false);
		mirrorItem.setname(mResources.getString(R.string.main_item3));
		mirrorItem.setNotFoucsDrawable(mResources.getDrawable(R.drawable.icon_mirrow_a));
		mirrorItem.setFoucusColor(mResources.getColor(R.color.color_foucus));
		mirrorItem.setNotFoucusColor(mResources.getColor(R.color.color_foucus_not));
		//频道
		MainBottomItem channelItem = new MainBottomItem();
		channelItem.setFoucusDrawable(mResources.getDrawable(R.drawable.icon_chanel_b));
		channelItem.setisfoucus(false);
		channelItem.setname(mResources.getString(R.string.main_item5));
		channelItem.setNotFoucsDrawable(mResources.getDrawable(R.drawable.icon_chanel_a));
		channelItem.setFoucusColor(mResources.getColor(R.color.color_foucus));
		channelItem.setNotFoucusColor(mResources.getColor(R.color.color_foucus_not));
		//商城
		MainBottomItem shoppingItem = new MainBottomItem();
		shoppingItem.setFoucusDrawable(mResources.getDrawable(R.drawable.icon_shop_b));
		shoppingItem.setisfoucus(false);
		shoppingItem.setname(mResources.getString(R.string.item_shopping));
		shoppingItem.setNotFoucsDrawable(mResources.getDrawable(R.drawable.icon_shop_a));
		shoppingItem.setFoucusColor(mResources.getColor(R.color.color_foucus));
		shoppingItem.setNotFoucusColor(mResources.getColor(R.color.color_foucus_not));

		// Added in reverse of their construction order, so grid position 0 is shopping, 2 is
		// mirror and 4 is me; mViews must keep the same order because a grid position is used
		// directly as a page index.
		mainBottomItems.add(shoppingItem);
		mainBottomItems.add(channelItem);
		mainBottomItems.add(mirrorItem);
		mainBottomItems.add(friendsItem);
		mainBottomItems.add(meItem);

		mainGridAdapter = new MainGridAdapter(mainBottomItems, this);
		// 设置adapter
		mGridView.setAdapter(mainGridAdapter);

		// 初始化ViewPage的五个界面
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated without a parent; pagerAdapter attaches and detaches them from the pager
		// container.
		meView = inflater.inflate(R.layout.layout_main_1, null);
		friendsView = inflater.inflate(R.layout.layout_main_2, null);
		mirrorView = inflater.inflate(R.layout.layout_main_3, null);
		channelView = inflater.inflate(R.layout.layout_main_4, null);
		shoppingView = inflater.inflate(R.layout.layout_main_5, null);
		
		// Same reversed order as mainBottomItems: page 0 is shoppingView and page 4 is
		// meView.
		mViews.add(shoppingView);
		mViews.add(channelView);
		mViews.add(mirrorView);
		mViews.add(friendsView);
		mViews.add(meView);

		mViewPager.setAdapter(pagerAdapter);

		mGridView.setOnItemClickListener(mClickListener);
		mGridView.setOnItemSelectedListener(mItemSelectedListener);

		// Each controller receives the activity and its page view; onDestroy tears all five down.
		meLayout = new MainLayout_me(this,meView);
		friendsLayout = new MainLayout_friends(this,friendsView);
		mirrorLayout = new MainLayout_main(this,mirrorView);
		channelLayout = new MainLayout_channel(this,channelView);
		shoppingLayout = new MainLayout_shopping(this,shoppingView);
		
		// Registered before setCurrentItem(2) below, so the initial selection of the mirror page
		// can reach onPageSelected and set pageposition.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Static, so other classes can read which page is showing.
				pageposition = position;
				
				// Clears focus on every tab, then sets it on the selected one; this needs one tab
				// item per page so position is a valid index.
				for(int i=0;i<mainBottomItems.size();i++){
					mainBottomItems.get(i).setisfoucus(false);
				}
				mainBottomItems.get(position).setisfoucus(true);

				mainGridAdapter.notifyDataSetChanged();
				
				// Entering the mirror page sends main_3_action_update with mode 0 only while
				// MainLayout_main.isconnected is false, first emptying StaticData.closeip; any
				// other page sends mode 1 unconditionally.
				if(position == 2){
					if(!MainLayout_main.isconnected){
						StaticData.closeip = "";
						mIntent = new Intent();
						mIntent.setAction("main_3_action_update");
						mIntent.putExtra("mode", 0);
						sendBroadcast(mIntent);
					}
				}else{
					mIntent = new Intent();
					mIntent.setAction("main_3_action_update");
					mIntent.putExtra("mode", 1);
					sendBroadcast(mIntent);
				}
				// Page 3 is friendsView, so it is told to refresh only while it is
				// shown.
				if(position == 3){
					friendsLayout.UpdataFriendsList(true);
				}else{
					friendsLayout.UpdataFriendsList(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 设置默认的视图
		mViewPager.setCurrentItem(2);
	}

	 // Both grid listeners map the tab position straight to the page index; selection covers focus
	 // moves such as key navigation, click covers taps.
	 AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	 AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mViewPager.setCurrentItem(position);
		}
	};

	// Serves the five prebuilt views, using each view itself as the page key: isViewFromObject
	// compares by identity, and destroyItem only detaches the view so instantiateItem can add the
	// same instance again.
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() { // 获得size
			return mViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { // 销毁Item

			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 实例化Item

			container.addView(mViews.get(position));

			return mViews.get(position);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared communication object before the layouts are torn down. mirrorLayout is
		// destroyed first.
		StaticData.mCommunication.close();

		// Each layout gets onDestroy; the receiver is unregistered last, matching registerReceiver
		// in onCreate.
		mirrorLayout.onDestroy();
		
		meLayout.onDestroy();
		
		friendsLayout.onDestroy();
		
		channelLayout.onDestroy();
		
		shoppingLayout.onDestroy();
		
		unregisterReceiver(mBroadcastReceiver);
	}
	
	// Shared by the receiver and onPageSelected; each use replaces it with a new Intent before
	// sending or starting it.
	private Intent mIntent = null;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The camera and video branches return at once while their capture is pending, so a
			// repeated request starts only one capture; onActivityResult clears both flags.
			String action = intent.getAction();
	
			if(action.equals("main_3_action_open_camera")){
				if(isopencamera) return;
				mIntent = new Intent();
				mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				
				// Names the new media-store row with the current time down to seconds, fields
				// separated by underscores.
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
			            "yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, filename);
			    // The output URI is created before launch and kept in photoUri. When the camera
			    // returns no data URI, onActivityResult reads the path from this URI.
			    photoUri = MainActivity.this.getContentResolver().insert(
			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				
				// Request code 0 marks a photo result for onActivityResult.
				startActivityForResult(mIntent, 0);
				isopencamera = true;
			}
			
			if(action.equals("main_3_action_open_video")){
				if(isopenvideo) return;
				mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				
				// Quality 1 asks the recorder for high quality; request code 1 marks a video
				// result.
				mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				
				startActivityForResult(mIntent, 1);
				isopenvideo = true;
			}
			//接受推送消息
			if (MESSAGE_RECEIVED_ACTION.equals(action)) {
				// The message and, when not empty, the extras are joined, each ending in a
				// newline, and shown as a toast.
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}

			// While the stored push id is empty, every connectivity change posts message 0 to
			// register the alias again; once mAliasCallback stores the id this stops.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				if(new ShareData(MainActivity.this).getPushId().equals(""))
				{
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	};
    
    // A null message shows nothing.
    private void setCostomMsg(String msg) {
		if (null != msg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Read again on every resume, so later alias registrations use the MAC stored by
		// LoginData.
		StaticData.wifimac = new LoginData(this).getMac();
		
		// Paired with JPushInterface.onPause in onPause, bracketing the time isForeground is true.
		JPushInterface.onResume(this);
		isForeground = true;
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		JPushInterface.onPause(this);
		isForeground = false;
	}
    
    
    // photoUri is set when the camera is launched and read in onActivityResult; the two flags
    // block a second launch until a result arrives.
    private Uri photoUri = null;
    private boolean isopencamera = false;
    private boolean isopenvideo = false;
    
    // Returns the DATA column of the first row the URI resolves to, or null when the cursor has no
    // rows.
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
           res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both flags are cleared for every result, including a cancelled one, so the next request
		// can launch again.
		isopencamera = false;
		isopenvideo = false;
		
		if(debuge) Log.d("camera", "************onActivityResult************");
		if(resultCode == RESULT_OK){
			// Sent only on RESULT_OK, before the captured file is checked.
			Intent mIntent = new Intent();
			mIntent.setAction("action_change_menu_andcurrent");
			this.sendBroadcast(mIntent);
			
			if(requestCode == 0)	//图片
			{
				try {
					
					if(data == null || data.getData() == null)
					{
						// Without a data URI, the URI inserted before launch is used.
						StaticData.defualt_photo_path = getRealPathFromURI(photoUri);
					}else
					{
						StaticData.defualt_photo_path = getRealPathFromURI(data.getData());
					}

					isRefresh = true;
					if(debuge) Log.d("camera", "********photo uri="+StaticData.defualt_photo_path);
					// Upload runs only when the file exists; the queue is cleared first, so it
					// holds just this one file.
					File mFile = new File(StaticData.defualt_photo_path);
					if(mFile.exists()){
						FileUpload.mFileUnits.clear();
						FileUnit mFileUnit = new FileUnit();
						mFileUnit.isvideo = false;
						mFileUnit.size = FileInfoData.getFilesize(StaticData.defualt_photo_path);
						mFileUnit.path = StaticData.defualt_photo_path;
						FileUpload.mFileUnits.add(mFileUnit);
						
						StaticData.mFileUpload.StartUpload();
					}else{
						Toast.makeText(this, getResources().getString(R.string.camera_address_null), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.camera_address_null), Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode == 1)	//视频
			{
				// Unlike the photo branch, there is no fallback URI; a missing result intent ends
				// here.
				if (data == null)
					return;
				try {
					isRefresh = true;
					if(debuge)  Log.v("camera", "****video path******="
							+ getRealPathFromURI(data.getData()));
					StaticData.defualt_video_path = getRealPathFromURI(data.getData());
					
					// The size comes from FileInputStream.available on the opened file; when it
					// exceeds StaticData.maxsize a toast is shown and nothing is uploaded.
					FileInputStream fis = new FileInputStream(new File(StaticData.defualt_video_path));
					long size = fis.available();
					fis.close();
					
					if(size > StaticData.maxsize)
					{
						Toast.makeText(this, getResources().getString(R.string.file_too_big), Toast.LENGTH_SHORT).show();
					}else
					{
						// Only paths ending in .mp4 are queued; any other extension shows the
						// error toast.
						if(StaticData.defualt_video_path.endsWith(".mp4") || StaticData.defualt_video_path.endsWith(".mp4"))
						{
							FileUpload.mFileUnits.clear();
							FileUnit mFileUnit = new FileUnit();
							mFileUnit.isvideo = true;
							mFileUnit.size = FileInfoData.getFilesize(StaticData.defualt_video_path);
							mFileUnit.path = StaticData.defualt_video_path;
							FileUpload.mFileUnits.add(mFileUnit);
							
							StaticData.mFileUpload.StartUpload();
						}else
						{
							Toast.makeText(this, mResources.getString(R.string.error_upload), Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					// Failures here are only printed, with no toast, unlike the photo branch.
					e.printStackTrace();
				}
			}
		}
	}
    
    // Type codes for getOutputMediaFile; any other value makes it return null.
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
	// Picks the photo or video directory, creating it when missing, then names a file IMG_ or VID_
	// plus a yyyyMMdd_HHmmss stamp with .jpg or .mp4, and also stores that path in
	// StaticData.defualt_photo_path or defualt_video_path. It only builds the File object; no file
	// is created on disk.
	private static File getOutputMediaFile(int type) {
        File mediaStorageDir = null;
		try {
	        // To be safe, you should check that the SDCard is mounted
	        // using Environment.getExternalStorageState() before doing this.
			if(type == MEDIA_TYPE_IMAGE)
			{
				mediaStorageDir = new File(getSdCardPath());
				if (! mediaStorageDir.exists()){
					mediaStorageDir.mkdirs();
				}
			}else if(type == MEDIA_TYPE_VIDEO)
			{
				mediaStorageDir = new File(StaticData.getVideoDirPath());
				if (! mediaStorageDir.exists()){
					mediaStorageDir.mkdirs();
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile=null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");
            
            StaticData.defualt_photo_path = mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg";
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
            StaticData.defualt_video_path = mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4";
        } else {
            return null;
        }
        

        return mediaFile;
    }
    
    // Returns /storage/sdcard1 only when it exists and its File.length is greater than that of
    // /storage/sdcard0; otherwise it returns the photo directory from StaticData.
    public static String getSdCardPath()
    {
    	File f = new File("/storage/sdcard1");
    	if(f.exists())
    	{
    		long sd1size = f.length();
    		File f1 = new File("/storage/sdcard0");
    		long sd0size = f1.length();
    		
    		if(debuge) Log.d("file", "sd1size="+sd1size+",sd0size="+sd0size);
    		
    		if(sd1size > sd0size)
    		{
    			return "/storage/sdcard1";
    		}else
    		{
    			return StaticData.getPhotoDirPath();
    		}
    	}
    	
    	return StaticData.getPhotoDirPath();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	
    	if(debuge) Log.d(tag, "***keycode="+keyCode);
    	
        switch(keyCode) {  
        // The web view in the shopping layout goes back first; the exit dialog
        // opens only when it cannot go back and no mirror connection is active.
        case KeyEvent.KEYCODE_BACK:  
            if (shoppingLayout.getWebView().canGoBack()) {
				shoppingLayout.goback();
			} else {
				if(MainLayout_main.isconnected)
				{
					Toast.makeText(this, mResources.getString(R.string.hint_connected_please_off), Toast.LENGTH_SHORT).show();
				}else
				{
					ShowBack();
				}
			}
            break; 
      
        case KeyEvent.KEYCODE_HOME:
        	break;
        }  
       // Back is always consumed; Home returns false so the system handles it, and every other key
       // also returns true.
       return keyCode == KeyEvent.KEYCODE_HOME ? false : true;   
    }
    
    private void ShowBack()
    {
    	ShowDialog();
    }
    
    Dialog mDialog = null;
    // Builds and shows a dialog only when none is open; the dismiss listener clears mDialog so the
    // next back press builds a fresh one.
    private void ShowDialog() {
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.MyDialog);
			
			View mView = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_disconnect, null);
			TextView text_yes = (TextView) mView.findViewById(R.id.text_yes);
			TextView text_no = (TextView) mView.findViewById(R.id.text_no);
			TextView text_title = (TextView) mView.findViewById(R.id.text_title);

			text_yes.setText(mResources.getString(R.string.hint_back_yes));
			text_no.setText(mResources.getString(R.string.hint_back_no));
			text_title.setText(mResources.getString(R.string.hint_back_activity));
			
			View.OnClickListener mClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// Yes ends the process with System.exit(0); No only closes the dialog.
					case R.id.text_yes:
						System.exit(0);
						mDialog.dismiss();
						break;
					case R.id.text_no:
						mDialog.dismiss();
						break;
					}
				}
			};
			text_no.setOnClickListener(mClickListener);
			text_yes.setOnClickListener(mClickListener);
			// Outside taps are ignored and the key listener below swallows every key, back
			// included, so only the two buttons close the dialog.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});

			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			// Width is seven ninths of the screen width saved in initView, e.g. 720 px gives 560
			// px; height is the full screen height.
			mDialog.setContentView(mView, new LinearLayout.LayoutParams(
					StaticData.screenwidth * 7 / 9,
					StaticData.screenheight));
			mDialog.show();
			mDialog.getWindow().setGravity(Gravity.CENTER);
		}
	}
}
