package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallSignIn;
import com.fenletro.cloud.R;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.StandInCloud;
import com.fenletro.util.ShadowMEncrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 28-35: the Me tab, its settings, about, feedback, privacy, diagnosis and LAN cameras. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	private static final long WAIT = 10000;
	private StandInCloud cloud;
	private McldApp app;

	@Before
	public void setUp() throws Exception {
		ShadowMEncrypt.reset();
		McldCallSignIn.signinCount = 0;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		cloud = new StandInCloud().start(0);
		app = (McldApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("mipca_agent_sharedPrefs", Context.MODE_PRIVATE).edit()
				.putString("develop_option_portal_address", cloud.base() + "/cmipcgw").commit();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/** The launcher, signed in (saved credentials) when asked, on its Me tab. */
	private FragmentManageActivity me(boolean signIn) throws Exception {
		if (signIn) {
			final mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
			ctx.user = StandInCloud.USER;
			ctx.passwd = StandInCloud.PASS;
			assertNull(((mcld_ret_sign_in) ask(h -> { ctx.handler = h; app.mAgent.sign_in(ctx); })).result);
		}
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		assertTrue(!signIn || waitFor(() -> app.isLogin, WAIT));
		click(fma, R.id.layout_mine);
		return fma;
	}

	/** Clicks the row of a list showing the text (as the user taps it). */
	private static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (says(row, text)) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The switch of a settings row showing the text. */
	private static CompoundButton switchOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (says(row, text)) {
				return row.findViewById(R.id.setting_switch);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The screen the activity started last, opened as Android opens it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static boolean says(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (says(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean shows(Activity a, String text) {
		return says(a.getWindow().getDecorView(), text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
}
