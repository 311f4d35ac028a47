package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.StandInCloud;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Me tab, its settings, about, feedback, privacy, diagnosis and LAN cameras. */
public class MeJobsTest extends StandInTest {
	@Before
	public void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The launcher, signed in (saved credentials) when asked, on its Me tab. */
	private FragmentManageActivity me(boolean signIn) throws Exception {
		if (signIn) {
			saveCredentials();
		}
		FragmentManageActivity fma = start();
		assertTrue(!signIn || waitFor(() -> app.isLogin, WAIT));
		click(fma, R.id.layout_mine);
		return fma;
	}

	/** The switch of a settings row showing the text. */
	private static CompoundButton switchOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (says(row, text, v -> true)) {
				return row.findViewById(R.id.setting_switch);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(Activity a, String text) {
		return says(a.getWindow().getDecorView(), text, v -> true);
	}

	@Test
	public void notificationSoundVibrationRingtone() throws Exception {
		FragmentManageActivity fma = me(false);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_messages));
		McldActivityOption option = next(fma, McldActivityOption.class);
		AdapterView<?> rows = option.findViewById(R.id.setting_listview);
		switchOf(rows, option.getString(R.string.mcs_sound)).setChecked(false);
		switchOf(rows, option.getString(R.string.mcs_vibration)).setChecked(false);
		tap(rows, option.getString(R.string.mcs_notify_tone));
		McldActivityRingtone ringtone = next(option, McldActivityRingtone.class);
		tap(ringtone.findViewById(R.id.list_ringtone), ringtone.getString(R.string.mcs_ring) + 3);
		// PickService builds its notifications from these settings
		assertEquals(false, app.GetParam("notifycation_sound"));
		assertEquals(false, app.GetParam("notifycation_vibrate"));
		assertEquals(3, app.GetParam("ringtone"));
		// the More screen's notification page shows them and changes them too
		McldActivityMoreNotification more = Robolectric.buildActivity(McldActivityMoreNotification.class).setup().get();
		assertEquals("3", ((TextView) more.findViewById(R.id.tone_text)).getText().toString());
		assertFalse(((CompoundButton) more.findViewById(R.id.sound_switch)).isChecked());
		click(more, R.id.sound);
		assertEquals(true, app.GetParam("notifycation_sound"));
		// the next start: a fresh app reads them back
		McldApp restarted = new McldApp();
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals(true, restarted.GetParam("notifycation_sound"));
		assertEquals(false, restarted.GetParam("notifycation_vibrate"));
		assertEquals(3, restarted.GetParam("ringtone"));
	}

	@Test
	public void moreSettingsColumnsTransportAutoPlayCache() throws Exception {
		FragmentManageActivity fma = me(true);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_more_options));
		McldActivityOption option = next(fma, McldActivityOption.class);
		AdapterView<?> rows = option.findViewById(R.id.setting_listview);
		switchOf(rows, option.getString(R.string.mcs_auto_play)).setChecked(true);
		assertEquals(true, app.GetParam("auto_play"));
		tap(rows, option.getString(R.string.mcs_setting_device_list));
		McldActivityNumColumns columns = next(option, McldActivityNumColumns.class);
		tap(columns.findViewById(R.id.list), "3");
		tap(rows, option.getString(R.string.mcs_transport_protocol));
		McldActivityNetOther net = next(option, McldActivityNetOther.class);
		tap(net.findViewById(R.id.list), net.getString(R.string.mcs_transport_tcp));
		assertEquals("rtmp", SharedPrefsUtils.getParam(app, "develop_option_playmode"));
		click(option, R.id.cache_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(option, option.getString(R.string.mcs_successfully_cleared_cache)));
		// back on the Device tab, the grid has three columns
		click(fma, R.id.layout_device);
		GridView grid = ((PullToRefreshGridView) fma.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(waitFor(() -> grid.getNumColumns() == 3, WAIT));
	}

	@Test
	public void meTabAndMoreOpenTheirScreens() throws Exception {
		FragmentManageActivity fma = me(true);
		GridView entries = fma.findViewById(R.id.mine_gridview);
		Object[][] opens = {{R.string.mcs_messages, McldActivityOption.class},
				{R.string.mcs_sys_msg, McldActivityCloudStorageMineList.class},
				{R.string.mcs_my_folder, McldActivityMyLocalDownloadGrid.class},
				{R.string.mcs_local_search, LocalDevlistActivity.class},
				{R.string.mcs_user_admin_password, McldActivityModiyUserPwd.class},
				{R.string.mcs_bind_email, McldActivityBindEmail.class},
				{R.string.mcs_my_order, McldActivityMyOrder.class},
				{R.string.mcs_feedback, McldActivityUserFeedback.class},
				{R.string.mcs_more_options, McldActivityOption.class},
				{R.string.mcs_about, McldActivityAbout.class}};
		for (Object[] o : opens) {
			tap(entries, fma.getString((Integer) o[0]));
			assertEquals(((Class<?>) o[1]).getName(), shadowOf(fma).getNextStartedActivity().getComponent().getClassName());
		}
		McldActivityMore more = Robolectric.buildActivity(McldActivityMore.class).setup().get();
		Object[][] rows = {{R.id.more_notification, McldActivityMoreNotification.class},
				{R.id.more_local_file, McldActivityMyLocalDownloadGrid.class},
				{R.id.more_local_device, LocalDevlistActivity.class},
				{R.id.more_pwd_admin, McldActivityModiyUserPwd.class},
				{R.id.more_bind_email, McldActivityBindEmail.class},
				{R.id.more_feedback, McldActivityUserFeedback.class},
				{R.id.more_about, McldActivityAbout.class},
				{R.id.more_other, McldActivityNetOther.class}};
		for (Object[] o : rows) {
			click(more, (Integer) o[0]);
			assertEquals(((Class<?>) o[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		click(more, R.id.more_login_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLogin);
		assertTrue(more.isFinishing());
	}

	@Test
	public void aboutAndTheHiddenVoiceTest() throws Exception {
		FragmentManageActivity fma = me(false);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_about));
		McldActivityAbout about = next(fma, McldActivityAbout.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.layout_plugin_version).performLongClick();
		McldActivityVoiceTest voice = next(about, McldActivityVoiceTest.class);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
			synchronized (played) {
				played.write(bytes, 0, bytes.length);
			}
		});
		((EditText) voice.findViewById(R.id.edit_ssid)).setText("home-wifi");
		((EditText) voice.findViewById(R.id.edit_pass)).setText("wifi-pass-1");
		click(voice, R.id.but_ok);
		// "s" 9 "home-wifi" "p" 11 "wifi-pass-1" "l" 2 "en": 28 bytes, 1024 samples a bit, then 1.6 s of silence
		assertTrue(waitFor(() -> played.size() >= 28 * 8 * 1024 * 2 + 51200, WAIT));
		click(voice, R.id.but_stop);
		synchronized (played) {
			assertEquals(28 * 8 * 1024 * 2 + 51200, played.size());
			assertTrue(new String(played.toByteArray(), 0, 2048, "ISO-8859-1").replace("\0", "").length() > 0);
		}
	}

	@Test
	public void feedbackReachesTheTicketServer() throws Exception {
		FragmentManageActivity fma = me(true);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_feedback));
		McldActivityUserFeedback feedback = next(fma, McldActivityUserFeedback.class);
		ShadowWebView page = shadowOf((android.webkit.WebView) feedback.findViewById(R.id.feedback_webview));
		Object js = page.getJavascriptInterface("McldActivityNativeJS");
		js.getClass().getMethod("callNative", String.class, String.class, String.class).invoke(js,
				"get_native_param", "&loadweb=user_feedback&htmlName=add_device_html/user_feedback", "on_param");
		shadowOf(Looper.getMainLooper()).idle();
		// the app hands a script object literal (unquoted keys); the page reads it as such
		Matcher lit = Pattern.compile("^javascript:on_param\\('(.*)'\\)$").matcher(page.getLastLoadedUrl());
		assertTrue(lit.find());
		JSONObject p = new JSONObject(lit.group(1));
		assertEquals(cloud.base() + "/ctck", p.getString("feedback_srv"));
		// the problem-choice page asks for its parameters: they go to the function it names
		js.getClass().getMethod("callNative", String.class, String.class, String.class).invoke(js,
				"get_native_param", "&loadweb=feedback_problem_select", "on_problems");
		shadowOf(Looper.getMainLooper()).idle();
		Matcher sel = Pattern.compile("^javascript:on_problems\\('(.*)'\\)$").matcher(page.getLastLoadedUrl());
		assertTrue(sel.find());
		assertEquals("feedback_problem_select", new JSONObject(sel.group(1)).getString("loadweb"));
		// what the page's Send does: it posts the ticket as a UTF-8 form, then reports the result
		HttpURLConnection post = (HttpURLConnection) new URL(p.getString("feedback_srv")).openConnection();
		post.setDoOutput(true);
		try (OutputStream os = post.getOutputStream()) {
			os.write(("dusername=" + URLEncoder.encode(p.getString("username"), "UTF-8") + "&dcontent="
					+ URLEncoder.encode("Night view is dark, café", "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
		js.getClass().getMethod("callNative", String.class, String.class, String.class).invoke(js,
				"submit_result", "&result=success", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(feedback, feedback.getString(R.string.mcs_feedback_submit_success)));
		assertEquals(StandInCloud.USER, cloud.tickets.get(0).getString("username"));
		assertEquals("Night view is dark, café", cloud.tickets.get(0).getString("content"));
	}

	@Test
	public void privacyPageFromRegistration() throws Exception {
		FragmentManageActivity fma = me(false);
		click(fma, R.id.layout_device);
		click(fma, R.id.register_wizard_layout);
		McldActivityRegist regist = next(fma, McldActivityRegist.class);
		click(regist, R.id.button_privacy_terms);
		Intent privacy = shadowOf(regist).getNextStartedActivity();
		assertEquals(McldActivityWebPage.class.getName(), privacy.getComponent().getClassName());
		// the page the code names is not fetched here: the stand-in's page goes in its place
		privacy.putExtra("url", cloud.base().replace("http://", "") + "/home.html");
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo up = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		McldActivityWebPage web = Robolectric.buildActivity(McldActivityWebPage.class, privacy).setup().get();
		assertTrue(shows(web, web.getString(R.string.mcs_privacy_terms)));
		assertTrue(web.findViewById(R.id.network_err_layout).isShown());
		net.setActiveNetworkInfo(up);
		click(web, R.id.reload_layout);
		assertEquals(cloud.base() + "/home.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void troubleshootingUploadsItsLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FragmentManageActivity fma = me(true);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_more_options));
		McldActivityOption option = next(fma, McldActivityOption.class);
		tap(option.findViewById(R.id.setting_listview), option.getString(R.string.mcs_fault_diagnosis));
		McldActivityTroubleShooting form = next(option, McldActivityTroubleShooting.class);
		// the choices are one group: picking "Sign-in failed" unchecks "Other problems"
		click(form, R.id.login_fail_checkbox);
		assertFalse(((CompoundButton) form.findViewById(R.id.other_checkbox)).isChecked());
		click(form, R.id.button_diagnostic_network);
		McldActivityDoingTroubleShoot doing = next(form, McldActivityDoingTroubleShoot.class);
		assertEquals(0, doing.getIntent().getIntExtra("problemFlag", -1));
		assertFalse(doing.getIntent().hasExtra("problem"));
		// it checks the sign-in only, which succeeds
		assertTrue(waitFor(doing::isFinishing, WAIT));
		McldActivityResultOfTroubleShooting fine = next(doing, McldActivityResultOfTroubleShooting.class);
		assertTrue(shows(fine, fine.getString(R.string.mcs_results_no_abnormality)));
		// "Play failed": it signs in, finds cam1001 online and plays it: the engine's licence check refuses, a failure
		tap(option.findViewById(R.id.setting_listview), option.getString(R.string.mcs_fault_diagnosis));
		form = next(option, McldActivityTroubleShooting.class);
		click(form, R.id.play_fail_checkbox);
		click(form, R.id.button_diagnostic_network);
		McldActivityDoingTroubleShoot playing = next(form, McldActivityDoingTroubleShoot.class);
		assertTrue(waitFor(playing::isFinishing, WAIT));
		Intent result = shadowOf(playing).getNextStartedActivity();
		assertEquals(-1, result.getIntExtra("resultFlag", 1));
		McldActivityResultOfTroubleShooting done = Robolectric.buildActivity(McldActivityResultOfTroubleShooting.class, result).setup().get();
		String received = done.getString(R.string.mcs_diagnostic_results_received);
		assertTrue(waitFor(() -> shows(done, received), WAIT));
		assertFalse(cloud.logs(StandInCloud.USER, "log.android." + StandInCloud.USER).isEmpty());
		// no network: the help screen leads to the phone's network settings
		McldActivityNetWorkError help = Robolectric.buildActivity(McldActivityNetWorkError.class).setup().get();
		click(help, R.id.button_settings);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
	}

	@Test
	public void troubleshootingEmailsItsLogWhenItCannotSendIt() throws Exception {
		// signed out, a failed diagnosis cannot upload its log: the screen offers to e-mail it, and does
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		McldActivityResultOfTroubleShooting done = Robolectric.buildActivity(McldActivityResultOfTroubleShooting.class,
				new Intent(app, McldActivityResultOfTroubleShooting.class).putExtra("resultFlag", -1)).setup().get();
		String notSent = done.getString(R.string.mcs_diagnosis_connot_sent);
		assertTrue(waitFor(() -> shows(done, notSent), WAIT));
		click(done, R.id.button_continue_diagnostic);
		Intent mail = shadowOf(done).getNextStartedActivity();
		assertTrue(mail != null);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void lanCameraSearchSignInAndOpen() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		FragmentManageActivity fma = me(false);
		tap(fma.findViewById(R.id.mine_gridview), fma.getString(R.string.mcs_local_search));
		LocalDevlistActivity lan = next(fma, LocalDevlistActivity.class);
		GridView grid = ((PullToRefreshGridView) lan.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(waitFor(() -> cell(grid, "cam1004") >= 0, WAIT));
		// no saved password: the dialog asks for it
		grid.performItemClick(null, cell(grid, "cam1004"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edittext_password)).setText("cam-pass-4");
		ask.findViewById(R.id.button_ok).performClick();
		assertTrue(waitFor(() -> !ask.isShowing(), WAIT));
		// with the saved password the camera signs in and opens
		grid.performItemClick(null, cell(grid, "cam1004"), 0);
		assertTrue(waitFor(() -> shadowOf(lan).peekNextStartedActivity() != null, WAIT));
		Intent play = shadowOf(lan).getNextStartedActivity();
		assertEquals(McldActivityPlay.class.getName(), play.getComponent().getClassName());
		assertEquals("cam1004", play.getStringExtra("SerialNumber"));
		assertTrue(play.getBooleanExtra("isLocalDevOperation", false));
	}
}
