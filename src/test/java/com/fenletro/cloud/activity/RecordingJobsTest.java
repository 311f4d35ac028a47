package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.media.LicenceCheck;
import com.fenletro.media.MediaEngine;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Recordings on the SD card and the box, replay and download, against the stand-in cloud. */
public class RecordingJobsTest extends StandInTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}


	/** Signed in at start; the device's long-press menu entry at the index opens the started screen. */
	private Intent fromDeviceMenu(String sn, int entry) throws Exception {
		saveCredentials();
		FragmentManageActivity fma = start();
		GridView grid = grid(fma);
		assertTrue(waitFor(() -> cell(grid, sn) >= 0, WAIT));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, cell(grid, sn), 0);
		AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		menu.performItemClick(null, entry, entry);
		return shadowOf(fma).getNextStartedActivity();
	}

	/** The history screen of cam1001 as the device menu opens it, taken behind the licence check. */
	private McldActivityHistoryList history() throws Exception {
		Intent intent = fromDeviceMenu("cam1001", 1);
		assertEquals(McldActivityHistoryList.class.getName(), intent.getComponent().getClassName());
		McldActivityHistoryList hl = Robolectric.buildActivity(McldActivityHistoryList.class, intent).setup().get();
		assertTrue(says(hl.getWindow().getDecorView(), "invalid licence key"));
		MediaEngine play = field(hl, "mMediaEngine"), download = field(hl, "mDownloadMediaEngine");
		LicenceCheck.passedFor(play);
		LicenceCheck.passedFor(download);
		call(hl, "initBehindLicence");
		return hl;
	}

	private static String segs(Activity hl) {
		BaseAdapter grid = field(hl, "mBoxVideoStickyGridAdapter");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			GridItem item = (GridItem) grid.getItem(i);
			sb.append(item.getMcld_cls_segs().seg_id).append(';');
		}
		return sb.toString();
	}

	/** The bytes of a recording as the stand-in serves it. */
	private byte[] recording(String path) throws Exception {
		try (InputStream in = new URL(cloud.base() + "/media/rec/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Taps (or long-presses) the grid cell showing the adapter's item at the index. */
	private static void tap(GridView grid, Object item, boolean longPress) {
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (grid.getAdapter().getItem(p) == item) {
				if (longPress) {
					grid.getOnItemLongClickListener().onItemLongClick(grid, null, p, p);
				} else {
					grid.getOnItemClickListener().onItemClick(grid, null, p, p);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, String id) {
		a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sids of cam1001's seeded segments (1 h, 2 h, 3 h before this hour) on the newest one's day. */
	private static String newestDay() {
		long hour = System.currentTimeMillis() / 3600000 * 3600000;
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
		StringBuilder sb = new StringBuilder();
		for (int sid = 1; sid <= 3; sid++) {
			sb.append(day.format(hour - sid * 3600000L).equals(day.format(hour - 3600000L)) ? sid + ";" : "");
		}
		return sb.toString();
	}

	@Test
	public void sdCardHistory() throws Exception {
		McldActivityHistoryList hl = history();
		String today = newestDay();
		// browse: the day's pictures (motion-recorded segment 1's and snapshot 4) and segments as the stand-in keeps them
		assertTrue(waitFor(() -> ("1;4;" + today).equals(segs(hl)), WAIT));
		// filter: videos, the events among them (segment 1), all again
		click(hl, "button_video");
		click(hl, "button_event");
		assertEquals("1;", segs(hl));
		click(hl, "button_all");
		assertEquals(today, segs(hl));
		// calendar: the day with recordings is marked
		click(hl, "button_calendar");
		java.util.Set<String> marked = field(field(hl, "mPopupWindow"), "mDaysWithData");
		assertEquals(java.util.Collections.singleton(new java.text.SimpleDateFormat("yyyyMMdd").format(
				System.currentTimeMillis() / 3600000 * 3600000 - 3600000)), marked);
		click(hl, "button_calendar");
		// play (behind the licence check): a replay channel on the segment's ccm_replay URL
		GridView grid = field(hl, "mGridView");
		BaseAdapter items = field(hl, "mBoxVideoStickyGridAdapter");
		tap(grid, items.getItem(0), false);
		click(hl, "startplay");
		MediaEngine play = field(hl, "mMediaEngine");
		assertTrue(waitFor(() -> (int) field(hl, "mChannelId") > 0, WAIT));
		assertTrue(((String) field(hl, "jsonParamsPlayBack")).contains(cloud.base() + "/media/rec/cam1001/1/1'"));
		assertTrue(waitFor(() -> play.channelCtrl((int) field(hl, "mChannelId"), "query", "{}").data
				.contains("\"video_width\":64"), WAIT));
		// download: a file of the recording's bytes
		click(hl, "button_download");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.sweet_cancel_button).performClick();
		}
		File file = new File((String) field(hl, "localDirectPath"));
		byte[] recording = recording("cam1001/1/1");
		assertTrue(waitFor(() -> file.length() == recording.length, 20000));
		assertArrayEquals(recording, Files.readAllBytes(file.toPath()));
		// delete: the segment leaves the stand-in
		tap(grid, items.getItem(0), true);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		assertTrue(waitFor(() -> !segs(hl).contains("1;"), WAIT));
		assertThrows(java.io.FileNotFoundException.class, () -> recording("cam1001/1/1"));
	}

	@Test
	public void downloadASnapshotFromTheHistory() throws Exception {
		McldActivityHistoryList hl = history();
		assertTrue(waitFor(() -> segs(hl).startsWith("1;4;"), WAIT));
		// the snapshot (4) shows its picture; download saves that picture in the pictures folder
		tap(field(hl, "mGridView"), ((BaseAdapter) field(hl, "mBoxVideoStickyGridAdapter")).getItem(1), false);
		assertTrue(waitFor(() -> field(hl, "mThumbnail") != null, WAIT));
		click(hl, "button_download");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.sweet_cancel_button).performClick();
		}
		File[] saved = new File(Environment.getExternalStorageDirectory(), app.LOCAL_VIDEO_PICTURE).listFiles();
		assertEquals(1, saved == null ? 0 : saved.length);
	}

	@Test
	public void boxRecordings() throws Exception {
		// the box in the device list opens its info: the cameras it records
		saveCredentials();
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		GridView devs = ((PullToRefreshGridView) fma.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(waitFor(() -> cell(devs, "box2001") >= 0, WAIT));
		devs.getOnItemClickListener().onItemClick(devs, null, cell(devs, "box2001"), 0);
		McldActivityBoxInfo info = Robolectric.buildActivity(McldActivityBoxInfo.class,
				shadowOf(fma).getNextStartedActivity()).setup().get();
		GridView ipcs = info.findViewById(R.id.gridview_ipcs);
		assertTrue(waitFor(() -> ipcs.getAdapter().getCount() == 2, WAIT));
		// each under its name
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		assertTrue(says(ipcs, "Front door") && says(ipcs, "Garden"));
		// a camera opens its recordings on the box
		ipcs.getOnItemClickListener().onItemClick(ipcs, null, 0, 0);
		McldActivityBoxVideo box = Robolectric.buildActivity(McldActivityBoxVideo.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		String today = newestDay();
		assertTrue(waitFor(() -> ("1;4;" + today).equals(segs(box)), WAIT));
		// the event videos: motion-recorded segment 1; it opens the player, which meets the licence check
		click(box, "button_video");
		click(box, "button_event");
		assertEquals("1;", segs(box));
		tap(field(box, "mGridView"), ((BaseAdapter) field(box, "mBoxVideoStickyGridAdapter")).getItem(0), false);
		Intent play = shadowOf(box).getNextStartedActivity();
		assertTrue(play.getStringExtra("token").startsWith("cam1001_1_1_"));
		McldActivityBoxVideoPlay player = Robolectric.buildActivity(McldActivityBoxVideoPlay.class, play).setup().get();
		assertTrue(says(player.getWindow().getDecorView(), "invalid licence key"));
		// behind the check: play it from the box, then download it
		LicenceCheck.passedFor(field(player, "mMediaEngine"));
		LicenceCheck.passedFor(field(player, "mDownloadMediaEngine"));
		call(player, "initBehindLicence");
		click(player, "startplay");
		assertTrue(waitFor(() -> (int) field(player, "mChannelId") > 0, WAIT));
		assertTrue(((String) field(player, "jsonParamsPlayBack")).contains(cloud.base() + "/media/rec/cam1001/1/1'"));
		// the play reply leaves the download button usable
		View download = player.findViewById(R.id.download);
		assertTrue(download.isEnabled());
		click(player, "download");
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_cancel_button).performClick();
		File file = new File((String) field(player, "localDirectPath"));
		byte[] recording = recording("cam1001/1/1");
		assertTrue(waitFor(() -> file.length() == recording.length, 20000));
		// and so does the end of the download
		assertTrue(waitFor(() -> (int) field(player, "mDownloadChannelId") == 0, 20000));
		assertTrue(download.isEnabled());
		// the tab screen a box's camera opens in the other styles (Robolectric starts no tab activity)
		McldActivityTabVideo tabs = Robolectric.buildActivity(McldActivityTabVideo.class, new Intent(app,
				McldActivityTabVideo.class).putExtra("SerialNumber", "box2001").putExtra("SerialNumber2", "cam1001")
				.putExtra("fromBoxInfo", true)).setup().get();
		assertEquals("history", ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void boxFiltersListEachRecordingOnce() throws Exception {
		// cam1001's recordings on box2001, as the box's info screen opens them
		saveCredentials();
		McldActivityBoxVideo box = Robolectric.buildActivity(McldActivityBoxVideo.class, new Intent(app,
				McldActivityBoxVideo.class).putExtra("SerialNumber", "box2001").putExtra("SerialNumber2", "cam1001")
				.putExtra("isLocalDevOperation", false).putExtra("spv", "1")).setup().get();
		String today = newestDay();
		assertTrue(waitFor(() -> ("1;4;" + today).equals(segs(box)), WAIT));
		// the event videos merged by the hour, then by the half hour again
		click(box, "button_video");
		click(box, "button_event");
		click(box, "button_hour");
		click(box, "button_hhour");
		assertEquals("1;", segs(box));
		// all videos merged by the hour, then pictures, then all kinds (merged by the half hour)
		click(box, "button_all");
		click(box, "button_hour");
		click(box, "button_pic");
		click(box, "button_f_all");
		assertEquals("1;4;" + today, segs(box));
	}

	@Test
	public void replayAndDownloadOneRecording() throws Exception {
		// the player opened with the extras it reads, for cam1001's stand-in segment 1/2 (4 s)
		saveCredentials();
		long start = System.currentTimeMillis() / 3600000 * 3600000 - 2 * 3600000L;
		ActivityController<McldActivityVideoPlay> screen = Robolectric.buildActivity(McldActivityVideoPlay.class,
				new Intent(app, McldActivityVideoPlay.class).putExtra("boxVideo", false).putExtra("SerialNumber", "cam1001")
						.putExtra("token", "cam1001_1_2").putExtra("img_token", "cam1001_p0_1_2").putExtra("date", start / 1000 + "")
						.putExtra("duration", "4000").putExtra("isLocalDevOperation", false)).setup();
		McldActivityVideoPlay vp = screen.get();
		assertTrue(says(vp.getWindow().getDecorView(), "invalid licence key"));
		// behind the check: both engines where granted licences leave them
		MediaEngine play = field(vp, "mMediaEngine"), download = new MediaEngine(vp);
		LicenceCheck.passedFor(play);
		LicenceCheck.passedFor(download);
		Field engine = McldActivityVideoPlay.class.getDeclaredField("mDownloadMediaEngine");
		engine.setAccessible(true);
		engine.set(vp, download);
		call(vp, "initBehindLicence");
		// play: a replay channel on the segment's ccm_replay URL, reading its frames
		click(vp, "startplay");
		assertTrue(waitFor(() -> (int) field(vp, "mChannelId") > 0, WAIT));
		assertTrue(((String) field(vp, "jsonParamsPlayBack")).contains(cloud.base() + "/media/rec/cam1001/1/2'"));
		assertTrue(waitFor(() -> play.channelCtrl((int) field(vp, "mChannelId"), "query", "{}").data
				.contains("\"video_width\":64"), WAIT));
		// download: the progress ring while it runs; done at the recording's length, its bytes in the file named
		click(vp, "download");
		View ring = vp.findViewById(R.id.roundProgressBar2), done = vp.findViewById(R.id.download_statuss);
		assertTrue(waitFor(() -> (int) field(vp, "mDownloadChannelId") > 0, WAIT));
		assertTrue(ring.isShown());
		assertTrue(waitFor(done::isShown, 20000));
		assertFalse(ring.isShown());
		assertEquals(100, (int) field(vp, "mProgressCount"));
		assertArrayEquals(recording("cam1001/1/2"), Files.readAllBytes(new File((String) field(vp, "localDirectPath")).toPath()));
		// leave the screen
		click(vp, "button_back");
		assertTrue(vp.isFinishing());
		screen.pause().stop().destroy();
	}

	@Test
	public void leaveAReplayRefusedByTheLicenceCheck() throws Exception {
		ActivityController<McldActivityVideoPlay> screen = Robolectric.buildActivity(McldActivityVideoPlay.class,
				new Intent(app, McldActivityVideoPlay.class).putExtra("SerialNumber", "cam1001").putExtra("token", "cam1001_1_2")
						.putExtra("img_token", "cam1001_p0_1_2").putExtra("duration", "4000")).setup();
		McldActivityVideoPlay vp = screen.get();
		assertTrue(says(vp.getWindow().getDecorView(), "invalid licence key"));
		// back: the screen closes and goes away
		vp.onBackPressed();
		assertTrue(vp.isFinishing());
		screen.pause().stop().destroy();
	}
}
