package com.sydenor.timeaxle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydenor.communication.NetWorkCmd;
import com.sydenor.facial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图显示: the photos of one timeline entry (extras "id" and "mac"), one page each. Reaching
 * the last page loads the entry's next page of photos.
 */
public class BigPhotoShow extends Activity {
	private final TimeAxle mTimeAxle = new TimeAxle();
	private final List<TimeAxle> mTimeAxles = new ArrayList<TimeAxle>();
	private NetWorkCmd mNetWorkCmd = null;
	// Photos shown; only changed on the UI thread, while mTimeAxle fills from the loading thread.
	private int count = 0;
	private int pager = 1;
	private boolean isloading = false;
	private boolean islast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTimeAxle.setid(getIntent().getStringExtra("id"));
		mTimeAxle.mac = getIntent().getStringExtra("mac");
		// mTimeAxles holds only this entry, in the list form that getTimeAxlePhoto takes.
		mTimeAxles.add(mTimeAxle);
		mNetWorkCmd = new NetWorkCmd(this);
		ViewPager mViewPager = new ViewPager(this);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reaching the last page asks for more photos. loadPhotos drops the call while a
				// load is running.
				if (position == count - 1) {
					loadPhotos();
				}
			}
		});
		setContentView(mViewPager);
		loadPhotos();
	}

	private void loadPhotos() {
		// Once a page has added nothing, later requests only show the last-photo hint.
		if (islast) {
			Toast.makeText(this, R.string.hint_to_last_photo, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isloading) {
			return;
		}
		isloading = true;
		// There is no "loading more" hint for the very first load.
		if (count > 0) {
			Toast.makeText(this, R.string.hint_to_load_more_photo, Toast.LENGTH_SHORT).show();
		}
		// The page number is captured now, and pager advances only on the UI thread once the load
		// is done.
		final String page = String.valueOf(pager);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mNetWorkCmd.getTimeAxlePhoto(mTimeAxle.getid(), "0", page, mTimeAxles, mTimeAxle.mac, mTimeAxle.pageposition);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isloading = false;
						// A page that adds no photo means the entry has no more.
						islast = mTimeAxle.getDrawables().size() == count;
						// pager advances even after an empty page, and islast then stops any
						// further request.
						pager++;
						count = mTimeAxle.getDrawables().size();
						pagerAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// This reads count, not the list size, so new photos appear only after
			// notifyDataSetChanged on the UI thread.
			return count;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(BigPhotoShow.this);
			image.setImageDrawable(mTimeAxle.getDrawables().get(position));
			container.addView(image);
			return image;
		}
	};
}
