/*
 * Parses JSON response strings into lists of record objects. Each method expects an object whose
 * status is "true" and whose info holds an array. Each array element becomes one record appended
 * to the caller's list. Any parse error is caught and printed, so the list may be left partly
 * filled.
 */
package com.sydenor.Hairtype;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析json
 */
public class Hairtype
{
	private static boolean debuge = true;
	private static String tag = "Hairtype";
	/**
	 * Appends one HairtypeData per info element, taking id, title and num as strings.
	 */
	public static void getHairtype(String data,List<HairtypeData> mHairtypeDatas)
	{
		try
		{
			JSONObject mJsonObject = new JSONObject(data);
			// A missing status throws here and goes to the catch before anything is added.
			String status = mJsonObject.getString("status");
			if (debuge)
			{
				Log.e(tag, "~~~~~data="+data);
			}
			
			// Any other status leaves the list unchanged.
			if(status.equals("true"))
			{
				String info = mJsonObject.getString("info");
				JSONArray  mJsonArray = new JSONArray(info);
				
				for (int i = 0; i < mJsonArray.length(); i++)
				{
					// A null or non-object element fails here and ends the loop, but records
					// already added stay.
					JSONObject  mJsonObject2 = (JSONObject) mJsonArray.opt(i);
					
					String id = mJsonObject2.getString("id");
					String title = mJsonObject2.getString("title");
					String num = mJsonObject2.getString("num");
					
					HairtypeData mHairtypeData = new HairtypeData();
					mHairtypeData.id = id;
					mHairtypeData.title = title;
					mHairtypeData.num = num;
					
					mHairtypeDatas.add(mHairtypeData);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as getHairtype. Each element must carry all five keys read below, and type keeps
	 * its empty default.
	 */
	public static void getHairtypeFile(String data,List<HairtFileData> mHairtFileDatas)
	{
		try
		{
			JSONObject mJsonObject = new JSONObject(data);
			// Logging comes before reading status here, so input without status is still logged.
			if (debuge)
			{
				Log.e(tag, "~~~~~data="+data);
			}
			String status = mJsonObject.getString("status");
			if(status.equals("true"))
			{
				String info = mJsonObject.getString("info");
				JSONArray  mJsonArray = new JSONArray(info);
				
				for (int i = 0; i < mJsonArray.length(); i++)
				{
					JSONObject  mJsonObject2 = (JSONObject) mJsonArray.opt(i);
					
					String id = mJsonObject2.getString("id");
					String pv_name = mJsonObject2.getString("pv_name");
					String savename = mJsonObject2.getString("savename");
					String address = mJsonObject2.getString("address");
					String heat = mJsonObject2.getString("heat");
					
					HairtFileData mHairtFileData = new HairtFileData();
					mHairtFileData.id = id;
					mHairtFileData.address = address;
					mHairtFileData.pv_name = pv_name;
					mHairtFileData.savename = savename;
					mHairtFileData.heat = heat;
					mHairtFileDatas.add(mHairtFileData);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
