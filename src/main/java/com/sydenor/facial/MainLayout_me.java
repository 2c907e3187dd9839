/*
 * Drives a profile page inside a view it is given. It binds that view's widgets and shows the
 * stored nickname and mobile number. It opens a QR-code dialog, a nickname dialog and a scanner
 * activity, and lists a paged timeline. Timeline requests go through NetWorkCmd together with
 * mTimeAxles, the same list the adapter shows, and outcomes arrive as broadcasts. The receiver
 * updates paging state and refreshes the adapter through mHandler. isupdate and loadstatus, shared
 * by the scroll listener, the receiver and ChangeLayoutShow, decide which status text and footer
 * appear. The constructor registers the receiver, so onDestroy must be called to unregister it.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.adapter.TimelineAdapter;
import com.sydenor.communication.NetWorkCmd;
import com.sydenor.mview.RoundImageView;
import com.sydenor.qrcode.CreateQrcode;
import com.sydenor.staticdata.LoginData;
import com.sydenor.staticdata.NetWorkStatus;
import com.sydenor.staticdata.ShareData;
import com.sydenor.staticdata.StaticData;
import com.sydenor.timeaxle.BigPhotoShow;
import com.sydenor.timeaxle.TimeAxle;
import com.zf.myzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainLayout_me 
{
	/**
	 * Filled only by ChangeMoblieIdentification, from Build.SERIAL.
	 */
	private String serial_number = ""; 				//硬件的唯一标识 
	private Context mContext = null;
	private View mView = null;
	/**
	 * When true, onScroll logs the visible item count each time the list bottom is reached.
	 */
	private boolean debuge = true;
	private String tag = "MainLayout1";
	private ShareData mShareData = null;
	private LoginData mLoginData = null;
	private String wifimac = "";
	private ListView list_line = null;
	private TimelineAdapter mTimelineAdapter = null;
	private ImageView image_Qrcode = null;
	private CreateQrcode mCreateQrcode = null;
	private Bitmap mBitmap = null;
	private LinearLayout linear_scan_one_scan = null;
	/**
	 * Backs both the adapter and every getTimeAxle request; clearing it empties the list on screen
	 * at the next adapter refresh.
	 */
	private List<TimeAxle> mTimeAxles = new ArrayList<TimeAxle>();
	/**
	 * Page number sent as a string; reset to 1 on a connectivity change or a reload of an empty
	 * list.
	 */
	private int timeaxlepager = 1;
	/**
	 * True when the last page returned fewer than 12 entries; the next scroll request then reuses
	 * the same page number instead of advancing it.
	 */
	private boolean timeenable = false;
	private TextView text_nickname ;					//昵称
	private TextView text_moblienumber;					//手机号码
	private NetWorkCmd mNetWorkCmd = null;
	/**
	 * Entry count reported by the last action_get_time_axle broadcast with position 1.
	 */
	private int lastlenght = 0;
	/**
	 * True while a timeline request is pending; it stops the scroll listener from sending another
	 * request.
	 */
	private boolean isupdate = false;
	private LinearLayout layout_load_more = null;
	private TextView text_show = null;
	/**
	 * 0 shows the no-network text, 1 the requesting text, 2 the no-timeline text; read by
	 * ChangeLayoutShow.
	 */
	private int loadstatus = 0;
	private Resources mResources = null;
	/**
	 * Start index sent with each request; holds lastlenght after a short page, otherwise 0.
	 */
	private int startindexo = 0;
	private RoundImageView image_headportrait = null;			//用户头像
	/**
	 * While true, timeline item clicks are ignored.
	 */
	public static boolean istomore = false;
	private ImageView image_setting;							//设置图标
	private ImageView image_sweep;								//扫一扫图标
	private ImageView image_to_qrcode;							//二维码
	
	private ImageView image_set;
	private ImageView image_screw;
	private TextView text_setting;
	
	public MainLayout_me(Context context, View view)
	{
		super();		
		mLoginData = new LoginData(context);
		
		mContext = context;
		mView = view;
		mResources = mContext.getResources();
		mShareData = new ShareData(context);
		
		// Copies stored values into static fields before any view is bound.
		StaticData.mobileidentification = mShareData.getMobileIdentification();
		StaticData.moblienumber = mShareData.getMobileNumber();
		
		mNetWorkCmd = new NetWorkCmd(mContext);
		initview();
		
		mCreateQrcode = new CreateQrcode();
	}
	
	/**
	 * ChangeTextShow needs text_nickname and text_moblienumber, so they are bound before it is
	 * called.
	 */
	private void initview()
	{
		list_line = (ListView) mView.findViewById(R.id.list_timeline);
		text_nickname = (TextView) mView.findViewById(R.id.text_nickname);		
		text_moblienumber = (TextView) mView.findViewById(R.id.text_mobilenumber);
		image_Qrcode = (ImageView) mView.findViewById(R.id.image_Qrcode);
		image_Qrcode.setOnClickListener(mClickListener);
		linear_scan_one_scan = (LinearLayout) mView.findViewById(R.id.linear_scan_one_scan);
		linear_scan_one_scan.setOnClickListener(mClickListener);
		mTimelineAdapter = new TimelineAdapter(mContext, mTimeAxles);
		list_line.setAdapter(mTimelineAdapter);
		list_line.setOnScrollListener(listOnScrollListener);
		list_line.setOnItemClickListener(mOnItemClickListener);
		
		ChangeTextShow();
		
		// The receiver handles connectivity changes plus the app's timeline and nickname actions;
		// it stays registered until onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);	
		mFilter.addAction("action_get_time_axle");
		mFilter.addAction("action_get_time_axle_little_file");
		mFilter.addAction("action_not_time_axle");
		mFilter.addAction("action_gettime_axle");
		mFilter.addAction("action_change_nickname");
		mFilter.addAction("action_change_nickname_fail");
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
		layout_load_more = (LinearLayout) mView.findViewById(R.id.layout_load_more);
		text_show = (TextView) mView.findViewById(R.id.text_show);
		
		image_headportrait = (RoundImageView) mView.findViewById(R.id.image_headportrait);
		image_headportrait.setOnClickListener(mClickListener);
		
		image_setting = (ImageView) mView.findViewById(R.id.image_setting);		
		image_sweep = (ImageView) mView.findViewById(R.id.image_sweep);
		image_setting.setOnClickListener(mClickListener);
		image_sweep.setOnClickListener(mClickListener);
		image_to_qrcode = (ImageView) mView.findViewById(R.id.image_to_qrcode);
		image_to_qrcode.setOnClickListener(mClickListener);
		
		image_set = (ImageView) mView.findViewById(R.id.image_set);
		image_screw = (ImageView) mView.findViewById(R.id.image_screw);
		image_set.setOnClickListener(mClickListener);
		image_screw.setOnClickListener(mClickListener);
		text_setting = (TextView) mView.findViewById(R.id.text_setting);
		text_setting.setOnClickListener(mClickListener);
		
	}
	
	/**
	 * Shared by the three scan cases, each of which overwrites it before use.
	 */
	private Intent mIntent = null;
	/**
	 * The three settings widgets only show a toast. The three scan widgets open CaptureActivity
	 * with mode 1, but only when WifiStateHint returns true.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.image_headportrait:
				EditMyslefInfor();
				break;
			case R.id.image_Qrcode:
				ShowBigQrcode();
				break;
			case R.id.image_to_qrcode:
				ShowBigQrcode();
				break;
			case R.id.image_set:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.surprise), Toast.LENGTH_LONG).show();
				break;
			case R.id.text_setting:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.surprise), Toast.LENGTH_LONG).show();
				break;
			case R.id.image_setting:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.surprise), Toast.LENGTH_LONG).show();
				break;
			case R.id.linear_scan_one_scan:
				if (StaticData.WifiStateHint(mContext))
				{
					mIntent = new Intent(mContext, CaptureActivity.class);
					mIntent.putExtra("mode", 1);
					mContext.startActivity(mIntent);
				}
				break;
			case R.id.image_screw:
				if (StaticData.WifiStateHint(mContext))
				{
					mIntent = new Intent(mContext, CaptureActivity.class);
					mIntent.putExtra("mode", 1);
					mContext.startActivity(mIntent);
				}
				break;
			case R.id.image_sweep:
				if (StaticData.WifiStateHint(mContext))
				{
					mIntent = new Intent(mContext, CaptureActivity.class);
					mIntent.putExtra("mode", 1);
					mContext.startActivity(mIntent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a dialog only when none exists; the dismiss listener clears mDialog so the next tap
	 * builds a fresh one. It shows mBitmap as it is when opened, which stays null until the
	 * receiver's connectivity branch has run.
	 */
	private void ShowBigQrcode()
	{
		if(mDialog == null)
		{
			mDialog = new Dialog(mContext, R.style.MyDialog);
			qrcodeView = LayoutInflater.from(mContext).inflate(R.layout.layout_qrcode, null);
			image_qrcod = (ImageView) qrcodeView.findViewById(R.id.image_Qrcode);
			image_qrcod.setImageBitmap(mBitmap);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					mDialog = null;
				}
			});
			
			// The dialog is a square of 3/4 of the shorter screen side, e.g. 1080x1920 gives
			// 810x810.
			if(StaticData.screenwidth>StaticData.screenheight)
			{
				mDialog.setContentView(qrcodeView, new LinearLayout.LayoutParams(StaticData.screenheight*3/4,StaticData.screenheight*3/4));
			}
			else {
				mDialog.setContentView(qrcodeView, new LinearLayout.LayoutParams(StaticData.screenwidth*3/4,StaticData.screenwidth*3/4));
			}
			
			mDialog.show();	
			mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);  	
		}
	}
	
	Dialog mEditDialog = null;
	private View editNickNameView = null;	
	private EditText edit_name;
	private Button bnt_cancle;
	private Button bnt_confirm;
	/**
	 * A new dialog is built only when none is open. The nickname label is not changed here; it is
	 * refreshed when action_change_nickname arrives and the name is read back from ShareData.
	 */
	private void EditMyslefInfor()
	{
		if (mEditDialog == null || !mEditDialog.isShowing())
		{
			mEditDialog = new Dialog(mContext, R.style.MyDialog);
			editNickNameView = LayoutInflater.from(mContext).inflate(R.layout.layout_edit_nickname, null);
			edit_name = (EditText) editNickNameView.findViewById(R.id.edit_nickname);
			bnt_cancle = (Button) editNickNameView.findViewById(R.id.bnt_cancle);
			bnt_confirm = (Button) editNickNameView.findViewById(R.id.bnt_confirm);
			View.OnClickListener mClickListener = new View.OnClickListener() 
			{				
				@Override
				public void onClick(View view) 
				{
					switch (view.getId()) 
					{
					case R.id.bnt_cancle:
						mEditDialog.dismiss();
						break;
					case R.id.bnt_confirm:
						String nickName = edit_name.getText().toString();
						// An empty name is rejected with a toast and the dialog stays open; a name
						// of 11 or more characters is also rejected and the field cleared.
						if (nickName == null || nickName.equals(""))
						{
							Toast.makeText(mContext, mResources.getString(R.string.hint_nickname_error), Toast.LENGTH_SHORT).show();
						}
						else if(nickName.length() > 10)
						{
							Toast.makeText(mContext, mResources.getString(R.string.hint_nickname_to_length), Toast.LENGTH_SHORT).show();
							edit_name.setText("");
						}
						else 
						{							
							// An exception from setNickName is only printed, and the dialog is
							// still closed.
							try 
							{
								mNetWorkCmd.setNickName(nickName);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							mEditDialog.dismiss();
						}						
						break;
					default:
						break;
					}
				}
			};
			
			bnt_cancle.setOnClickListener(mClickListener);
			bnt_confirm.setOnClickListener(mClickListener);
			// Only the two buttons close the dialog by touch.
			mEditDialog.setCanceledOnTouchOutside(false);
			mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					mEditDialog = null;
				}
			});	
			
			// Sized 3/4 of screen width by 2/7 of height; integer division gives 810x548 on a
			// 1080x1920 screen.
			mEditDialog.addContentView(editNickNameView, new LinearLayout.LayoutParams(StaticData.screenwidth*3/4, StaticData.screenheight*2/7));
			mEditDialog.show();
			mEditDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);  			
		}
	}
	
	
	Dialog mDialog = null;
	private View qrcodeView = null;
	private ImageView image_qrcod = null;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			// Opens BigPhotoShow only for an entry that has at least one drawable, passing its id
			// and the current StaticData.wifimac.
			if (StaticData.WifiStateHint(mContext) && !istomore)
			{
				if (mTimeAxles.get(position).getDrawables().size()>0)
				{
					Intent mIntent = new Intent(mContext, BigPhotoShow.class);
					mIntent.putExtra("id", mTimeAxles.get(position).getid());
					mIntent.putExtra("mac", StaticData.wifimac);
					mContext.startActivity(mIntent);
				}
			}
		}
	};
	
	/**
	 * onScroll records whether the last row is visible and how many rows fit on screen. When
	 * scrolling stops there, with at most 12 rows visible and no request pending, the next batch
	 * is requested. For example, a full page of 12 moves the request to page 2 from index 0. A
	 * page of 7 keeps the same page number with start index 7.
	 */
	AbsListView.OnScrollListener listOnScrollListener = new AbsListView.OnScrollListener()
	{
		boolean isLastRow = false;
		int visibleItemnumber = 0;// 判断是否滑到底部
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemnumber <= 12) 
			{
				if (!isupdate)
				{
					if (!timeenable)
					{
						timeaxlepager++;					
					}
					
					mNetWorkCmd.getTimeAxle(
							startindexo, 
							1, 
							timeaxlepager+"",
							StaticData.wifimac,					
							mTimeAxles);
					loadstatus = 1;
					isupdate = true;
					ChangeLayoutShow();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// 当滑到底部时自动加载						
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) 
			{
				if (debuge)
				{
					Log.e("visibleItemCount", "***visibleItemCount="+visibleItemCount);
				}
				isLastRow = true;	
				visibleItemnumber = visibleItemCount;
			} 						
			else
			{
				isLastRow = false;
			}
		}
	};
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			// Rebuilds the QR bitmap. With WifiStateHint true it encodes "mac:" plus the wifi MAC,
			// otherwise the no-network hint text. An open dialog is updated. The timeline then
			// restarts from page 1, and the nickname is fetched again.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				if (StaticData.WifiStateHint(mContext))
				{
					mBitmap = mCreateQrcode.createQRCodeBitmap("mac:"+StaticData.wifimac);
				}
				else 
				{
					mBitmap = mCreateQrcode.createQRCodeBitmap(mContext.getResources().getString(R.string.hint_not_network));
				}
				if (mDialog != null)
				{
					if (mDialog.isShowing())
					{
						image_qrcod.setImageBitmap(mBitmap);
					}
				}
				
				// The list is cleared before the request so the new first page does not follow the
				// old entries.
				mTimeAxles.clear();
				
				timeaxlepager = 1;
				loadstatus = 1;
				startindexo = 0;
				mNetWorkCmd.getTimeAxle(
						startindexo, 
						1, 
						timeaxlepager+"",
						StaticData.wifimac,					
						mTimeAxles);
				
				isupdate = true;
				ChangeLayoutShow();
				mNetWorkCmd.getNickName();
			}	
			else if (action.equals("action_get_time_axle"))
			{
				// Only position 1 is handled; any other position returns at once and skips the
				// shared update at the end of onReceive.
				int pageposition = intent.getIntExtra("position", 0);
				switch (pageposition) 
				{
				case 1:
					lastlenght = intent.getIntExtra("lenght", 0);
					//判断是否有更多时间轴
					if (lastlenght < 12)
					{
						timeenable = true;
						startindexo = lastlenght;
					}
					else 
					{
						timeenable = false;
						startindexo = 0;
					}
					
					// The adapter is refreshed through mHandler with message 0.
					mHandler.sendEmptyMessage(0);
					isupdate = false;
					loadstatus = 2;
					ChangeLayoutShow();
					break;

				default:
					return;
				}
			}
			else if (action.equals("action_get_time_axle_little_file"))
			{
				// Only refreshes the adapter, leaving paging and status unchanged.
				int pageposition = intent.getIntExtra("position", 0);
				switch (pageposition) 
				{				
				case 1:
					mHandler.sendEmptyMessage(0);
					break;

				default:
					return;
				}
			}
			else if (action.equals("action_not_time_axle"))
			{
				// Ends loading with status 2, so an empty list shows the no-timeline text.
				mHandler.sendEmptyMessage(0);
				isupdate = false;
				loadstatus = 2;
				ChangeLayoutShow();
			}
			else if (action.equals("action_gettime_axle"))
			{
				// Reloads only when the list is empty, so a filled timeline is kept.
				if (mTimeAxles.size() == 0)
				{
					timeaxlepager = 1;
					startindexo = 0;
					mTimeAxles.clear();
					mNetWorkCmd.getTimeAxle(
							startindexo, 
							1, 
							timeaxlepager+"",
							StaticData.wifimac,					
							mTimeAxles);	
					loadstatus = 1;
					isupdate = true;
					ChangeLayoutShow();
				}				
			}
			else if (action.equals("action_change_nickname"))
			{
				text_nickname.setText(mShareData.getNickname());
			}
			else if (action.equals("action_change_nickname_fail"))
			{
				Toast.makeText(mContext, mResources.getString(R.string.hint_nickname_set_fail), Toast.LENGTH_SHORT).show();
			}
			
			// Runs after every action that does not return early. It rebuilds the static mobile
			// number as stored number, wifi MAC, a comma and the push id; number N, MAC M and push
			// id P give "NM,P".
			StaticData.moblienumber = mShareData.getMobileNumber() + StaticData.wifimac
					+","+
					(new ShareData(mContext)).getPushId();
			ChangeTextShow();
		}       	
	};
	/**
	 * Only message 0 is handled; it tells the adapter that mTimeAxles changed.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 0:
				mTimelineAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * With WifiStateHint false, status 0 and no pending request are forced first, whatever the
	 * caller set.
	 */
	private void ChangeLayoutShow()
	{
		if (!StaticData.WifiStateHint(mContext))
		{
			isupdate = false;
			loadstatus = 0;
		}	
				
		switch (loadstatus) 
		{
		case 0:
			text_show.setText(mResources.getString(R.string.hint_not_network));
			break;
		case 1:
			text_show.setText(mResources.getString(R.string.hint_request_data));
			break;
		case 2:
			text_show.setText(mResources.getString(R.string.hint_not_timeaxle));
			break;
		default:
			break;
		}
		
		// The load-more footer shows only while a request is pending.
		if (isupdate)
		{
			layout_load_more.setVisibility(View.VISIBLE);
		}
		else 
		{
			layout_load_more.setVisibility(View.GONE);
		}
		
		// An empty list hides the list and the footer and shows the status text, even while a
		// request is pending.
		if (mTimeAxles.size() == 0)
		{
			list_line.setVisibility(View.GONE);
			text_show.setVisibility(View.VISIBLE);
			layout_load_more.setVisibility(View.GONE);
		}
		else 
		{
			list_line.setVisibility(View.VISIBLE);
			text_show.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The nickname comes from ShareData and the mobile number from LoginData.
	 */
	private void ChangeTextShow()
	{
		text_nickname.setText(mShareData.getNickname());
		text_moblienumber.setText(mLoginData.getMobileNumber());
	}
	
	/**
	 * Acts only when no identification is stored. It builds one from the wifi MAC followed by
	 * Build.SERIAL and saves it. With no MAC it returns and changes nothing.
	 */
	private void ChangeMoblieIdentification()
	{
		if (StaticData.mobileidentification == null || StaticData.mobileidentification.equals(""))
		{
			wifimac = NetWorkStatus.getWifiMac(mContext);
			if (wifimac == null || wifimac.equals(""))
			{
				return;
			}
			serial_number = Build.SERIAL;
			StaticData.mobileidentification = wifimac + serial_number;
			mShareData.setMobileIdentification(StaticData.mobileidentification);
		}
	}
	
	/**
	 * Unregisters the receiver registered in initview; a second call on the same instance throws
	 * IllegalArgumentException.
	 */
	public void onDestroy()
	{
		mContext.unregisterReceiver(mBroadcastReceiver);
	}
}
