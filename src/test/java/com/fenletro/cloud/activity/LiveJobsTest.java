package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.media.LicenceCheck;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MResource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-18: the live screens as the device grid opens them, against the stand-in cloud. */
public class LiveJobsTest extends StandInTest {
	@Before
	public void signInWithList() throws Exception {
		saveCredentials();
		// the device list: refresh, then mdevslist as CloudDevlistFragment fills it
		final mcld_ctx_devs_refresh r = new mcld_ctx_devs_refresh();
		assertNull(((mcld_ret) ask(h -> { r.handler = h; app.mAgent.devs_refresh(r); })).result);
		app.mdevslist.clear();
		for (int i = 0; i < app.mAgent.mDevs.get_dev_counts(); i++) {
			app.mdevslist.add(app.mAgent.mDevs.get_dev_by_index(i));
		}
	}

	static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	static View view(Activity a, String name) {
		return a.findViewById(MResource.getViewIdByName(a, name));
	}

	/** Opens the screen as the device grid does; the engine refuses the key: the licence message shows. */
	private <T extends Activity> T open(Class<T> cls, Intent extras) throws Exception {
		ActivityController<T> ac = Robolectric.buildActivity(cls, extras.setClass(app, cls)).create();
		assertTrue(says(ac.get().getWindow().getDecorView(), app.getString(R.string.mcs_invalid_licence_key),
				v -> v.getVisibility() == View.VISIBLE));
		T a = ac.start().postCreate(null).resume().visible().get();
		// the refused engine makes no channel: the play fails and offers a retry
		assertTrue(waitFor(() -> view(a, "play_fail_layout").isShown(), WAIT));
		return a;
	}

	/**
	 * Behind the licence check: the engine as a granted licence leaves it, the screen's engine
	 * callback added, and the named fields bound to their views (field, view name pairs) as the
	 * screen binds them after a granted check.
	 */
	static MediaEngine behind(Activity a, String... fieldViews) throws Exception {
		MediaEngine engine = (MediaEngine) get(a, "mMediaEngine");
		LicenceCheck.passedFor(engine);
		engine.addCallback((MediaEngine.Callback) get(a, "mMediaEngineCallback"));
		for (int i = 0; i < fieldViews.length; i += 2) {
			set(a, fieldViews[i], view(a, fieldViews[i + 1]));
		}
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

	/** Two fingers moving apart from 100 to 200 px: a pinch to zoom 2. */
	static void pinch(View.OnTouchListener l, View v) {
		long t = SystemClock.uptimeMillis();
		for (int spread : new int[]{100, 200}) {
			MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
			MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			pp[1].id = 1;
			pc[1].x = spread;
			l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void liveView() throws Exception {
		McldActivityPlay play = open(McldActivityPlay.class, new Intent().putExtra("SerialNumber", "cam1001")
				.putExtra("s_ratio", app.getDevBySerialNumber("cam1001").s_ratio));
		MediaEngine engine = behind(play, "mPlaySpeedTextView", "text_downloadspeed",
				"mCheckBoxRecord", "checkbox_record", "mCheckBoxSpeaker", "checkbox_speaker");
		view(play, "play_fail_btn").performClick();
		// channel: the live channel links and its figures rise; speed: the text follows them
		TextView speed = (TextView) view(play, "text_downloadspeed");
		assertTrue(waitFor(() -> speed.getText().toString().matches("[1-9]\\d*KB"), WAIT));
		int chl = (Integer) get(play, "mChannelIdPlay");
		long bytes = query(engine, chl).getLong("total_bytes");
		assertTrue(waitFor(() -> { try { return query(engine, chl).getLong("total_bytes") > bytes; } catch (Exception e) { return false; } }, WAIT));
		// speaker
		CompoundButton speaker = (CompoundButton) view(play, "checkbox_speaker");
		speaker.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) get(play, "mOnCheckedChangeListener"));
		speaker.setChecked(true);
		speaker.setChecked(false);
		assertEquals(false, app.GetParam("speaker"));
		assertEquals(true, get(mecChannel(engine, chl), "speakerMute"));
		// quality: a profile token change plays again
		view(play, "txt_sharpness3").performClick();
		assertTrue(waitFor(() -> { try { return (Integer) get(play, "mChannelIdPlay") > chl; } catch (Exception e) { return false; } }, WAIT));
		assertEquals("cif", app.GetParam("profile_token"));
		// zoom: a pinch on the video
		pinch((View.OnTouchListener) get(play, "mOnTouchListenerLayout"), view(play, "linearlayout_total"));
		assertEquals(0.5f, (Float) get(get(engine, "mMrender"), "mZoomSrcWidth"), 0.01f);
	}

	@Test
	public void fisheyeViewModes() throws Exception {
		McldActivityEyePlay eye = Robolectric.buildActivity(McldActivityEyePlay.class, new Intent(app, McldActivityEyePlay.class)
				.putExtra("SerialNumber", "cam1001").putExtra("s_ratio", 0).putExtra("isFHeye", true)).setup().get();
		// the play reply meets the licence check: its message shows
		String msg = app.getString(R.string.mcs_invalid_licence_key);
		assertTrue(waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// behind the check: the live channel's frames reach the renderer and calibrate the circle
		MediaEngine engine = (MediaEngine) get(eye, "mMediaEngine");
		LicenceCheck.passedFor(engine);
		mcld_ret_play ret = (mcld_ret_play) get(eye, "mcld_ret_play_msg");
		engine.channelCreate(eye, "{pic:{position:'fit'},src:[{url:'" + ret.url + "'}], dst:[{url:'data:/',thread:'istream'}],"
				+ "trans:[{flow_ctrl:'jitter', jitter:{max:3000},thread:'istream'}],thread:'channel', speaker:{mute:1}}");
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
	public void talkInPhoneMode() throws Exception {
		McldActivityTalkModel mode = Robolectric.setupActivity(McldActivityTalkModel.class);
		view(mode, "phone_Layout").performClick();
		assertTrue(((CompoundButton) view(mode, "phone_mode_readio")).isChecked());
		assertEquals("phone", SharedPrefsUtils.getParam(app, "talk_model"));
		// Play reads the mode; behind the licence check the mic opens at once in phone mode
		McldActivityPlay play = open(McldActivityPlay.class, new Intent().putExtra("SerialNumber", "cam1001"));
		behind(play, "mPlaySpeedTextView", "text_downloadspeed", "mCheckBoxRecord", "checkbox_record",
				"mCheckBoxMic", "checkbox_micphone", "mCheckBoxSpeaker", "checkbox_speaker", "mButtonPushTalk", "button_talk", "button_talk_tip_layout", "button_talk_tip_layout",
				"button_talk_tip", "button_talk_tip", "progress_talk_tip", "progress_talk_tip",
				"micphone_progress", "micphone_progress", "firstTalkHint", "first_talk");
		view(play, "play_fail_btn").performClick();
		assertTrue(waitFor(() -> { try { return (Integer) get(play, "mChannelIdPlay") > 0; } catch (Exception e) { return false; } }, WAIT));
		CompoundButton mic = (CompoundButton) view(play, "checkbox_micphone");
		mic.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) get(play, "mOnCheckedChangeListener"));
		mic.setChecked(true);
		// the talk channel sends the microphone to the camera's ccm_talk URL
		assertTrue(waitFor(() -> cloud.media.talkedBytes("cam1001") > 0, WAIT));
		assertEquals(View.VISIBLE, view(play, "progress_talk_tip").getVisibility());
	}

	@Test
	public void recordAndSnapshot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		McldActivityPlay play = open(McldActivityPlay.class, new Intent().putExtra("SerialNumber", "cam1001"));
		behind(play, "mPlaySpeedTextView", "text_downloadspeed", "mCheckBoxRecord", "checkbox_record",
				"mProgressBarSnopShot", "photo_progress", "mImageViewSnapshot", "imageview_snapshot");
		FileUtils files = FileUtils.getInstance(play, play.getFilesDir().getPath());
		set(play, "mLocalVideoUtils", new LocalVideoUtils(files, app));
		set(play, "storageDirectory", files.getStorageDirectory(app.LOCAL_VIDEO));
		view(play, "play_fail_btn").performClick();
		// record: once the video flows, the record channel writes under the app's folder
		CompoundButton record = (CompoundButton) view(play, "checkbox_record");
		record.setEnabled(false);
		assertTrue(waitFor(record::isEnabled, WAIT));
		record.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) get(play, "mOnCheckedChangeListener"));
		record.setChecked(true);
		File mp4 = new File((String) get(play, "localDirectPath"));
		assertTrue(mp4.getParent().equals(Environment.getExternalStorageDirectory() + "/mcld_video") && mp4.getName().matches("LocalVideop2_[\\w-]{12}\\.mp4"));
		assertTrue(waitFor(() -> mp4.length() > 10000, WAIT));
		record.setChecked(false);
		long size = mp4.length();
		Thread.sleep(500);
		assertEquals(size, mp4.length());
		// snapshot: the reply opens the snapshot screen, which shows the picture and saves it
		call(play, "getSnapshot");
		assertTrue(waitFor(() -> shadowOf(play).peekNextStartedActivity() != null, WAIT));
		Intent intent = shadowOf(play).getNextStartedActivity();
		assertEquals(McldActivitySnapshot.class.getName(), intent.getComponent().getClassName());
		McldActivitySnapshot snap = Robolectric.buildActivity(McldActivitySnapshot.class, intent).setup().get();
		ImageView picture = (ImageView) view(snap, "snopshot");
		assertTrue(waitFor(() -> picture.getDrawable() != null, WAIT));
		view(snap, "download").performClick();
		File saved = new File(files.getStorageDirectory(app.LOCAL_VIDEO_PICTURE), "cam1001_isIpc " + intent.getStringExtra("time") + ".PNG");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void ptzCameraSettingsAndCruise() throws Exception {
		McldActivityPlay play = open(McldActivityPlay.class, new Intent().putExtra("SerialNumber", "cam1001"));
		behind(play, "mRelativeLayout", "linearlayout_total", "mProgressPtz", "progress_ptz",
				"mRelativeLayoutMenu", "layout_menu", "mReLayoutSets", "sets");
		// PTZ: a swipe to the left over the video turns the camera
		View video = view(play, "linearlayout_total");
		View.OnTouchListener touch = (View.OnTouchListener) get(play, "mOnTouchListenerLayout");
		long t = SystemClock.uptimeMillis();
		touch.onTouch(video, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		touch.onTouch(video, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals(View.VISIBLE, view(play, "progress_ptz").getVisibility());
		assertTrue(waitFor(() -> view(play, "progress_ptz").getVisibility() == View.GONE, WAIT));
		// the settings popup: the brightness bar sets the camera's image
		call(play, "refreshFrontSetting");
		assertTrue(waitFor(() -> { try { return ((McurisePopupWindow) get(play, "mcurisePopupWindow")).isShowing(); } catch (Exception e) { return false; } }, WAIT));
		McurisePopupWindow popup = (McurisePopupWindow) get(play, "mcurisePopupWindow");
		SeekBar light = (SeekBar) get(popup, "mSeekBarLight");
		light.setProgress(80);
		((SeekBar.OnSeekBarChangeListener) get(popup, "mOnSeekBarChangeListener")).onStopTrackingTouch(light);
		final mcld_ctx_cam_get cg = new mcld_ctx_cam_get();
		cg.sn = "cam1001";
		assertTrue(waitFor(() -> { try { return ((mcld_ret_cam_get) ask(h -> { cg.handler = h; app.mAgent.cam_get(cg); })).brightness == 80; } catch (Exception e) { return false; } }, WAIT));
		// cruise (on the same popup in this style): point 1 is stored where the camera turned to
		assertTrue(popup.mRelativeLayoutCurise.isShown());
		popup.button[0].performClick();
		popup.button_save.performClick();
		assertTrue(waitFor(() -> popup.button_delete.getVisibility() == View.VISIBLE, WAIT));
		final mcld_ctx_curise_get cr = new mcld_ctx_curise_get();
		cr.sn = "cam1001";
		mcld_cls_curise_point[] points = ((mcld_ret_curise_get) ask(h -> { cr.handler = h; app.mAgent.alarm_curise_get(cr); })).cls_curise_points;
		assertEquals(1, points.length);
		assertEquals(1, points[0].index);
		assertTrue(points[0].x != 0);
	}

	@Test
	public void helpForADisconnectedCamera() throws Exception {
		McldActivityPlay play = open(McldActivityPlay.class, new Intent().putExtra("SerialNumber", "cam1002"));
		// the offline camera's panel offers help
		assertTrue(waitFor(() -> view(play, "play_fail_offline_btn").isShown(), WAIT));
		view(play, "play_fail_offline_btn").performClick();
		Intent intent = shadowOf(play).getNextStartedActivity();
		assertEquals(McldActivityHelp.class.getName(), intent.getComponent().getClassName());
		McldActivityHelp help = Robolectric.buildActivity(McldActivityHelp.class, intent).setup().get();
		WebView web = (WebView) view(help, "help_webview");
		assertEquals("file:///android_asset/add_device_html/disconnected_help.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(waitFor(() -> app.mSmartWifiCfg, WAIT));
		// the page asks for its parameters: the Wi-Fi button is offered
		Object js = shadowOf(web).getJavascriptInterface("McldActivityNativeJS");
		call(js, "callNative", "get_native_param", "&loadweb=disconnected_help", "");
		assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("open_wifi_btn:\"1\""), WAIT));
		// its button opens the Wi-Fi reconfiguration wizard for this camera
		call(js, "callNative", "reconfig_wifi_action", "", "");
		Intent wizard = shadowOf(help).getNextStartedActivity();
		assertEquals(McldActivityWebHybrid.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getStringExtra("html_url").contains("htmlName=add_device_html/add_device_connect_power.html"));
		assertEquals("cam1002", new JSONObject(wizard.getStringExtra("jsParam")).getString("device_id"));
	}
}
