package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.VideoView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.GridView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.service.PickService;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;

/** My folder, local video play and share, alarm notifications; against the stand-in cloud. */
public class LocalFilesAlarmJobsTest extends StandInTest {
	private FileUtils files;

	@Before
	public void mountFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		files = FileUtils.getInstance(app, app.getFilesDir().getPath());
	}

	/** Saves a camera recording of the given day as the live view's local record does: info, video, picture. */
	private McldLocalVideo record(String pic, long seconds) throws Exception {
		McldLocalVideo v = new McldLocalVideo();
		v.serialNumber = "cam1001";
		v.nickName = "Front door";
		v.videoAddress = "LocalVideo";
		v.picAddress = pic;
		v.date = String.valueOf(seconds);
		v.duration = "4000";
		LocalVideoUtils utils = new LocalVideoUtils(files, app);
		utils.saveVideo(v);
		utils.savePicture(v, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Files.write(video(v).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		return v;
	}

	private File video(McldLocalVideo v) {
		return new File(files.getStorageDirectory(app.LOCAL_VIDEO), v.videoAddress + v.picAddress + ".mp4");
	}

	/** Every view of the type under v, in layout order. */
	private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	private static void confirmDelete(Activity a) {
		click(a, R.id.btn_selectdelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myFolderListsByCameraAndDayDeletesAndSelectsAll() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		McldLocalVideo today = record("p2_aaaaaaaaaaaa", now), older = record("p2_bbbbbbbbbbbb", now - 3 * 86400);
		// a snapshot saved as the snapshot screen names it
		new LocalVideoUtils(files, app).saveVideo_Picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				app.LOCAL_VIDEO_PICTURE, "cam1001_isIpc 2024-05-01 12:00:00");
		File snap = new File(files.getStorageDirectory(app.LOCAL_VIDEO_PICTURE), "cam1001_isIpc 2024-05-01 12:00:00.PNG");
		ActivityController<McldActivityMyLocalDownloadGrid> gc = Robolectric.buildActivity(McldActivityMyLocalDownloadGrid.class).setup();
		McldActivityMyLocalDownloadGrid grid = gc.get();
		ExpandableListView cameras = grid.findViewById(R.id.listview_group);
		assertEquals(app.getString(R.string.mcs_camera), cameras.getExpandableListAdapter().getGroup(0));
		GridView cells = all(cameras, GridView.class, new ArrayList<>()).get(0);
		assertEquals("Front door", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_sorp_name)).getText());
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		ActivityController<McldMyLocalDownloadList> lc = Robolectric.buildActivity(McldMyLocalDownloadList.class, intent).setup();
		McldMyLocalDownloadList list = lc.get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView days = all(list.findViewById(R.id.localfile_viewpager), ExpandableListView.class,
				new ArrayList<>()).get(0);
		assertEquals(2, days.getExpandableListAdapter().getGroupCount());

		// delete the older one
		click(list, R.id.button_function);
		List<CheckBox> boxes = all(days, CheckBox.class, new ArrayList<>());
		assertEquals(2, boxes.size());
		boxes.get(1).performClick();
		confirmDelete(list);
		assertFalse(video(older).exists());
		assertTrue(video(today).exists());
		assertEquals(1, days.getExpandableListAdapter().getGroupCount());

		// back in the folder, select every camera and delete: the rest goes, the snapshot too
		lc.pause().stop().destroy();
		gc.pause().stop().restart().resume();
		click(grid, R.id.button_function);
		click(grid, R.id.btn_selectall);
		boxes = all(cameras, CheckBox.class, new ArrayList<>());
		assertTrue(boxes.size() == 1 && boxes.get(0).isChecked());
		confirmDelete(grid);
		assertFalse(video(today).exists() || snap.exists());
		assertTrue(grid.findViewById(R.id.nodownloadrelativelayout).isShown());
	}

	@Test
	public void myFolderShowsTheFilesThatCameWhileAway() throws Exception {
		// empty: the empty page, with no trash button, also when the user comes back
		ActivityController<McldActivityMyLocalDownloadGrid> gc = Robolectric.buildActivity(McldActivityMyLocalDownloadGrid.class).setup();
		McldActivityMyLocalDownloadGrid grid = gc.get();
		gc.pause().stop().restart().resume();
		assertTrue(grid.findViewById(R.id.nodownloadrelativelayout).isShown());
		assertFalse(grid.findViewById(R.id.button_function).isShown());
		// a recording saved meanwhile: back in the folder it is listed under its camera
		gc.pause().stop();
		record("p2_dddddddddddd", System.currentTimeMillis() / 1000);
		gc.restart().resume();
		ExpandableListView cameras = grid.findViewById(R.id.listview_group);
		assertTrue(cameras.isShown());
		assertEquals(app.getString(R.string.mcs_camera), cameras.getExpandableListAdapter().getGroup(0));
		assertFalse(grid.findViewById(R.id.nodownloadrelativelayout).isShown());
		assertTrue(grid.findViewById(R.id.button_function).isShown());
	}

	@Test
	public void deleteASnapshotFromACamerasPhotoTab() throws Exception {
		McldLocalVideo kept = record("p2_dddddddddddd", System.currentTimeMillis() / 1000);
		new LocalVideoUtils(files, app).saveVideo_Picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				app.LOCAL_VIDEO_PICTURE, "cam1001_isIpc 2024-05-01 12:00:00");
		File snap = new File(files.getStorageDirectory(app.LOCAL_VIDEO_PICTURE), "cam1001_isIpc 2024-05-01 12:00:00.PNG");
		// the camera's list opened on its recordings, then its photo tab
		ActivityController<McldMyLocalDownloadList> lc = Robolectric.buildActivity(McldMyLocalDownloadList.class,
				new Intent(app, McldMyLocalDownloadList.class).putExtra("select_video", kept)).setup();
		McldMyLocalDownloadList list = lc.get();
		((ViewPager) list.findViewById(R.id.localfile_viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(list, R.id.button_function);
		// the photo tab's list: the one that shows the snapshot's time
		ExpandableListView photos = null;
		for (ExpandableListView e : all(list.findViewById(R.id.localfile_viewpager), ExpandableListView.class, new ArrayList<>())) {
			photos = says(e, "12:00:00", v -> true) ? e : photos;
		}
		List<CheckBox> boxes = all(photos, CheckBox.class, new ArrayList<>());
		assertEquals(1, boxes.size());
		boxes.get(0).performClick();
		confirmDelete(list);
		assertFalse(snap.exists());
		assertTrue(video(kept).exists());
		lc.destroy();
	}

	@Test
	public void playALocalVideoAndShareItOnTheLan() throws Exception {
		McldLocalVideo v = record("p2_cccccccccccc", System.currentTimeMillis() / 1000);
		// the phone is on Wi-Fi with the loopback address, so the shared page stays on this machine
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		ActivityController<McldMyLocalDownloadList> lc = Robolectric.buildActivity(McldMyLocalDownloadList.class,
				new Intent(app, McldMyLocalDownloadList.class).putExtra("select_video", v)).setup();
		McldMyLocalDownloadList list = lc.get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView cells = all(list.findViewById(R.id.localfile_viewpager), GridView.class, new ArrayList<>()).get(0);
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		McldActivityLocalVideoPlay play = Robolectric.buildActivity(McldActivityLocalVideoPlay.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoview));
		assertEquals(video(v).getPath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// save picture: no frame to put in the gallery here, and the screen stays
		click(play, R.id.save_picture);
		assertFalse(play.isFinishing());

		// share: the page names the file, and the file comes back over HTTP
		click(play, R.id.share_btn);
		TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertTrue(prompt.getText().toString().contains("http://127.0.0.1:7080"));
		URL url = new URL("http://127.0.0.1:7080/" + v.videoAddress + v.picAddress + ".mp4");
		try (InputStream in = url.openStream()) {
			assertArrayEquals(Files.readAllBytes(video(v).toPath()), in.readAllBytes());
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.close_share).performClick();
		lc.destroy();
	}

	@Test
	public void alarmReachesNotificationAndDeviceList() throws Exception {
		saveCredentials();
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		assertTrue(waitFor(() -> badge(fma, "cam1001", R.id.event_sos) == View.GONE, WAIT));
		// the signed-in device list asks McldApp to start the push service
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !PickService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		ServiceController<PickService> service = Robolectric.buildService(PickService.class, started).create();
		assertTrue(waitFor(() -> app.iMmqCreated, WAIT));

		cloud.raise("cam1001", "alert", "sos");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(4) != null, WAIT));
		Notification n = shadowOf(nm).getNotification(4);
		// the camera's name, the alarm and the external device that raised it
		assertEquals("Front door" + app.getString(R.string.mcs_sosalt) + "(Door sensor)", shadowOf(n).getContentText().toString());
		assertEquals(1, n.number);
		assertTrue(waitFor(() -> badge(fma, "cam1001", R.id.event_sos) == View.VISIBLE, WAIT));
		service.destroy();
	}
}
