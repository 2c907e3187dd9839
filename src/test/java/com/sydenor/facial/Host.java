package com.sydenor.facial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Android system's part in the app's runs and tests: it launches the activities the app
 * starts, pauses the one below, destroys the ones that finish and resumes the one beneath,
 * and lets the main looper run in step with real time, so network answers and delayed posts
 * arrive as on a device. Intents for other apps are kept in {@link #others}.
 */
public class Host {
	/**
	 * Every activity, receiver and MediaStore row in a test hangs off this one application.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Intent> others = new ArrayList<>();
	/**
	 * Activities launched here, bottom first; the last entry is the one in front.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Activities already paused and stopped because another was launched above them. Destroying
	 * them must skip pause and stop, which they have already been through.
	 */
	private final Set<Activity> stopped = new HashSet<>();

	private Intent connectivity;
	private long lastStep;
	/**
	 * Receivers that have had the sticky broadcast, so each gets it once however many steps pass.
	 */
	private final Set<BroadcastReceiver> told = new HashSet<>();

	/**
	 * A phone in the user's hand is in touch mode (Robolectric starts out of it, where a GridView
	 * selects its first item by itself on layout).
	 */
	public Host() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/**
	 * The network is up: the system's sticky connectivity broadcast reaches every receiver that
	 * registers for it, on the main looper after it registers, as on Android (Robolectric would
	 * call the receiver inside registerReceiver, before the caller's next line).
	 */
	public Host connect() {
		connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		return this;
	}

	private void deliverSticky() {
		if (connectivity == null) {
			return;
		}
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// told.add is false for a receiver told before, so a receiver that stays registered is
			// not told again on every step.
			if (w.getIntentFilter().hasAction(connectivity.getAction()) && told.add(w.getBroadcastReceiver())) {
				// Posted rather than called, so onReceive runs on a later looper turn, after
				// registerReceiver has returned to its caller.
				new Handler(Looper.getMainLooper()).post(() -> w.getBroadcastReceiver().onReceive(w.getContext(), connectivity));
			}
		}
	}

	/**
	 * Pauses and stops the activity in front first, then creates, starts and resumes the new one
	 * through setup.
	 */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.pause().stop();
			stopped.add(below.get());
		}
		// setClass changes the given intent itself: its component becomes cls.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
		stack.add(controller);
		return controller.get();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Waits about 20 ms, lets the main looper's clock catch up with the real time passed since the
	 * last step (so delays keep pace with the network and the stand-ins on a busy machine), then
	 * does the system's work.
	 */
	@SuppressWarnings("unchecked")
	public void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		deliverSticky();
		long now = System.currentTimeMillis();
		// The first step advances 20 ms. Later steps advance the real time since the last step,
		// never less than 20 ms: a step 250 ms after the previous one advances 250 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastStep == 0 ? 20 : Math.max(20, now - lastStep)));
		lastStep = now;
		// Walks from the top down, so removing entry i leaves the indices still to visit
		// unchanged.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				// After the removal, i equals the size only when the removed one was in front.
				boolean top = i == stack.size();
				// Android pauses and stops an activity before destroying it. One stopped by a
				// launch above it has done both already.
				if (!stopped.remove(c.get())) {
					c.pause().stop();
				}
				c.destroy();
				// Only the loss of the front activity resumes the one beneath. A finishing
				// activity lower down leaves the front one as it is.
				if (top && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					// It is resumed again, so a later finish must pause and stop it.
					stopped.remove(below.get());
					below.restart().resume();
				}
			}
		}
		Intent next;
		// Drains every start request, including those made by activities launched in this loop,
		// since each launch runs setup before the queue is read again.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Class<?> cls = null;
			try {
				// An intent with no explicit component goes to others. A named class that cannot
				// be loaded fails the test.
				cls = next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				launch((Class<? extends Activity>) cls, next);
			} else {
				others.add(next);
			}
		}
	}

	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Steps until the real time has passed; zero or negative millis take no step.
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs until the condition holds; false when it still does not after the given time. */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each step, so one that already holds returns true
		// without a step. One that comes true on the last step still counts.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/**
	 * The phone's storage is mounted and holds a photo or video listed in MediaStore (Robolectric's
	 * media provider), as the camera leaves it: a row under DCIM/Camera in the table
	 * (MediaStore.Images/Video.Media.EXTERNAL_CONTENT_URI), then the bytes in its file.
	 */
	public Uri media(Uri table, String name, String mime, byte[] bytes) throws IOException {
		// Storage is mounted before the insert, as on a phone whose camera has just saved a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
		// The row is made first; the provider gives its _data path, which write then fills.
		Uri uri = app.getContentResolver().insert(table, values);
		write(uri, bytes);
		return uri;
	}

	/**
	 * Writes the file of a MediaStore row (its _data), as the provider does when an app writes to
	 * the uri (ContentResolver.openOutputStream would need java.io opened to Robolectric on JDK 17).
	 */
	public void write(Uri uri, byte[] bytes) throws IOException {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			// Expects the uri to name exactly one existing row.
			c.moveToFirst();
			File file = new File(c.getString(0));
			// The DCIM/Camera folder may not exist yet in a fresh test.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
		}
	}
}
