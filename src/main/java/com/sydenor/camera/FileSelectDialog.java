/*
 * Runs a screen-sized picker dialog for choosing photos and videos to upload. Two grids are backed
 * by local lists copied from CursorParse's static lists: a top-level grid of folders and files,
 * and a grid of one opened folder's files, with back navigation swapping between them. Taps toggle
 * each item's isselected flag and keep a running count that decides whether the confirm button
 * shows. Confirm gathers the selected files of both lists into FileUpload.mFileUnits and starts
 * the upload. List changes reach the adapters through a Handler message, and a broadcast receiver
 * registered while the dialog exists closes or refreshes it.
 */
package com.sydenor.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenor.facial.R;
import com.sydenor.files.FileUnit;
import com.sydenor.files.FileUpload;
import com.sydenor.photos.GetPhoto;
import com.sydenor.staticdata.StaticData;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FileSelectDialog {
	private GridView grid_file;
	private GridView grid_fileandfolder;

	private ImageView imageview_back;

	private TextView text_confirm;// 确定

	private FileAdapter mFileAdapter = null;
	private FolderAndFileAdapter mFolderAndFileAdapter = null;

	/**
	 * Number of selected items across both grids, kept at 0 or more and reset when the dialog is
	 * dismissed.
	 */
	private int selectednumber = 0;

	private String tag = "FileSelectDialog";
	private boolean debuge = true;
	public Context mContext = null;
	private View mView = null;
	
	int heightPixels = 0;
	int widthPixels = 0;

	int width = 0;
	int height = 0;
	/**
	 * Index, in the top-level list, of the folder most recently opened.
	 */
	int position = 0;

	private int menupager = 0;
	private int filepager = 0;

	public FileSelectDialog(Context mContext) {
		this.mContext = mContext;

		heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;

		// Thumbnail size, matching FileAdapter's cell height: with heightPixels 1920 the height is
		// 408, and with widthPixels 1080 the width is 360.
		height = (int) (heightPixels * 10.7 / 12);
		height = height / 4 - 20;

		width = widthPixels / 3;
	}

	/**
	 * mFileDatas backs the top-level grid and mCurrentFileDatas the opened-folder grid; the
	 * adapters hold these same list objects, so they are refilled in place and then notified
	 * rather than replaced.
	 */
	private List<FileData> mFileDatas = new ArrayList<FileData>();
	private List<FileData> mCurrentFileDatas = new ArrayList<FileData>();

	private boolean loadingmenu = false;
	private boolean loadingfile = false;

	/**
	 * 更改列表选择框
	 */
	private void ChangeFile() {
		// Copies CursorParse's current-folder list only when its size differs from the local copy;
		// because the local list is cleared first, the copy is always complete, and the refresh is
		// posted through mHandler.
		if (mCurrentFileDatas.size() != CursorParse.mCurrentFileDatas.size()) {
			mCurrentFileDatas.clear();
			if (mCurrentFileDatas.size() == 0) {
				for (int i = 0; i < CursorParse.mCurrentFileDatas.size(); i++) {
					FileData mData = CursorParse.mCurrentFileDatas.get(i);
					mCurrentFileDatas.add(mData);
				}
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	AbsListView.OnScrollListener fileScrollListener = new AbsListView.OnScrollListener() {

		boolean isLastRow = false;

		int visibleItemnumber = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Reloads the folder contents when scrolling stops at the bottom with at most 12 items
			// on screen and no load in progress.
			if (isLastRow && scrollState == SCROLL_STATE_IDLE
					&& visibleItemnumber <= 12) {
				if (debuge)
					Log.d(tag, "**file**onScrollStateChanged****");
				if (!loadingfile) {
					ChangeFile();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last item is on screen when the first visible index plus the visible count
			// reaches the total, for example 8 + 12 == 20.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				if (debuge)
					Log.e(tag, "***fileScrollListener count=" + visibleItemCount);
				isLastRow = true;
				visibleItemnumber = visibleItemCount;
			}
		}
	};

	/**
	 * 更改文件夹选择框
	 */
	private void ChangeMenu() {
		// The list is emptied first, so the size check always compares 0 with the source size
		// and an empty source leaves the grid empty without a refresh. The open folder's files
		// stay, with their selections, for the confirm.
		mFileDatas.clear();

		if (mFileDatas.size() < CursorParse.mFileDatas.size()) {
			if (mFileDatas.size() == 0) {
				for (int i = 0; i < CursorParse.mFileDatas.size(); i++) {
					FileData mData = CursorParse.mFileDatas.get(i);
					mFileDatas.add(mData);
				}
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	AbsListView.OnScrollListener menuScrollListener = new AbsListView.OnScrollListener() {

		boolean isLastRow = false;

		int visibleItemnumber = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (debuge)
				Log.d(tag, "**menu**onScrollStateChanged****" + scrollState);
			if (isLastRow && scrollState == SCROLL_STATE_IDLE
					&& visibleItemnumber <= 12) {
				if (debuge)
					Log.d(tag, "**menu**onScrollStateChanged****");
				if (!loadingmenu) {
					ChangeMenu();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				if (debuge)
					Log.e(tag, "***menuScrollListener count=" + visibleItemCount);
				isLastRow = true;
				visibleItemnumber = visibleItemCount;
			}
		}
	};

	private Dialog fileDialog = null;

	public static final String action_change_menu_andcurrent = "action_change_menu_andcurrent";

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An upload starting elsewhere closes the picker; the receiver registered in
			// ShowSelect is unregistered when the dialog is dismissed.
			if (action.equals("action_start_upload_file")) {

				CancleDialog();
			} else if (action.equals(action_change_menu_andcurrent)) {
				ChangeMenu();
			}
		}
	};

	Intent mIntent = null;
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back first leaves an opened folder for the top-level grid; from the top level it
			// broadcasts action_show_window_upload and closes the dialog.
			case R.id.imageview_back:
				if (grid_file.getVisibility() == View.VISIBLE) {
					grid_file.setVisibility(View.GONE);
					grid_fileandfolder.setVisibility(View.VISIBLE);
				} else {
					mIntent = new Intent();
					mIntent.setAction("action_show_window_upload");
					mContext.sendBroadcast(mIntent);
					CancleDialog();
				}
				break;
			case R.id.text_confirm:
				// Rebuilds the upload list from scratch: selected non-folder entries of the
				// top-level list first, then selected files of the opened folder. path collects
				// the added paths joined by commas, and any entry whose path already appears in it
				// is skipped.
				FileUpload.mFileUnits.clear();
				String path = "";
				for (int i = 0; i < mFileDatas.size(); i++) {
					if (mFileDatas.get(i).isselected
							&& !mFileDatas.get(i).isfolder
							&& !path.contains(mFileDatas.get(i).filepath)) {
						FileUnit mFileUnit = new FileUnit();
						mFileUnit.isvideo = mFileDatas.get(i).isvideo;
						mFileUnit.size = mFileDatas.get(i).size;
						mFileUnit.path = mFileDatas.get(i).filepath;
						FileUpload.mFileUnits.add(mFileUnit);
						if (debuge)
							Log.d(tag, "****i=" + i);

						path = path + "," + mFileUnit.path;
					}
				}
				if (debuge)
					Log.d(tag, "****mfileunits size=" + FileUpload.mFileUnits.size());

				for (int i = 0; i < mCurrentFileDatas.size(); i++) {
					if (mCurrentFileDatas.get(i).isselected
							&& !path.contains(mCurrentFileDatas.get(i).filepath)) {
						FileUnit mFileUnit = new FileUnit();
						mFileUnit.isvideo = mCurrentFileDatas.get(i).isvideo;
						mFileUnit.size = mCurrentFileDatas.get(i).size;
						mFileUnit.path = mCurrentFileDatas.get(i).filepath;
						FileUpload.mFileUnits.add(mFileUnit);

						if (debuge) {
							Log.d(tag, "****j=" + i);
							path = path + "," + mFileUnit.path;
						}
					}
				}

				if (debuge) {
					Log.d(tag, "**//**mfileunits size="
							+ FileUpload.mFileUnits.size());
				}
				StaticData.mFileUpload.StartUpload();
				break;
			default:
				break;
			}
		}
	};

	public void ShowSelect() {
		// Builds a new dialog only when none is showing, so repeated calls while it is open do
		// nothing; the receiver registered here is unregistered in onDismiss, one pair per dialog.
		if (fileDialog == null || !fileDialog.isShowing()) {
			CursorParse.mCurrentFileDatas.clear();

			mView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_camerafile, null);

			fileDialog = new Dialog(mContext, R.style.MyDialog);

			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("action_start_upload_file");
			mFilter.addAction(action_change_menu_andcurrent);

			mContext.registerReceiver(mBroadcastReceiver, mFilter);

			// initView must run before ChangeLayout below, which uses the adapters and the confirm
			// button that it creates.
			initView();

			fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissal, whatever its cause, drops the dialog reference so ShowSelect can
					// build a new one, and clears every selection through CursorParse and the
					// counter.
					fileDialog = null;
					mContext.unregisterReceiver(mBroadcastReceiver);
					CursorParse.cancleSelect();// 取消全部选择
					selectednumber = 0;
				}
			});

			fileDialog.setCanceledOnTouchOutside(false);
			fileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (debuge) {
						Log.d(tag, "*****OnKeyListener******arg1=" + keyCode);
					}
					// BACK acts once, on its release; its press and other keys are consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						if (grid_file.getVisibility() == View.VISIBLE) {
							grid_file.setVisibility(View.GONE);
							grid_fileandfolder.setVisibility(View.VISIBLE);
							return true;
						} else {
							mIntent = new Intent();
							mIntent.setAction("action_show_window_upload");
							mContext.sendBroadcast(mIntent);
							CancleDialog();
						}
					}
					return true;
				}
			});
			fileDialog.addContentView(mView, new LinearLayout.LayoutParams(
					StaticData.screenwidth, StaticData.screenheight));

			fileDialog.show();
			fileDialog.getWindow().setGravity(Gravity.CENTER);

			// Every new dialog opens on the top-level grid, which ChangeMenu then fills.
			grid_file.setVisibility(View.GONE);
			grid_fileandfolder.setVisibility(View.VISIBLE);

			ChangeLayout();

			ChangeMenu();
		}
	}

	public void CancleDialog() {
		if (fileDialog != null && fileDialog.isShowing()) {
			fileDialog.dismiss();
		}
	}

	/**
	 * 初始化视图及点击事件
	 */
	private void initView() {
		imageview_back = (ImageView) mView.findViewById(R.id.imageview_back);
		text_confirm = (TextView) mView.findViewById(R.id.text_confirm);

		imageview_back.setOnClickListener(mClickListener);
		text_confirm.setOnClickListener(mClickListener);

		grid_file = (GridView) mView.findViewById(R.id.grid_file);
		grid_fileandfolder = (GridView) mView
				.findViewById(R.id.grid_fileandfolder);

		mFileAdapter = new FileAdapter(mContext, mCurrentFileDatas, grid_file);
		grid_file.setAdapter(mFileAdapter);

		mFolderAndFileAdapter = new FolderAndFileAdapter(mContext, mFileDatas);
		grid_fileandfolder.setAdapter(mFolderAndFileAdapter);

		grid_file.setOnScrollListener(fileScrollListener);
		grid_fileandfolder.setOnScrollListener(menuScrollListener);

		grid_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped file and adjusts the count; the clamp keeps it at 0 or more,
				// and ChangeLayout redraws the marks and updates the confirm button.
				mCurrentFileDatas.get(position).isselected = !mCurrentFileDatas
						.get(position).isselected;
				if (mCurrentFileDatas.get(position).isselected) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The folder flag is read from CursorParse.mFileDatas at the same index, so that
				// list must line up with the local top-level list; the read happens before the
				// position check, so it needs an entry even at positions 0 and 1.
				boolean isfolder = CursorParse.mFileDatas.get(position).isfolder;
				// Positions 0 and 1 are not selectable; they broadcast the open-camera and
				// open-video actions.
				if (position == 0) {
					mIntent = new Intent();
					mIntent.setAction("main_3_action_open_camera");
					mContext.sendBroadcast(mIntent);

				} else if (position == 1) {
					mIntent = new Intent();
					mIntent.setAction("main_3_action_open_video");
					mContext.sendBroadcast(mIntent);

				} else {
					// A folder opens in the file grid, while a plain file is toggled in place just
					// as in the file grid.
					if (isfolder) {
						FileSelectDialog.this.position = position;

						ChangeFile(position);
					} else {
						mFileDatas.get(position).isselected = !mFileDatas.get(
								position).isselected;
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
	 * Opens the folder at position: CursorParse is asked to switch its current folder to that
	 * index, ChangeFile copies CursorParse's current list, and the file grid then replaces the
	 * top-level grid.
	 */
	private void ChangeFile(int position) {
		mCurrentFileDatas.clear();
		CursorParse.ChangeCurrentShow(position);
		filepager = 0;
		ChangeFile();
		grid_file.setVisibility(View.VISIBLE);
		grid_fileandfolder.setVisibility(View.GONE);
		mFileAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes both grids and shows the confirm button only while something is selected;
	 * INVISIBLE keeps its space in the layout. mFolderAndFileAdapter has no null check here, so
	 * initView must have run first.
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
	 * 获取缩略图
	 */
	private Bitmap getBitmap(String imagePath, FileData mData) {
		Bitmap mBitmap = null;
		// Only a .jpg or .JPG path gets an image thumbnail; every other path, including other
		// image types, goes to the video branch and gets a MICRO_KIND thumbnail, both sized width
		// by height.
		if (imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG")) {
			mBitmap = GetPhoto.getImageThumbnail(imagePath, width, height);

		} else {
			mBitmap = GetPhoto.getVideoThumbnail(imagePath, width, height,
					Thumbnails.MICRO_KIND);
		}
		return mBitmap;
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructed this
	 * object; message 0, sent by both ChangeFile and ChangeMenu, notifies whichever adapters
	 * exist.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mFileAdapter != null) {
					mFileAdapter.notifyDataSetChanged();
				}

				if (mFolderAndFileAdapter != null) {
					mFolderAndFileAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

}
