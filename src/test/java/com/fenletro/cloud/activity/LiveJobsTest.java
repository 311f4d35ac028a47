package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.media.LicenceCheck;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The live screens as the device grid opens them, against the stand-in cloud. */
public class LiveJobsTest extends StandInTest {
	static View view(Activity a, String name) {
		return a.findViewById(MResource.getViewIdByName(a, name));
	}

	/** Signed in, the camera's cell clicked in the device grid: the screen it starts. */
	private Intent fromCell(String sn, Class<? extends Activity> cls) throws Exception {
		FragmentManageActivity fma = signedIn();
		GridView grid = grid(fma);
		assertTrue(waitFor(() -> cell(grid, sn) >= 0, WAIT));
		grid.performItemClick(null, cell(grid, sn), 0);
		Intent intent = shadowOf(fma).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The live screen as the camera's cell opens it; the engine refuses the key: the licence message shows, the play fails. */
	private McldActivityPlay live(String sn) throws Exception {
		ActivityController<McldActivityPlay> ac = Robolectric.buildActivity(McldActivityPlay.class,
				fromCell(sn, McldActivityPlay.class)).create();
		assertTrue(says(ac.get().getWindow().getDecorView(), app.getString(R.string.mcs_invalid_licence_key),
				v -> v.getVisibility() == View.VISIBLE));
		McldActivityPlay a = ac.start().postCreate(null).resume().visible().get();
		assertTrue(waitFor(() -> view(a, "play_fail_layout").isShown(), WAIT));
		return a;
	}

	/** Behind the licence check by test code alone: the engine as a granted licence leaves it, then the screen's own code from there on. */
	static MediaEngine behind(Activity a) throws Exception {
		MediaEngine engine = get(a, "mMediaEngine");
		LicenceCheck.passedFor(engine);
		call(a, "initBehindLicence");
		return engine;
	}

	/** The engine stand-in's channel behind a MediaEngine channel id. */
	static Object mecChannel(MediaEngine e, int chl) throws Exception {
		Object id = get(((Map<?, ?>) get(e, "mMapChannel")).get(chl), "mMecChlId");
		return ((Map<?, ?>) get(get(e, "mMec"), "mChannels")).get(id);
	}

	static JSONObject query(MediaEngine e, int chl) throws Exception {
		MediaEngineEvent evt = e.channelCtrl(chl, "query", "{}");
		return evt == null ? new JSONObject() : new JSONObject(evt.data);
	}

	static MotionEvent touch(long t, int action, float x, float y) {
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** Two fingers moving apart from 100 to 200 px over the view: a pinch to zoom 2. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		for (int spread : new int[]{100, 200}) {
			MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			pp[1].id = 1;
			pc[1].x = spread;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void liveView() throws Exception {
		McldActivityPlay play = live("cam1001");
		MediaEngine engine = behind(play);
		view(play, "play_fail_btn").performClick();
		// channel: the live channel links and its figures rise; speed: the text follows them
		TextView speed = (TextView) view(play, "text_downloadspeed");
		assertTrue(waitFor(() -> speed.getText().toString().matches("[1-9]\\d*KB"), WAIT));
		int chl = get(play, "mChannelIdPlay");
		long bytes = query(engine, chl).getLong("total_bytes");
		assertTrue(waitFor(() -> { try { return query(engine, chl).getLong("total_bytes") > bytes; } catch (Exception e) { return false; } }, WAIT));
		// speaker: its box turns it off
		view(play, "checkbox_speaker").performClick();
		assertEquals(false, app.GetParam("speaker"));
		assertEquals(true, get(mecChannel(engine, chl), "speakerMute"));
		// quality: a profile token change plays again
		view(play, "txt_sharpness3").performClick();
		assertTrue(waitFor(() -> { try { return (Integer) get(play, "mChannelIdPlay") > chl; } catch (Exception e) { return false; } }, WAIT));
		assertEquals("cif", app.GetParam("profile_token"));
		// zoom: a pinch on the video
		pinch(view(play, "linearlayout_total"));
		assertEquals(0.5f, (Float) get(get(engine, "mMrender"), "mZoomSrcWidth"), 0.01f);
	}

	@Test
	public void fisheyeViewModes() throws Exception {
		// the fisheye camera's cell opens the fisheye screen; its play reply meets the licence check
		McldActivityEyePlay eye = Robolectric.buildActivity(McldActivityEyePlay.class,
				fromCell("cam1006", McldActivityEyePlay.class)).setup().get();
		String msg = app.getString(R.string.mcs_invalid_licence_key);
		assertTrue(waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// behind the check: the live channel's frames reach the renderer and calibrate the circle
		behind(eye);
		assertTrue(waitFor(() -> GLFrameRenderer.mRgbRes[14].width == 64, WAIT));
		// the view modes switch the renderer's mode fields
		view(eye, "choose_eye_type").performClick();
		assertEquals(View.VISIBLE, view(eye, "eye_choose_option_layout").getVisibility());
		view(eye, "eye_four_type").performClick();
		assertEquals(2, GLFrameRenderer.eyeMode);
		assertEquals(0, GLFrameRenderer.displayMode);
		assertEquals(View.GONE, view(eye, "eye_choose_option_layout").getVisibility());
		String[] modes = {"eye_one_type", "eye_adjust_type", "eye_wall_type", "eye_cyomder_type"};
		int[] display = {3, 7, 6, 5};
		for (int i = 0; i < modes.length; i++) {
			view(eye, modes[i]).performClick();
			assertEquals(display[i], GLFrameRenderer.displayMode);
			assertEquals(0, GLFrameRenderer.eyeMode);
		}
		view(eye, "eye_mix_type").performClick();
		assertTrue(GLFrameRenderer.bMixMode && GLFrameRenderer.isChooseMix);
	}

	@Test
	public void fisheyeSettingsPopupChangesTheQuality() throws Exception {
		McldActivityEyePlay eye = Robolectric.buildActivity(McldActivityEyePlay.class,
				fromCell("cam1006", McldActivityEyePlay.class)).setup().get();
		behind(eye);
		view(eye, "imageview_setting").performClick();
		assertTrue(waitFor(() -> { try { return ((McurisePopupWindow) get(eye, "mcurisePopupWindow")).isShowing(); } catch (Exception e) { return false; } }, WAIT));
		// the popup's resolution choice: the profile token it names, and a new play that meets the licence check
		int toasts = ShadowToast.shownToastCount();
		((View) get(get(eye, "mcurisePopupWindow"), "mRadioButtonMax")).performClick();
		assertEquals("720p", app.GetParam("profile_token"));
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts, WAIT));
	}

	@Test
	public void talkInPhoneMode() throws Exception {
		// Me tab -> More options -> Speak mode
		FragmentManageActivity fma = start();
		click(fma, R.id.layout_mine);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_more_options));
		McldActivityOption option = next(fma, McldActivityOption.class);
		tap(option.findViewById(R.id.setting_listview), option.getString(R.string.mcs_speak_mode));
		McldActivityTalkModel mode = next(option, McldActivityTalkModel.class);
		view(mode, "phone_Layout").performClick();
		assertTrue(((CompoundButton) view(mode, "phone_mode_readio")).isChecked());
		assertEquals("phone", SharedPrefsUtils.getParam(app, "talk_model"));
		// Play reads the mode; behind the licence check the mic opens at once in phone mode
		McldActivityPlay play = live("cam1001");
		behind(play);
		view(play, "play_fail_btn").performClick();
		assertTrue(waitFor(() -> { try { return (Integer) get(play, "mChannelIdPlay") > 0; } catch (Exception e) { return false; } }, WAIT));
		view(play, "checkbox_micphone").performClick();
		// the talk channel sends the microphone to the camera's ccm_talk URL
		assertTrue(waitFor(() -> cloud.media.talkedBytes("cam1001") > 0, WAIT));
		assertEquals(View.VISIBLE, view(play, "progress_talk_tip").getVisibility());
		// the mic unchecked ends the talk: the mic level poll's timer is cancelled (it takes no more tasks)
		Timer poll = get(play, "mMicVolumeTimer");
		view(play, "checkbox_micphone").performClick();
		assertThrows(IllegalStateException.class, () -> poll.schedule(new TimerTask() { public void run() {} }, 0));
	}

	/** A device click event for the camera, as the message pick broadcasts it. */
	private void deviceClick(String sn, int uptime) {
		McldAlarmMsg msg = new McldAlarmMsg();
		msg.setSn(sn);
		msg.setType("event");
		msg.setCode("event");
		msg.setHashMap(new HashMap<>(Map.of("click", "1", "uptime", "" + uptime)));
		Bundle b = new Bundle();
		b.putSerializable("bundle", new ArrayList<>(List.of(msg)));
		app.sendBroadcast(new Intent(app.mBroadcastAction).putExtras(b));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceClicksOpenTheSnapshot() throws Exception {
		McldActivityPlay play = live("cam1001");
		behind(play);
		clicksOpenTheSnapshot(play, "cam1001");
		// the fisheye screen alike
		clicksOpenTheSnapshot(Robolectric.buildActivity(McldActivityEyePlay.class,
				fromCell("cam1006", McldActivityEyePlay.class)).setup().get(), "cam1006");
	}

	private void clicksOpenTheSnapshot(Activity screen, String sn) throws Exception {
		// a double click: the snapshot screen opens 3 s after the first, counted as a double
		deviceClick(sn, 10000);
		deviceClick(sn, 11000);
		assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, WAIT));
		Intent snap = shadowOf(screen).getNextStartedActivity();
		assertEquals(McldActivitySnapshot.class.getName(), snap.getComponent().getClassName());
		assertEquals(1, snap.getIntExtra("click_times", -1));
		assertTrue(waitFor(() -> { try { return (Integer) get(screen, "mLastUpTime") == 0 && (Integer) get(screen, "mClickTimes") == 0; } catch (Exception e) { return false; } }, WAIT));
		// a later single click opens it again
		deviceClick(sn, 30000);
		assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, WAIT));
		snap = shadowOf(screen).getNextStartedActivity();
		assertEquals(McldActivitySnapshot.class.getName(), snap.getComponent().getClassName());
		assertEquals(0, snap.getIntExtra("click_times", -1));
	}

	@Test
	public void recordAndSnapshot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		McldActivityPlay play = live("cam1001");
		behind(play);
		view(play, "play_fail_btn").performClick();
		// record: once the video flows its box is enabled; the record channel writes under the app's folder
		CompoundButton record = (CompoundButton) view(play, "checkbox_record");
		assertTrue(waitFor(record::isEnabled, WAIT));
		record.performClick();
		File mp4 = new File((String) get(play, "localDirectPath"));
		assertTrue(mp4.getParent().equals(Environment.getExternalStorageDirectory() + "/mcld_video") && mp4.getName().matches("LocalVideop2_[\\w-]{12}\\.mp4"));
		assertTrue(waitFor(() -> mp4.length() > 10000, WAIT));
		record.performClick();
		long size = mp4.length();
		Thread.sleep(500);
		assertEquals(size, mp4.length());
		// snapshot: the reply opens the snapshot screen, which shows the picture and saves it
		view(play, "imageview_snapshot").performClick();
		McldActivitySnapshot snap = next(play, McldActivitySnapshot.class);
		ImageView picture = (ImageView) view(snap, "snopshot");
		assertTrue(waitFor(() -> picture.getDrawable() != null, WAIT));
		view(snap, "download").performClick();
		FileUtils files = FileUtils.getInstance(snap, snap.getFilesDir().getPath());
		File saved = new File(files.getStorageDirectory(app.LOCAL_VIDEO_PICTURE), "cam1001_isIpc " + snap.getIntent().getStringExtra("time") + ".PNG");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void ptzCameraSettingsAndCruise() throws Exception {
		McldActivityPlay play = live("cam1001");
		behind(play);
		// PTZ: a swipe to the left over the video turns the camera
		View video = view(play, "linearlayout_total");
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300, 100));
		video.dispatchTouchEvent(touch(t + 100, MotionEvent.ACTION_UP, 20, 100));
		assertEquals(View.VISIBLE, view(play, "progress_ptz").getVisibility());
		assertTrue(waitFor(() -> view(play, "progress_ptz").getVisibility() == View.GONE, WAIT));
		// the settings popup: the brightness bar sets the camera's image
		view(play, "imageview_setting").performClick();
		assertTrue(waitFor(() -> { try { return ((McurisePopupWindow) get(play, "mcurisePopupWindow")).isShowing(); } catch (Exception e) { return false; } }, WAIT));
		McurisePopupWindow popup = get(play, "mcurisePopupWindow");
		SeekBar light = get(popup, "mSeekBarLight");
		// a tap at 80 on the bar's scale
		float x = light.getPaddingLeft() + 80f * (light.getWidth() - light.getPaddingLeft() - light.getPaddingRight()) / light.getMax();
		light.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, light.getHeight() / 2f));
		light.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x, light.getHeight() / 2f));
		final mcld_ctx_cam_get cg = new mcld_ctx_cam_get();
		cg.sn = "cam1001";
		assertTrue(waitFor(() -> { try { return ((mcld_ret_cam_get) ask(h -> { cg.handler = h; app.mAgent.cam_get(cg); })).brightness == 80; } catch (Exception e) { return false; } }, WAIT));
		// cruise (on the same popup in this style): it holds the camera's saved point 3
		assertTrue(popup.mRelativeLayoutCurise.isShown());
		assertTrue(waitFor(() -> popup.addpoints.contains(3), WAIT));
		String turned = cloud.turnedTo("cam1001");
		assertTrue(!turned.equals("0,0") && !turned.equals("30,-10"));
		// point 1 is stored where the camera turned to
		popup.button[0].performClick();
		popup.button_save.performClick();
		assertTrue(waitFor(() -> popup.button_delete.getVisibility() == View.VISIBLE, WAIT));
		// a tap on a saved point turns the camera back to it
		popup.button[2].performClick();
		assertTrue(waitFor(() -> cloud.turnedTo("cam1001").equals("30,-10"), WAIT));
		popup.button[0].performClick();
		assertTrue(waitFor(() -> cloud.turnedTo("cam1001").equals(turned), WAIT));
	}

	@Test
	public void helpForADisconnectedCamera() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		McldActivityPlay play = live("cam1002");
		// the offline camera's panel offers help
		assertTrue(waitFor(() -> view(play, "play_fail_offline_btn").isShown(), WAIT));
		view(play, "play_fail_offline_btn").performClick();
		McldActivityHelp help = next(play, McldActivityHelp.class);
		WebView web = (WebView) view(help, "help_webview");
		assertEquals("file:///android_asset/add_device_html/disconnected_help.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(waitFor(() -> app.mSmartWifiCfg, WAIT));
		// the page asks for its parameters: the Wi-Fi button is offered
		Object js = shadowOf(web).getJavascriptInterface("McldActivityNativeJS");
		call(js, "callNative", "get_native_param", "&loadweb=disconnected_help", "");
		assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("open_wifi_btn:\"1\""), WAIT));
		// its Wi-Fi button opens the reconfiguration wizard, whose page is given this camera
		call(js, "callNative", "reconfig_wifi_action", "", "");
		McldActivityWebHybrid wizard = next(help, McldActivityWebHybrid.class);
		WebView page = wizard.findViewById(R.id.hybrid_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("htmlName=add_device_html/add_device_connect_power.html"));
		call(shadowOf(page).getJavascriptInterface("McldActivityNativeJS"), "callNative", "get_native_param", "&loadweb=add_device_connect_power", "on_param");
		assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("\"device_id\":\"cam1002\""), WAIT));
	}
}
