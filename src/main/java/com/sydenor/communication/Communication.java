/*
 * Manages one TCP connection to the address held in StaticData and reports events through
 * broadcast intents. ConnectTcp opens the socket on a worker thread and broadcasts success with
 * the scanned code, or failure. getData should follow a successful connect: it reads GB2312 text
 * in a loop and broadcasts each chunk until the volatile getdata flag clears, the socket closes or
 * the peer ends the stream. sendData writes on its own thread, while UnBinding and close stop the
 * loop, close the socket and broadcast. Every call starts a new thread, and those threads share
 * mSocket and mIntent.
 */
package com.sydenor.communication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sydenor.facial.R;
import com.sydenor.staticdata.NetWorkStatus;
import com.sydenor.staticdata.StaticData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

/**
 * 通信模块
 * 
 * 
 */
public class Communication {

	public static final String Subnet_mask = "255.255.255.255";
	/**
	 * Static, so it is shared by every instance; close() closes it if it is set.
	 */
	static DatagramSocket udpSocket = null;  
	static DatagramPacket udpPacket = null;
	
	private Context mContext = null;
	
	//调试参数
	private boolean debuge = true;
	private String tag = "Communication";
	private Intent mIntent = null;
	
	/**
	 * volatile so that the reading thread sees a stop written by the UnBinding or close threads.
	 */
	private volatile boolean getdata = true;
	//tcp连接的socket
	private Socket mSocket = null;
	
	public Communication(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * 连接tcp
	 *
	 */
	public void ConnectTcp(final String Qrcode){
		
		// Bind status is reset before each attempt.
		StaticData.bindstatusvalue = 0;
		
		// The toasts only warn the user; the connection attempt below runs whatever the network
		// state, and this method must be called on a thread with a Looper for Toast.
		if(!NetWorkStatus.isWifiEnabled(mContext)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_open_wifi), Toast.LENGTH_SHORT).show();
		}
		else if(!NetWorkStatus.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.please_connect_network), Toast.LENGTH_SHORT).show();
		}
		
		new Thread(new Runnable() {
			
			@Override public void run() {
				
				if(debuge) Log.d("address", "*********ip="+StaticData.ip_communication+",port"+StaticData.port_communication);
				
				try {
					// Any previous connection is closed first, so a reconnect does not leave the
					// old socket open.
					if(mSocket!=null && mSocket.isConnected()){
						mSocket.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				mSocket = null;
				
				try {
					if(debuge) Log.d(tag, "*****connect tcp****");
					// The Socket constructor blocks until it connects or throws, so the success
					// broadcast with the QR code is sent only after a real connection.
					mSocket = new Socket(StaticData.ip_communication, StaticData.port_communication);
					mIntent = new Intent();
					mIntent.setAction("Sweep_code_success");
					mIntent.putExtra("qrcode", Qrcode);
					mContext.sendBroadcast(mIntent);
					
					if(debuge) Log.d(tag, "*****connect tcp sucessful****"+"isconnected="+mSocket.isConnected()+",isclose="+mSocket.isClosed());
					
					
				} catch (Exception e) {
					// On failure mSocket stays null, and receivers get cmd_sweep_code_fail.
					e.printStackTrace();
					
					//处理连接失败(绑定失败)
					mIntent = new Intent();
					mIntent.setAction("cmd_sweep_code_fail");
					mContext.sendBroadcast(mIntent);
					
					if(debuge) Log.d(tag, "*****connect tcp fail****"+e.getMessage());
				}
			}
		}).start();
	}
	
	public void UnBinding() {
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (debuge)
					Log.d(tag, "*****un binding****");

				// 设置跳出循环，处理完数据才退出
				getdata = false;
				// 关闭tcp连接
				try {
					if (mSocket != null && mSocket.isConnected()) {
						mSocket.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSocket = null;
				
				//发送消息，处理无数据都退出，
				mIntent = new Intent();
				mIntent.setAction("action_show_window_upload");
				mContext.sendBroadcast(mIntent);
			}
		}).start();
	}
	
	private long lasttime = 0;
	/**
	 * Always returns true; lasttime moves forward only when at least 500 ms have passed since it
	 * was last set.
	 */
	public boolean getConfirmSend(){
		long nextime = System.currentTimeMillis();
		if(nextime-lasttime>=500){
			lasttime = nextime;
		}
		return true;
	}
	                                                      
	public void sendData(final String send){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					// If mSocket is null, the NullPointerException here is caught and printed, and
					// nothing is sent.
					if(debuge) Log.d(tag, "*****send data****"+send+",isconnected="+mSocket.isConnected()+",isclosed="+mSocket.isClosed());
					DataOutputStream dos = new DataOutputStream(mSocket.getOutputStream());
					/* 发送数据 */
					dos.write(send.getBytes("GB2312"));
					
				} catch (Exception e) {
					e.printStackTrace();
					
					
				}
			}
		}).start();
	}
	
	/**
	 * 读取服务器返回的数据
	 * 
	 */
	public void getData(){
		
		// Set before the thread starts, so that a stop left over from an earlier session does not
		// end the new loop at once.
		getdata = true;
		StaticData.bindstatusvalue = 0;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(debuge) Log.d(tag, "***communication**getdata****");
					InputStream inputStream = mSocket.getInputStream();
					DataInputStream input = new DataInputStream(inputStream);
					
					// 读取数据写入byte数组
					byte[] b = new byte[1024];
					int length = 0;
					while(getdata) {
						try {
							
							if(mSocket==null || mSocket.isClosed()) {
								getdata = false;
								break ;
							}

							length = input.read(b);
							// A read of zero bytes sends nothing, and -1 means the peer closed its
							// side.
							if(length > 0){
								String Msg = new String(b, 0, length, "GB2312");
								if(debuge) Log.d(tag, "***communication**getdata****msg=" + Msg);

								mIntent = new Intent();
								mIntent.setAction("cmd_get_tcp_data");
								mIntent.putExtra("data", Msg);
								mContext.sendBroadcast(mIntent);
							}
							else if(length < 0){
								//对方已关闭连接
								getdata = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							getdata = false;// a read error (a reset connection) ends the loop as the peer closing it does
						}
					}
					
					// Closing a socket's input stream also closes the socket itself.
					input.close();
					inputStream.close();
					
					if(debuge) Log.d(tag, "***communication**getdata***complete*");

					//发送消息，处理无数据都退出，
					mIntent = new Intent();
					mIntent.setAction("action_show_window_upload");
					mContext.sendBroadcast(mIntent);
					
				} catch (Exception e) {
					// Reached if the socket is missing or its stream cannot be opened; receivers
					// get a "disconnect" failure and then the upload-window broadcast.
					e.printStackTrace();
					
					//发送消息，通知用户直播失败
					mIntent = new Intent();
					mIntent.setAction("action_liveing_fail");
					mIntent.putExtra("data", "disconnect");
					mContext.sendBroadcast(mIntent);
					
					//发送消息，处理无数据都退出，
					mIntent = new Intent();
					mIntent.setAction("action_show_window_upload");
					mContext.sendBroadcast(mIntent);
				}
				
			}
		}).start();
	}
	
	public void close() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					//发送消息，通知用户直播失败
					mIntent = new Intent();
					// Both broadcasts go out before the flag is cleared and the sockets are
					// closed; unlike UnBinding, mSocket is not set to null here.
					mIntent.setAction("action_liveing_fail");
					mIntent.putExtra("data", "disconnect");
					mContext.sendBroadcast(mIntent);
					
					//发送消息，处理无数据都退出，
					mIntent = new Intent();
					mIntent.setAction("action_show_window_upload");
					mContext.sendBroadcast(mIntent);
					
					getdata = false;
					
					if(mSocket!=null)
						mSocket.close();
					if(udpSocket!=null)
						udpSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
