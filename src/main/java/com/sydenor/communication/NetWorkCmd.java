/*
 * Sends the app's HTTP GET requests to its backend and reports each result to the rest of the app
 * as a broadcast that stays inside the app's package. Every public method makes no request unless
 * StaticData.WifiStateHint(mContext) is true. Many of them put StaticData.wifimac into the URL
 * path. Most hand the URL to HttpRequestCmd.getHttpData, whose callback turns a 200 reply or the
 * JSON status field into an Intent with a fixed action, carrying the raw body or chosen fields as
 * extras. The time axis flow is chained: getTimeAxle appends new TimeAxle entries to the caller's
 * list and stores it in mTimeAxles, then messages mHandler. The handler starts a thread that calls
 * the blocking getTimeAxlePhoto for each entry that has no drawables yet.
 */
package com.sydenor.communication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydenor.httpinterface.HttpCallback;
import com.sydenor.httpinterface.HttpProxy;
import com.sydenor.httpinterface.HttpRequestCmd;
import com.sydenor.photos.GetPhoto;
import com.sydenor.staticdata.ShareData;
import com.sydenor.staticdata.StaticData;
import com.sydenor.timeaxle.TimeAxle;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one Context for broadcasts and preferences. mHandler is built during construction with
 * Handler's no-argument constructor, so an instance must be created on a thread that has a Looper.
 */
@SuppressLint("HandlerLeak")
public class NetWorkCmd {
	private Context mContext=null;
	/**
	 * Shared by the HttpCallbacks: each one assigns a fresh Intent here and sends it straight
	 * away, so the field holds the last Intent a callback sent.
	 */
	private Intent mIntent=null;
	/**
	 * Gates every Log call in this class.
	 */
	private boolean debuge=true;
	private String tag="NetWorkCmd";
	private ShareData mShareData=null;
	/**
	 * Comma-joined create_time values of the list passed to getTimeAxle, rebuilt at the start of
	 * each onSucess and used to filter out entries already in the list.
	 */
	private String timeString="";
	String id="";
	/**
	 * The last list into which getTimeAxle added at least one entry; mHandler's worker thread
	 * reads it, and it stays null until such an add happens.
	 */
	List<TimeAxle>mTimeAxles=null;
	String mac=null;
	int pageposition=0;
	public NetWorkCmd(Context mContext){
		this.mContext=mContext;
		// mShareData is where the nickname callbacks store the name.
		mShareData=new ShareData(mContext);
	}
	/**
	 * setPackage limits delivery to receivers in this app's own package, so every result action
	 * below stays inside the app.
	 */
	private void sendAppBroadcast(Intent intent){
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	public void registration(){
		if(StaticData.WifiStateHint(mContext)){
			String httpUrl="http://203.0.113.10/api.php/Cinit/mRecord/"+StaticData.wifimac+"/f";
			HttpRequestCmd.getHttpData(httpUrl, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					if(status==200){
						
						// Stores the registered flag through a fresh ShareData rather than
						// mShareData before telling listeners; a non-200 reply or a failure leaves
						// the flag untouched and sends nothing.
						new ShareData(mContext).setRegistration(true);
						//注册成功的广播
						mIntent=new Intent();
						mIntent.setAction("action_registration_sucessfull");
						sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	public void getMyselfVideo(int pagenumber){
		if(StaticData.WifiStateHint(mContext)){
			// Uses the same gPVList endpoint as getMyselfPhoto, differing only in the v segment
			// where that method uses p; pagenumber is appended as given.
			String httpUrl="http://203.0.113.10/api.php/Resource/gPVList/v/"+StaticData.wifimac+"/f/"+pagenumber;
			HttpRequestCmd.getHttpData(httpUrl, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					if(status==200){
										
						mIntent=new Intent();
						mIntent.setAction("main_3_action_get_my_video_data");
						mIntent.putExtra("data", data);
						sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	public void addFriend(String friendmac){
		if(StaticData.WifiStateHint(mContext)){
			String httpUrl="http://203.0.113.10/api.php/Friend/addFriend/"+StaticData.wifimac+"/"+friendmac;
			HttpRequestCmd.getHttpData(httpUrl, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					if(status==200){
						try {
							
							
							// Only the server's status string is forwarded; if the body is not
							// JSON or lacks status, the exception is printed and no broadcast is
							// sent, so listeners hear nothing for that request.
							JSONObject json=new JSONObject(data);
							String statuss=json.getString("status");
							mIntent=new Intent();
							mIntent.setAction("action_add_friends");
							mIntent.putExtra("status", statuss);
							sendAppBroadcast(mIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	public void getFriends(){
		if(StaticData.WifiStateHint(mContext)){
			// Always asks for page 1 of the friend list.
			String httpUrl="http://203.0.113.10/api.php/Friend/gFList/"+StaticData.wifimac+"/"+1;
			if(debuge) Log.d(tag,"~~~~~~~~~~~~~~getFriend**httpUrl="+httpUrl);
			HttpRequestCmd.getHttpData(httpUrl, new HttpCallback() {
				
				@Override
				public void onSucess(int statecode, String data) {
					if(statecode==200){
						if(debuge) Log.d(tag,"~~~~~~~~~~~~~~getFriend**strResult="+data);
						mIntent=new Intent();
						mIntent.setAction("action_change_friends");
						mIntent.putExtra("data", data);
						sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	public void getMyselfPhoto(int pagenumber){
		if(StaticData.WifiStateHint(mContext)){
			String httpUrl="http://203.0.113.10/api.php/Resource/gPVList/p/"+StaticData.wifimac+"/f/"+pagenumber;
			HttpRequestCmd.getHttpData(httpUrl, new HttpCallback() {
				
				@Override
				public void onSucess(int statecode, String data) {
					if(debuge) Log.d(tag,"**getMyselfPhoto**statecode="+statecode);
					if(statecode==200){
							mIntent=new Intent();
							mIntent.setAction("main_3_action_get_my_hairstyle_data");
							mIntent.putExtra("data", data);
							sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
	 	}
	}
	/**
	 * 获取最新数据
	 *
	 * @param uri 请求地址
	 */
	public void getLatest(String uri){
		if(StaticData.WifiStateHint(mContext)){
			
			// The caller supplies the whole URL, so no wifimac is added here.
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int statecode, String data) {
					if(statecode==200){
									
							mIntent=new Intent();
							mIntent.setAction("main_3_action_latest_data");
							mIntent.putExtra("data", data);
							sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
	 	}
	}
	/**
	 * 更新设备状态数据
	 */
	public void updateDevicestatus(String flag){
		if(StaticData.WifiStateHint(mContext)){
			String uri="http://203.0.113.10/api.php/App/uData/"+StaticData.wifimac+"/"+flag;
			if(debuge) Log.i("status", "********updateDevicestatus****** uri="+uri);
			// Neither success nor failure produces a broadcast; the reply is only logged.
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int statecode, String data) {
					if(debuge) Log.i(tag, "********updateDevicestatus****** statecode="+statecode+"********data="+data);
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	/**
	 * 获取时间轴，新条目加入列表后开始加载其图片
	 */
	public void getTimeAxle(int startindexo,int pageposition,String pager,String mac,List<TimeAxle>mTimeAxles){
		
		if(StaticData.WifiStateHint(mContext)){
			String id="0";
			// id is fixed at 0 here, paging comes from pager and from startindexo on the client
			// side, and mac is the caller's argument rather than StaticData.wifimac.
			String uri="http://203.0.113.10/api.php/App/gTimer/"+mac+"/"+id+"/"+pager;
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					try{
						// Rebuilt before the status check from the list as it stands when the
						// reply arrives; entries with create_time 100 and 200 give ",100,200".
						timeString="";
						// A null list throws here and the outer catch takes it, so nothing is
						// broadcast.
						for (int i = 0; i < mTimeAxles.size(); i++) {
							
							timeString+=","+mTimeAxles.get(i).getcreate_time();
						}
					if (status == 200) {
						try {
							
							JSONObject mJsonObject = new JSONObject(data);
							if(mJsonObject.getString("status").equals("true")){

								String info = mJsonObject.getString("info");
								JSONArray mArray = new JSONArray(info);
								// Items before startindexo are skipped: with startindexo 2 and
								// five items in info, only items 2, 3 and 4 are considered.
								for (int i = startindexo; i < mArray.length(); i++) {

									JSONObject mJsonObject2 = (JSONObject) mArray.opt(i);
									String id = mJsonObject2.getString("id");

									String num = mJsonObject2.getString("num");
									String create_time = mJsonObject2.getString("create_time");

									TimeAxle mAxle = new TimeAxle();
									mAxle.setcreate_time(create_time);
									mAxle.setid(id);
									mAxle.setnum(num);
									mAxle.mac=mac;
									mAxle.pageposition=pageposition;
									//判断时间轴是否重复
									if(timeString.equals("")||(!timeString.contains(create_time))){
										mTimeAxles.add(mAxle);
										// The field is set only when something was added, which
										// the handler's null check relies on.
										NetWorkCmd.this.mTimeAxles=mTimeAxles;
									}
								}
								// Message 0 is sent even when nothing was added; the handler then
								// uses whatever list mTimeAxles last held, and its worker skips
								// entries that already have drawables.
								mHandler.sendEmptyMessage(0);
								//发送广播
								mIntent=new Intent();
								mIntent.setAction("action_get_time_axle");
								// lenght carries the full size of info, not the number added or
								// the count past startindexo; position echoes the caller's
								// pageposition.
								mIntent.putExtra("lenght", mArray.length());
								mIntent.putExtra("position", pageposition);
								sendAppBroadcast(mIntent);
							}else{
								// A status other than true sends action_not_time_axle, while a
								// non-200 reply sends nothing.
								mIntent=new Intent();
								mIntent.setAction("action_not_time_axle");
								sendAppBroadcast(mIntent);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	/**
	 * 开启新的线程来加载时间轴的图片
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 开启线程
				if (mTimeAxles != null) {

					// The photo requests block, so they run on a new thread, one after another in
					// list order; each getTimeAxlePhoto call adds drawables to the shared list and
					// sends a broadcast for each photo.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// size() is read again on each pass, so entries added while the loop
							// runs are also visited; each request uses the entry's own mac and
							// pageposition.
							for (int i = 0; i < mTimeAxles.size(); i++) {
								
								// only entries without photos yet: the earlier pages' entries have theirs
								if(mTimeAxles.get(i).getDrawables().size()==0)
								getTimeAxlePhoto(mTimeAxles.get(i).getid(),"0","1",mTimeAxles,mTimeAxles.get(i).mac,mTimeAxles.get(i).pageposition);
			
								
								
							}
						}
					})
					.start();
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * 获取时间轴的图片
	 */
	public void getTimeAxlePhoto(String id,String flag,String pager,List<TimeAxle>mTimeAxles,String mac,int pageposition){
		
		if(StaticData.WifiStateHint(mContext)){
			 String uri="http://203.0.113.10/api.php/App/gTimerInt/"+mac+"/"+id+"/0/"+flag+"/"+pager;
			// Only flag 0 does any work; any other flag returns without a request.
			if(flag.equals("0")){

				// Finds the last entry whose id matches; if none matches, position stays 0 and the
				// photos are added to the first entry.
				int position=0;
				for(int i=0;i<mTimeAxles.size();i++){
					if(id.equals(mTimeAxles.get(i).getid())){
						position=i;
					}
				}
				// Unlike the other methods, this request blocks and runs on the calling thread,
				// which is why mHandler's worker calls it; the client goes through HttpProxy.apply
				// before use.
				HttpGet httpGet=new HttpGet(uri);
				try {
					HttpClient client=HttpProxy.apply(new DefaultHttpClient());
					HttpResponse httpResponse=client.execute(httpGet);
					int statecode=httpResponse.getStatusLine().getStatusCode();
					if(debuge) Log.d(tag,"**getTimeAxlePhoto**statecode="+statecode);
					if(statecode==200){
						String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
						if(debuge) Log.d(tag,"**getTimeAxlePhoto**strResult="+strResult);
						JSONObject json=new JSONObject(strResult);
						String status=json.getString("status");
						if(status.equals("true")){
							String info=json.getString("info");
							JSONArray mJsonArray=new JSONArray(info);
							
									for(int i=0;i<mJsonArray.length();i++){
										JSONObject js=(JSONObject)mJsonArray.opt(i);
										js.getString("pic_name");
										String savename=js.getString("savename");
										String address=js.getString("address");
										String source=js.getString("source");
										GetPhoto mGetPhoto=new GetPhoto(mContext);
										String photouri="";
										// A source of 0 selects the media host and any other value
										// the upload host; both end in address/savename.
										if(source.equals("0")){
											photouri="http://media-bucket.example/"+address+"/"+savename;
										}else{
											photouri="http://203.0.113.20/Public/Uploads/"+address+"/"+savename;
										}
										if(debuge) Log.e(tag,"~~~~~photouri="+photouri+"~~~~");
										// Each photo is downloaded before the next item is read,
										// and a broadcast with the caller's pageposition follows
										// each added drawable, so listeners may refresh once per
										// photo.
										Drawable mDrawable=new BitmapDrawable(mGetPhoto.getHttpWallpaperBitmap(photouri, 0));
										mTimeAxles.get(position).addDrawable(mDrawable);
										//发送广播 (its own intent: this runs off the main thread, where the callbacks set mIntent)
										Intent mIntent=new Intent();
										mIntent.setAction("action_get_time_axle_little_file");
										mIntent.putExtra("position", pageposition);
										sendAppBroadcast(mIntent);
									}
								
						}
					}
				} catch (Exception e) {
					// Any network, JSON or download failure stops the remaining photos for this
					// entry and is only printed; no broadcast reports it.
					e.printStackTrace();
				}
			}
			
		}
			
	}
	
	/**
	 *  
	 * 获取频道列表
	 * 页码
	 * 
	 */
	public void getChannelList(String pagernumber){
		// Logged before the WiFi check, so it appears even when no request is made.
		if(debuge)Log.d("list","******************getChannelList**************************");
		if(StaticData.WifiStateHint(mContext)){
			String uri="http://203.0.113.20/api.php/Channel/getChannel"+"/"+pagernumber;
			if(debuge)Log.d("list", "**getChannelList start**uri="+uri);
			// This catch covers only exceptions thrown synchronously by getHttpData itself and
			// then sends action_channel_list with an empty data extra, while onFails sends
			// nothing.
			try {
				
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				@Override
				public void onSucess(int status, String data) {
					if(debuge)Log.d("list", "*****data="+data);
					if(status==200){	
						mIntent=new Intent();
						mIntent.setAction("action_channel_list");
						mIntent.putExtra("data", data);
						sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
			}catch (Exception e) {
				e.printStackTrace();
				mIntent=new Intent();
				mIntent.setAction("action_channel_list");
				mIntent.putExtra("data", "");
				sendAppBroadcast(mIntent);
			}
		}
	}
	/**
	 * 获取频道文件的具体资源的信息
	 */
	public void getChannelFile(String channelid,String y_id,String pagernumber){
		if(StaticData.WifiStateHint(mContext)){
			// Path segments are appended without encoding, unlike setNickName, which encodes its
			// value.
			String uri="http://203.0.113.20/api.php/Channel/getChannelSys"+"/"+channelid+"/"+y_id+"/"+pagernumber;
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					if(status==200){
						mIntent=new Intent();
						mIntent.setAction("action_channel_file");
						mIntent.putExtra("data", data);
						sendAppBroadcast(mIntent);
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
	/**
	 * 设置昵称
	 */
	public void setNickName(final String nickName){
		if(StaticData.WifiStateHint(mContext)){
			
			// Uri.encode escapes the nickname so that spaces, slashes or non-ASCII text stay
			// within one path segment.
			String uri="http://203.0.113.10/api.php/App/setName/"+StaticData.wifimac+"/"+Uri.encode(nickName);
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int status, String data) {
					// The HTTP status code is not checked; the JSON status decides. A non-true
					// status, an unparsable body and onFails all send action_change_nickname_fail,
					// and only a true status saves the nickname locally before
					// action_change_nickname.
					try {
						JSONObject mJsonObject=new JSONObject(data);
						if(mJsonObject.getString("status").equals("true")){
							mShareData.setNickname(nickName);
							mIntent=new Intent();
							mIntent.setAction("action_change_nickname");
							sendAppBroadcast(mIntent);
						}else{
							mIntent=new Intent();
							mIntent.setAction("action_change_nickname_fail");
							sendAppBroadcast(mIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mIntent=new Intent();
						mIntent.setAction("action_change_nickname_fail");
						sendAppBroadcast(mIntent);
					}
					
				}
				
				@Override
				public void onFails(String data) {
					mIntent=new Intent();
					mIntent.setAction("action_change_nickname_fail");
					sendAppBroadcast(mIntent);
				}
			});
		}
	}
	/**
	 * 获取昵称
	 */
	public void getNickName(){
		if(StaticData.WifiStateHint(mContext)){
			final String uri="http://203.0.113.10/api.php/App/getName/"+StaticData.wifimac;
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int stattus, String data) {
					// info is itself a JSON string holding an object with name; the stored
					// nickname is replaced only when status is true, and parse errors send
					// nothing.
					try {
						JSONObject mJsonObject=new JSONObject(data);
						if(debuge) Log.d(tag,"***data="+data);
						if(mJsonObject.getString("status").equals("true")){
							String info=mJsonObject.getString("info");
							JSONObject mJsonObject2=new JSONObject(info);
							String nickname=mJsonObject2.getString("name");
							if(nickname!=null){
								mShareData.setNickname(nickname);
							}
							mIntent=new Intent();
							mIntent.setAction("action_change_nickname");
							sendAppBroadcast(mIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFails(String data) {
					
				}
			});
		}
	}
public void DeleteUserFile(final int showmode,String mac,String flag,String id,final int position){
		if(StaticData.WifiStateHint(mContext)){
			String uri="http://203.0.113.20/api.php/Resource/uDelete/"+mac+"/"+flag+"/"+id;
			HttpRequestCmd.getHttpData(uri, new HttpCallback() {
				
				@Override
				public void onSucess(int statecode, String data) {
					try {
						JSONObject jo=new JSONObject(data);
						String status=jo.getString("status");
				
					mIntent=new Intent();
					mIntent.setAction("action_user_upload_file_delete_successful");
				// The same action is sent for success and failure; receivers tell them apart by
				// showmode and position of -1, and data carries the raw reply only when parsing
				// succeeded.
				if(status.equals("true")){
					mIntent.putExtra("showmode", showmode);
					mIntent.putExtra("position", position);
				}else{
					mIntent.putExtra("showmode", -1);
					mIntent.putExtra("position", -1);
				}
				mIntent.putExtra("data", data);
				sendAppBroadcast(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
						// A body that is not JSON or lacks status falls through to onFails, so the
						// -1 broadcast still goes out, without data.
						onFails(data);
					}
				}
				
				@Override
				public void onFails(String data) {
					mIntent=new Intent();
					mIntent.setAction("action_user_upload_file_delete_successful");
					mIntent.putExtra("showmode", -1);
					mIntent.putExtra("position", -1);
					sendAppBroadcast(mIntent);
				}
			});
		}
	}
	/**
	 * 获取发型频道
	 */
public void getHairtype(){
	if(StaticData.WifiStateHint(mContext)){
		// Sends no page or mac, so the hairtype channels come from one request; only a 200 reply
		// is broadcast.
		String uri="http://203.0.113.20/api.php/Channel/gHairtype";
		HttpRequestCmd.getHttpData(uri, new HttpCallback() {
			
			@Override
			public void onSucess(int statecode, String data) {
				if(statecode==200){
					mIntent=new Intent();
					mIntent.setAction("action_get_hairtype");
					mIntent.putExtra("data", data);
					sendAppBroadcast(mIntent);
				}
			}
			
			@Override
			public void onFails(String data) {
				
			}
		});
	}
}
/**
 * 获取发型频道的文件
 */
public void getHairtypeFile(String id,int pager){
	if(StaticData.WifiStateHint(mContext)){
		// id and pager go into the path as given; as in getChannelFile, a non-200 reply or onFails
		// sends nothing.
		String uri="http://203.0.113.20/api.php/Channel/gHairtypeSys/"+id+"/"+pager;
		if(debuge) Log.d(tag, "****getHairtypeFile***uri="+uri);
		HttpRequestCmd.getHttpData(uri, new HttpCallback() {
			
			@Override
			public void onSucess(int statecode, String data) {
				if(statecode==200){
					mIntent=new Intent();
					mIntent.setAction("action_get_hairtype_file");
					mIntent.putExtra("data", data);
					sendAppBroadcast(mIntent);
				}
			}
			
			@Override
			public void onFails(String data) {
				
			}
		});
	}
}
}
