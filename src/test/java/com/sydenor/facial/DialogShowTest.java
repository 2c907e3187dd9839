package com.sydenor.facial;

import static com.sydenor.facial.UploadTest.IMAGES;
import static com.sydenor.facial.UploadTest.PHOTO;
import static com.sydenor.facial.UploadTest.VIDEO;
import static com.sydenor.facial.UploadTest.VIDEOS;
import static com.sydenor.facial.UploadTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogShowTest extends ServerTest {
	@Test
	public void uploadDialogListsAndUploadsTheChosenPhoto() throws Exception {
		// One photo and one video are put in the media store before the app opens.
		host.media(IMAGES, "IMG_1.jpg", "image/jpeg", PHOTO);
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		MainActivity main = openMain("13800000021", "password1");
		DialogShow show = new DialogShow(main);
		show.ShowUploadLayout();
		Dialog dialog = null;
		// The last shown dialog that holds main_grid is taken as the upload dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.main_grid) != null) {
				dialog = d;
			}
		}
		View root = dialog.getWindow().getDecorView();
		GridView groups = root.findViewById(R.id.main_grid);
		// The single photo gives exactly one group.
		assertTrue(host.until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1, 5000));
		root.findViewById(R.id.bnt_video).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.include_video).getVisibility());
		assertEquals(1, ((GridView) root.findViewById(R.id.video_grid)).getAdapter().getCount());
		root.findViewById(R.id.bnt_photo).performClick();
		// This opens the only group and then its only photo, which brings up the preview.
		groups.performItemClick(null, 0, 0);
		((GridView) root.findViewById(R.id.child_grid)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.include_preview).getVisibility());
		root.findViewById(R.id.bnt_confirm).performClick();
		// The upload counts as done once newest("p") is non-null and the preview is hidden again.
		assertTrue(host.until(() -> newest("p") != null && root.findViewById(R.id.include_preview).getVisibility() == View.GONE, 10000));
		// The speed text must end in "/S" after the upload.
		assertTrue(((TextView) root.findViewById(R.id.text_networspeed)).getText().toString().endsWith("/S"));
		show.CancleUploadLayout();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void videoWhoseFileIsGoneIsNotListed() throws Exception {
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		Uri gone = host.media(VIDEOS, "VID_2.mp4", "video/mp4", VIDEO);
		try (Cursor c = host.app.getContentResolver().query(gone, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			c.moveToFirst();
			assertTrue(new File(c.getString(0)).delete());	// the row stays, its file is gone
		}
		MainActivity main = openMain("13800000022", "password1");
		new DialogShow(main).ShowUploadLayout();
		int listed = -1;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.video_grid) != null) {
				listed = ((GridView) d.findViewById(R.id.video_grid)).getAdapter().getCount();
			}
		}
		// Only the video whose file still exists is listed.
		assertEquals(1, listed);
	}

	@Test
	public void uploadedVideoReloadsMyVideos() throws Exception {
		host.media(VIDEOS, "VID_1.mp4", "video/mp4", VIDEO);
		MainActivity main = openMain("13800000023", "password1");
		pair(main);
		main.findViewById(R.id.text_my_video).performClick();
		GridView videos = main.findViewById(R.id.grid_my_video);
		// The paired account starts with no videos.
		assertTrue(host.until(() -> videos.getAdapter().getCount() == 0, 5000));
		new DialogShow(main).ShowUploadLayout();
		View root = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.video_grid) != null) {
				root = d.getWindow().getDecorView();
			}
		}
		root.findViewById(R.id.bnt_video).performClick();
		((GridView) root.findViewById(R.id.video_grid)).performItemClick(null, 0, 0);
		root.findViewById(R.id.bnt_confirm).performClick();
		// The uploaded video appears in the already open list without reopening it.
		assertTrue(host.until(() -> newest("v") != null && videos.getAdapter().getCount() == 1, 10000));
	}
}
