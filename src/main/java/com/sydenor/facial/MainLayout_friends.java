/*
 * Drives a friends list and a full-screen popup showing one friend's timeline, both updated from
 * broadcasts. The receiver registered in initView turns friend-list JSON into FriendsData entries
 * for the list adapter. Connectivity-change and refresh intents clear the list and request friends
 * again through NetWorkCmd. A timeline request opens a PopupWindow that pages through TimeAxle
 * items as the user scrolls, and later broadcasts post to mHandler to redraw it. The same Handler
 * runs a five-second friend polling loop started by UpdataFriendsList(true); onDestroy unregisters
 * the receiver, stops polling and closes the popup.
 */
package com.sydenor.facial;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenor.adapter.FriendsAdapter;
import com.sydenor.adapter.TimelineAdapter;
import com.sydenor.classdata.FriendsData;
import com.sydenor.communication.NetWorkCmd;
import com.sydenor.staticdata.StaticData;
import com.sydenor.timeaxle.BigPhotoShow;
import com.sydenor.timeaxle.TimeAxle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class MainLayout_friends {

	// Custom action that the receiver listens for and that Handler message 1 broadcasts; receiving
	// it clears the list and asks NetWorkCmd for friends.
	public static final String action_get_friend_data = "action_get_friend_data";
	private RelativeLayout layout_firends_timaxle;

	private Context mContext = null;
	private View mView = null;

	private ListView list_friends;

	private FriendsAdapter mFriendsAdapter = null;
	private List<FriendsData> mFriendsDatas = new ArrayList<FriendsData>();

	private NetWorkCmd mNetWorkCmd = null;

	// Written by the receiver and by getFriendsData, then read by ChangeLayout, which first forces
	// it to 0 whenever WifiStateHint reports no connection.
	public int mode = 0;// 模式 ,0 ,没有网络,1 请求数据，2 没有好友，请添加好友

	private TextView textshow = null;

	private Intent mIntent = null;

	private LinearLayout layout_load_more = null;

	private boolean debuge = true;

	private String tag = "MainLayout2";

	private Resources mResources = null;

	// initView runs first, so mView must already contain layout_load_more, list_friends and
	// text_show.
	public MainLayout_friends(Context mContext, View mView) {
		this.mContext = mContext;
		this.mView = mView;
		initView();
		mNetWorkCmd = new NetWorkCmd(mContext);
		mResources = mContext.getResources();
	}

	@SuppressLint("InflateParams")
	private void ShowFriendTimeAxle(String name) {
		timeaxleloading = 1;
		if (friendTimeAxle == null || !friendTimeAxle.isShowing()) {
			timeaxleView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_friend_time_axle, null);
			layout_firends_timaxle = (RelativeLayout) timeaxleView
					.findViewById(R.id.layout_firends_timaxle);
			friendTimeAxle = new PopupWindow(timeaxleView,
					StaticData.screenwidth, StaticData.screenheight);
			mTimelineAdapter = new TimelineAdapter(mContext, mTimeAxles);
			text_title = (TextView) timeaxleView.findViewById(R.id.text_title);
			text_title.setText(name);
			ImageView bnt_back = (ImageView) timeaxleView
					.findViewById(R.id.bnt_back);
			timeaxleListView = (ListView) timeaxleView
					.findViewById(R.id.list_friends_timeaxle);
			timeaxleListView.setAdapter(mTimelineAdapter);
			text_loading = (TextView) timeaxleView
					.findViewById(R.id.text_loading);
			timeaxleListView.setOnScrollListener(OnScrollListener_timeaxle);
			timeaxleListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Opens BigPhotoShow only when connected and the tapped item has at
							// least one drawable, passing that item's id and the current friend's
							// mac.
							if (StaticData.WifiStateHint(mContext)) {
								if (mTimeAxles.get(position).getDrawables()
										.size() > 0) {
									// 显示大图
									Intent mIntent = new Intent(mContext,
											BigPhotoShow.class);
									mIntent.putExtra("id", mTimeAxles
											.get(position).getid());
									mIntent.putExtra("mac", friendmac);
									mContext.startActivity(mIntent);
								}
							}
						}
					});

			bnt_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					friendTimeAxle.dismiss();
				}
			});

			friendTimeAxle.showAtLocation(layout_load_more, Gravity.CENTER, 0,
					0);
			mNetWorkCmd.getTimeAxle(0, 2, timeaxlepage + "", friendmac,
					mTimeAxles);
			ChangLoading(false);
		}
	}

	// The hint is hidden as soon as any timeline item exists. Its text follows timeaxleloading: 1
	// means a request is pending and 2 means a response came back; any other value leaves the text
	// unchanged.
	private void ChangLoading(boolean judge) {
		if (mTimeAxles.size() > 0) {
			text_loading.setVisibility(View.GONE);
		} else {
			text_loading.setVisibility(View.VISIBLE);
		}
		switch (timeaxleloading) {
		case 1:
			text_loading.setText(mResources
					.getString(R.string.hint_request_data));
			break;
		case 2:
			text_loading.setText(mResources.getString(R.string.hint_not_data));
		}
	}

	// An empty list shows textshow in place of the list, and the message is chosen from mode. The
	// final GONE on layout_load_more is the state getFriendsData checks, so every layout update
	// allows the next friend request.
	private void ChangeLayout() {
		if (!StaticData.WifiStateHint(mContext)) {
			mode = 0;
		}
		if (mFriendsDatas.size() == 0) {
			list_friends.setVisibility(View.GONE);
			textshow.setVisibility(View.VISIBLE);
			layout_load_more.setVisibility(View.GONE);
		} else {
			list_friends.setVisibility(View.VISIBLE);
			textshow.setVisibility(View.GONE);
		}

		switch (mode) {
		case 0:
			textshow.setText(mContext.getResources().getString(
					R.string.hint_not_network));
			break;
		case 1:
			textshow.setText(mContext.getResources().getString(
					R.string.hint_request_data));
			break;
		case 2:
			textshow.setText(mContext.getResources().getString(
					R.string.please_add_friends));
			break;
		}
		layout_load_more.setVisibility(View.GONE);
	}

	// Each action is tested with its own if, so one intent can run only the branches whose string
	// matches.
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_add_friends")) {
				String status = intent.getStringExtra("status");
				String info = intent.getStringExtra("info");
				// On success, friends are requested again so the list picks up the new entry.
				if (status.equals("true")) {
					mNetWorkCmd.getFriends();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.hint_add_friends_sucessful),
							Toast.LENGTH_SHORT).show();
				} else {
					// 添加好友操作失败
					Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.hint_add_friends_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

			if (action.equals("action_change_friends")) {
				// mode is set to 2 before parsing, so a failed status or an empty array leaves the
				// "please add friends" text.
				mode = 2;
				mFriendsDatas.clear();
				String data = intent.getStringExtra("data");
				try {
					JSONObject mJsonObject = new JSONObject(data);
					String status = mJsonObject.getString("status");
					String info = mJsonObject.getString("info");
					if (status.equals("true")) {
						JSONArray mArray = new JSONArray(info);
						int number = 0;
						// Icons cycle through a1 to a5 by position because the counter resets once
						// it passes 4. For example, the sixth friend (i = 5) gets a1 and the
						// seventh gets a2.
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mJsonObject2 = (JSONObject) mArray
									.opt(i);
							String mac = mJsonObject2.getString("mac");
							String jp_cid = mJsonObject2.getString("jp_cid");
							String live_status = mJsonObject2
									.getString("online");
							String name = mJsonObject2.getString("name");
							FriendsData mFriendsData = new FriendsData();
							mFriendsData.setmac(mac);
							mFriendsData.setname(name);
							mFriendsData.setjp_cid(jp_cid);
							mFriendsData.setlive_status(live_status);
							if (number > 4) {
								number = 0;
							}
							switch (number) {
							case 0:
								mFriendsData
										.setIcon(mContext
												.getResources()
												.getDrawable(
														com.sydenor.facial.R.drawable.a1));
								break;
							case 1:
								mFriendsData
										.setIcon(mContext
												.getResources()
												.getDrawable(
														com.sydenor.facial.R.drawable.a2));
								break;
							case 2:
								mFriendsData
										.setIcon(mContext
												.getResources()
												.getDrawable(
														com.sydenor.facial.R.drawable.a3));
								break;
							case 3:
								mFriendsData
										.setIcon(mContext
												.getResources()
												.getDrawable(
														com.sydenor.facial.R.drawable.a4));
								break;
							case 4:
								mFriendsData
										.setIcon(mContext
												.getResources()
												.getDrawable(
														com.sydenor.facial.R.drawable.a5));
								break;
							}
							mFriendsDatas.add(mFriendsData);
							number++;
						}
					}
					// The adapter and layout refresh in both the success path and the
					// JSONException path, so entries parsed before a bad element stay visible.
					mFriendsAdapter.notifyDataSetChanged();
					ChangeLayout();
				} catch (JSONException e) {
					e.printStackTrace();
					mFriendsAdapter.notifyDataSetChanged();
					ChangeLayout();
				}
			}
			// getFriendsData sends a request only when layout_load_more is GONE.
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				mode = 1;
				mFriendsDatas.clear();
				mFriendsAdapter.notifyDataSetChanged();
				getFriendsData();
				ChangeLayout();
			}

			if (action.equals(action_get_friend_data)) {
				mode = 1;
				mFriendsDatas.clear();
				mFriendsAdapter.notifyDataSetChanged();
				mNetWorkCmd.getFriends();
				ChangeLayout();
			}

			// Ignored without a connection. Otherwise paging restarts at page 1 with further
			// paging allowed, and old items are cleared before the popup opens. A name of "0" is
			// shown as the tourists string.
			if (action.equals("action_friends_time_axle")) {
				if (!StaticData.WifiStateHint(mContext)) {
					return;
				}
				friendmac = intent.getStringExtra("mac");
				timeaxlepage = 1;
				enabletimeaxle = false;
				mTimeAxles.clear();
				String name = intent.getStringExtra("name");
				if (name.equals("0")) {
					name = mResources.getString(R.string.tourists);
				}
				ShowFriendTimeAxle(name);
			}

			// Responses for other positions are dropped. A batch shorter than 12 sets
			// enabletimeaxle, which stops further paging: lenght 7 marks the last page, while 12
			// keeps paging on.
			if (action.equals("action_get_time_axle")) {
				timeaxleloading = 2;
				int position = intent.getIntExtra("position", 0);
				if (position != 2) {
					return;
				}
				int lenght = intent.getIntExtra("lenght", 0);
				if (lenght < 12) {
					enabletimeaxle = true;
				} else {
					enabletimeaxle = false;
				}

				mHandler.sendEmptyMessage(0);
			}

			// Treated as a finished load: the popup redraws with whatever items it now holds.
			if (action.equals("action_get_time_axle_little_file")) {
				timeaxleloading = 2;
				if (debuge) {
					Log.e(tag, "*****action_get_time_axle_little_file****");
				}
				mHandler.sendEmptyMessage(0);
			}

			if (action.equals("action_not_time_axle")) {
				timeaxleloading = 2;
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	// The receiver is registered on mContext here, so onDestroy must be called to unregister it.
	private void initView() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_add_friends");
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mFilter.addAction("action_change_friends");
		mFilter.addAction("action_friends_time_axle");
		mFilter.addAction("action_get_time_axle");
		mFilter.addAction("action_get_time_axle_little_file");
		mFilter.addAction("action_not_time_axle");
		mFilter.addAction(action_get_friend_data);
		mContext.registerReceiver(mBroadcastReceiver, mFilter);
		layout_load_more = (LinearLayout) mView
				.findViewById(R.id.layout_load_more);
		list_friends = (ListView) mView.findViewById(R.id.list_friends);
		textshow = (TextView) mView.findViewById(R.id.text_show);
		mFriendsAdapter = new FriendsAdapter(mContext, mFriendsDatas);
		list_friends.setAdapter(mFriendsAdapter);
	}

	// true sends message 2, which fetches friends and schedules updateRunnable every 5000 ms.
	// false removes the pending runnable, which ends the loop.
	public void UpdataFriendsList(boolean isupdata) {
		if (isupdata) {
			mHandler.sendEmptyMessage(2);
		} else {
			mHandler.removeCallbacks(updateRunnable);
		}
	}

	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		mHandler.removeCallbacks(updateRunnable);
		if (friendTimeAxle != null) {
			friendTimeAxle.dismiss();
		}
	}

	// mac of the friend whose timeline is shown; it is sent with every page request and to
	// BigPhotoShow.
	private String friendmac = "";

	PopupWindow friendTimeAxle = null;
	private int timeaxlepage = 1;
	// true means the last response was shorter than 12 items, so no more pages are requested.
	private boolean enabletimeaxle = false;
	private TimelineAdapter mTimelineAdapter = null;
	private List<TimeAxle> mTimeAxles = new ArrayList<TimeAxle>();
	private View timeaxleView = null;
	private TextView text_loading = null;
	private int timeaxleloading = 0;
	private ListView timeaxleListView = null;
	private TextView text_title = null;

	// onScroll records whether the last row is visible and how many rows are visible. When
	// scrolling stops on the last row with at most 12 rows visible, the next page is requested.
	AbsListView.OnScrollListener OnScrollListener_timeaxle = new AbsListView.OnScrollListener() {
		boolean isLastRow = false;
		int visibleItemnumber = 0;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == SCROLL_STATE_IDLE
					&& visibleItemnumber <= 12) {
				timeaxleloading = 1;
				if (!enabletimeaxle) {
					// Page 1 is advanced only if it already holds 12 or more items. For example, a
					// first page of 8 items triggers no further request.
					if (timeaxlepage != 1 || mTimeAxles.size() >= 12) {
						timeaxlepage++;
						mNetWorkCmd.getTimeAxle(0, 2, timeaxlepage + "",
								friendmac, mTimeAxles);
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
				visibleItemnumber = visibleItemCount;
			} else {
				isLastRow = false;
			}
		}
	};

	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(2);
		}
	};

	// Message 0 redraws the open popup, 1 broadcasts a friend refresh when connected, and 2 runs
	// one polling step.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (StaticData.WifiStateHint(mContext)) {
					mIntent = new Intent();
					mIntent.setAction(action_get_friend_data);
					mContext.sendBroadcast(mIntent);
				}
				break;
			case 0:
				// 时间轴数据有更新时刷新弹窗
				if (friendTimeAxle != null && friendTimeAxle.isShowing()) {
					mTimelineAdapter.notifyDataSetChanged();
					ChangLoading(true);
				}
				break;
			case 2:
				getFriendsData();
				// Removing the runnable before posting it again keeps a single pending runnable,
				// so repeated message 2 calls do not stack extra loops.
				mHandler.removeCallbacks(updateRunnable);
				mHandler.postDelayed(updateRunnable, 5000);
				break;

			}
		}
	};

	// A request goes out only while layout_load_more is GONE; mode 1 makes the next ChangeLayout
	// show the "requesting" text.
	private void getFriendsData() {
		if (layout_load_more.getVisibility() == View.GONE) {
			mode = 1;
			mNetWorkCmd.getFriends();
		}
	}
}
