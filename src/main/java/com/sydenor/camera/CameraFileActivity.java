/*
 * Shows the device's JPEG and PNG images and MP4 videos as a picker grid and hands the picked
 * files to the shared uploader. A background thread reads MediaStore into mGruopMap (files grouped
 * by parent folder name) and into mFileDatas. mFileDatas holds two leading action tiles, at most
 * ten files, then one tile per folder. Handler messages 0, 1 and 2 then add the folder tiles and
 * sort them, load thumbnails off the UI thread, and refresh both grids. Tapping a folder switches
 * to a second grid over that folder's list in currentFileDatas. Selection flags live on the shared
 * FileData objects, and confirm copies every selected file into FileUpload.mFileUnits before
 * starting the upload.
 */
package com.sydenor.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sydenor.classdata.FileInfoData;
import com.sydenor.facial.R;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.imagescan.MyLoaderPhoto;
import com.sydenor.staticdata.StaticData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CameraFileActivity extends Activity {
    private ImageView imageview_back;
    private TextView text_confirm;
    private GridView grid_file;
    private GridView grid_fileandfolder;
    /**
     * Keyed by the bare parent folder name, not the full path, so two folders with the same name
     * in different places share one list and one folder tile.
     */
    private HashMap<String, List<FileData>> mGruopMap = new HashMap<String, List<FileData>>();
    //用来显示文件夹和其中一个文件(视频和图片)的集合
    private List<FileData> mFileDatas = new ArrayList<FileData>();
    /**
     * Stays null until the first folder is opened, which is why ChangeLayout and handler message 2
     * check it before notifying.
     */
    private FileAdapter mFileAdapter = null;
    //当前的文件列表
    private List<FileData> currentFileDatas =new ArrayList<FileData>();
    private FolderAndFileAdapter mFolderAndFileAdapter = null;
    private int selectednumber = 0;
    private ImageButton imagebnt_camera, imagebnt_video;
    private String tag = "CameraFileActivity";
    private boolean debuge = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_camerafile);
        // These two empty entries reserve positions 0 and 1, which the combined grid's click
        // handler treats as the camera and video tiles rather than as files.
        mFileDatas.add(new FileData());
        mFileDatas.add(new FileData());
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action_start_upload_file");
        // Registered here and unregistered in onDestroy; the pair must stay balanced, or onDestroy
        // throws for a receiver that was never registered.
        registerReceiver(mBroadcastReceiver, mFilter);
        initView();
        // Returns at once; the grid is filled later, when the background thread posts message 0 to
        // mHandler.
        getImages();
        //切换到文件夹文件显示
        grid_file.setVisibility(View.GONE);
        grid_fileandfolder.setVisibility(View.VISIBLE);
        // selectednumber is still 0 here, so this call hides the confirm button at start.
        ChangeLayout();
    }

    /**
     * 开始上传后关闭本页面
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_start_upload_file")) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initView() {
        imageview_back = (ImageView) findViewById(R.id.imageview_back);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        imageview_back.setOnClickListener(mClickListener);
        text_confirm.setOnClickListener(mClickListener);
        grid_file = (GridView) findViewById(R.id.grid_file);
        grid_fileandfolder = (GridView) findViewById(R.id.grid_fileandfolder);
        mFolderAndFileAdapter = new FolderAndFileAdapter(this, mFileDatas);
        grid_fileandfolder.setAdapter(mFolderAndFileAdapter);
        grid_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Toggles selection on an item inside the open folder; selectednumber is a running
                // count that only drives the confirm button's visibility.
                currentFileDatas.get(position).isselected = !currentFileDatas.get(position).isselected;
                if (currentFileDatas.get(position).isselected) {
                    selectednumber++;
                } else {
                    selectednumber--;
                }
                if (selectednumber < 0) {
                    selectednumber = 0;
                }
                ChangeLayout();
            }
        });
        grid_fileandfolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Read before the branch but only used for positions 2 and up; positions 0 and 1
                // only broadcast a request to open the camera or the video recorder.
                boolean isfolder = mFileDatas.get(position).isfolder;
                if (position == 0)//start camera*****************拍照***************
                {
                    mIntent = new Intent();
                    mIntent.setAction("main_3_action_open_camera");
                    sendBroadcast(mIntent);
                } else if (position == 1) {
                    //拍摄视频
                    mIntent = new Intent();
                    mIntent.setAction("main_3_action_open_video");
                    sendBroadcast(mIntent);
                } else//点击后显示视屏和对应的文件夹
                {
                    if (isfolder) {
                        ChangeFile(position);
                    } else//选择视屏和图片
                    {
                        // The FileData objects in the combined grid are the same objects stored in
                        // mGruopMap, so toggling one here also shows it as selected inside its
                        // folder view.
                        mFileDatas.get(position).isselected = !mFileDatas.get(position).isselected;
                        if (mFileDatas.get(position).isselected) {
                            selectednumber++;
                        } else {
                            selectednumber--;
                        }
                        if (selectednumber < 0) {
                            selectednumber = 0;
                        }
                    }
                    ChangeLayout();
                }
            }
        });
    }

    /**
     * 进入某个文件夹,单独开了一个线程来操作
     */
	private void ChangeFile(int position) {
        // This is the map's own list, not a copy, so the sort below also reorders the group inside
        // mGruopMap. If the name has no group, the result is null and the sort's exception is
        // caught.
        currentFileDatas = mGruopMap.get(mFileDatas.get(position).parentName);
        try {
            Collections.sort(currentFileDatas, new FileComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFileAdapter = new FileAdapter(this, currentFileDatas, grid_file);
        grid_file.setAdapter(mFileAdapter);
        grid_file.setVisibility(View.VISIBLE);
        grid_fileandfolder.setVisibility(View.GONE);
        mFileAdapter.notifyDataSetChanged();
        // Both the size log and the thumbnail thread below run only while debuge is true.
        if (debuge) {
            if (currentFileDatas != null) {
                Log.d(tag, "*********curdatasize=" + currentFileDatas.size());
            } else {
                Log.d(tag, "*********curdata null**" + mFileDatas.get(position).parentPath);
            }
            // Thumbnails are loaded off the UI thread; the loop only fills missing bitmaps, then
            // message 2 refreshes both adapters on the handler thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < currentFileDatas.size(); i++) {
                        try {
                            if (currentFileDatas.get(i).mBitmap == null) {
                                currentFileDatas.get(i).mBitmap = MyLoaderPhoto.getImageBitmap(currentFileDatas.get(i), 600, 400);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (i < 0) {
                            i = 0;
                        }
                    }
                    // Posting to mHandler moves the adapter refresh back onto the thread that owns
                    // the views.
                    mHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    /**
     * Refreshes whichever adapters exist and shows the confirm button only while at least one item
     * is selected.
     */
    private void ChangeLayout() {
        if (mFileAdapter != null) {
            mFileAdapter.notifyDataSetChanged();
        }
        mFolderAndFileAdapter.notifyDataSetChanged();
        if (selectednumber > 0) {
            text_confirm.setVisibility(View.VISIBLE);
        } else {
            text_confirm.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Reused for every broadcast this screen sends; each use replaces it with a fresh Intent.
     */
    Intent mIntent = null;

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageview_back:
                    // Inside a folder, back only returns to the combined grid and keeps every
                    // selection. At the top level it tells the rest of the app to show the upload
                    // window and closes this screen.
                    if (grid_file.getVisibility() == View.VISIBLE) {
                        grid_file.setVisibility(View.GONE);
                        grid_fileandfolder.setVisibility(View.VISIBLE);
                    } else {
                        mIntent = new Intent();
                        mIntent.setAction("action_show_window_upload");
                        sendBroadcast(mIntent);
                        finish();
                    }
                    break;

                case R.id.text_confirm:
                    // The shared upload list is rebuilt from scratch on each confirm. Items
                    // selected both in the combined grid and inside a folder are the same objects,
                    // so folder items already in the combined grid are skipped.
                    FileUpload.mFileUnits.clear();
                    for (int i = 0; i < mFileDatas.size(); i++) {
                        if (mFileDatas.get(i).isselected && !mFileDatas.get(i).isfolder) {
                            FileUnit mFileUnit = new FileUnit();
                            mFileUnit.isvideo = mFileDatas.get(i).isvideo;
                            mFileUnit.size = mFileDatas.get(i).size;
                            mFileUnit.path = mFileDatas.get(i).filepath;
                            FileUpload.mFileUnits.add(mFileUnit);
                        }
                    }
                    for (int i = 0; i < currentFileDatas.size(); i++) {
                        if (currentFileDatas.get(i).isselected && !mFileDatas.contains(currentFileDatas.get(i))) {
                            FileUnit mFileUnit = new FileUnit();
                            mFileUnit.isvideo = currentFileDatas.get(i).isvideo;
                            mFileUnit.size = currentFileDatas.get(i).size;
                            mFileUnit.path = currentFileDatas.get(i).filepath;
                            FileUpload.mFileUnits.add(mFileUnit);
                        }
                    }
                    // The upload list must be complete before this call. A later
                    // "action_start_upload_file" broadcast, caught by mBroadcastReceiver, closes
                    // this screen.
                    StaticData.mFileUpload.StartUpload();
                    break;
            }

        }
    };

    /**
     * Message 0 finishes the load after the query thread, message 1 loads the combined grid's
     * thumbnails, and message 2 refreshes both adapters.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Appends one folder tile per group after the up-to-ten file tiles that the
                    // query thread added.
                    subGroupOfImage(mGruopMap);
                    mFolderAndFileAdapter.notifyDataSetChanged();
                    // Message 1 is queued and handled only after this case returns, so its loader
                    // thread iterates the list already sorted below.
                    mHandler.sendEmptyMessage(1);
                    try {
                        // Folder tiles have lasttime 0, so this sort moves them after every file
                        // tile; the two placeholders stay at 0 and 1, the camera and video tiles.
                        Collections.sort(mFileDatas.subList(2, mFileDatas.size()), new FileComparator());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(2);
                    break;
                // 后台加载列表中的缩略图,完成后刷新
                case 1:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mFileDatas.size(); i++) {
                                try {
                                    // Index 0, the camera tile, is skipped. Tiles that already
                                    // have a bitmap are left alone, so a repeated pass only fills
                                    // gaps.
                                    if (mFileDatas.get(i).mBitmap == null && i != 0) {
                                        mFileDatas.get(i).mBitmap = MyLoaderPhoto.getImageBitmap(mFileDatas.get(i), 600, 400);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (i < 0) {
                                    i = 0;
                                }
                            }
                            mHandler.sendEmptyMessage(2);
                        }
                    }).start();
                    break;
                case 2:
                    if (mFileAdapter != null) {
                        mFileAdapter.notifyDataSetChanged();
                    }
                    if (mFolderAndFileAdapter != null) {
                        mFolderAndFileAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    /**
     * 获取图片
     */
    private void getImages() {
        // Without mounted external storage the query is skipped, and the grid keeps only the two
        // placeholder tiles.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(R.string.file_save_not),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = CameraFileActivity.this
                        .getContentResolver();
                // JPEG and PNG images, newest first by modification date, so the cap below keeps
                // the most recent ones.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                // The cursor is read on this worker thread and closed after the loop; a query that
                // returns null would fail here before any grouping.
                while (mCursor.moveToNext())
				{
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File mFile = new File(path);
					// Only the folder's own name is kept as the group key, for example "Camera"
					// for a file directly inside a folder of that name.
					String parentName = mFile.getParentFile().getName();
					FileData mFileData = new FileData();
					mFileData.parentName = parentName;
					mFileData.filepath = path;
					mFileData.isvideo = false;
					mFileData.lasttime = mFile.lastModified();
					mFileData.size = FileInfoData.getFilesize(path);
					mFileData.parentPath = mFile.getParentFile().getAbsolutePath();
					if (!mGruopMap.containsKey(parentName)) {
						List<FileData> chileList = new ArrayList<FileData>();
						chileList.add(mFileData);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(mFileData);
					}
					// mFileDatas already holds the two placeholders, so this limit admits at most
					// ten files. Images are read first, so with 7 images the list has 9 entries,
					// leaving room for up to 3 videos in getVideoList.
					if (mFileDatas.size() < 12) {
						mFileDatas.add(mFileData);
					}
				}

				mCursor.close();
				// Runs on the same worker thread before message 0 is sent, so the folder tiles
				// built there include folders that hold only videos.
				getVideoList();
				//发送消息。
				mHandler.sendEmptyMessage(0);
			}

		}).start();

	}

	/**
	 * 获取视频信息。
	 */
	static String[] mediaColumns = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION };

	@SuppressWarnings("deprecation")
	private void getVideoList() {
		// No sort order is given, so videos reach the combined grid in provider order, not newest
		// first.
		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,mediaColumns, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String filepath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));// 获取视频路径;
				String mime = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				// Only rows whose MIME type contains "mp4" in either case are kept; any other
				// video type is skipped entirely.
				if (mime != null && (mime.contains("mp4") || mime.contains("MP4"))) {
					File mFile = new File(filepath);
					FileData mFileData = new FileData();
					mFileData.parentName = mFile.getParentFile().getName();
					mFileData.filepath = filepath;
					mFileData.isvideo = true;
					mFileData.duration = duration;
					mFileData.size = FileInfoData.getFilesize(filepath);
					mFileData.lasttime = mFile.lastModified();
					mFileData.parentPath = mFile.getParentFile()
							.getAbsolutePath();
					if (!mGruopMap.containsKey(mFileData.parentName)) {
						List<FileData> chileList = new ArrayList<FileData>();
						chileList.add(mFileData);
						mGruopMap.put(mFileData.parentName, chileList);
					} else {
						mGruopMap.get(mFileData.parentName).add(mFileData);
					}
					// Shares the same limit of 12 with the images, so videos are added only while
					// fewer than ten images have filled the list.
					if (mFileDatas.size() < 12) {
						mFileDatas.add(mFileData);
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}


	/**
	 * Adds one folder tile per group in HashMap order, which is unspecified; the later sort fixes
	 * their place. firstpath takes the first file of the group, which becomes the tile's thumbnail
	 * source. An empty map adds nothing.
	 */
	private void subGroupOfImage(HashMap<String, List<FileData>> mGruopMap) {
		if (mGruopMap.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, List<FileData>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<FileData>> entry = it.next();
			FileData mFileData = new FileData();
			String key = entry.getKey();
			List<FileData> value = entry.getValue();
			mFileData.isfolder = true;
			mFileData.parentName = key;
			if (value.size() > 0) {
				mFileData.firstpath = value.get(0).filepath;
				mFileData.parentPath = value.get(0).parentPath;
			}
			mFileDatas.add(mFileData);
		}
	}

	/**
	 * Sorts newest first: a file with lasttime 200 compares before one with 100, because the
	 * arguments are swapped in Long.compare.
	 */
	public class FileComparator implements Comparator<FileData> {
		@Override
		public int compare(FileData file1, FileData file2) {
			return Long.compare(file2.lasttime, file1.lasttime);
		}
	}
}
