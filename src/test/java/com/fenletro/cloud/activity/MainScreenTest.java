package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.Codec;
import com.fenletro.standin.StandInCloud;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the launcher opens it, against the stand-in cloud. */
public class MainScreenTest extends StandInTest {
	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void startShowsTabsAndSignInCard() throws Exception {
		FragmentManageActivity fma = start();
		// Home shows once the portal has handed out its home page
		assertTrue(waitFor(() -> shown(fma, R.id.relativelayout_home), WAIT));
		assertTrue(shown(fma, R.id.layout_device) && shown(fma, R.id.layout_mine));
		assertTrue(shown(fma, R.id.un_sign_layout) && shown(fma, R.id.sign_wizard_layout));
		assertFalse(shown(fma, R.id.pull_refresh_grid));
	}

	@Test
	public void signInFromTheCard() throws Exception {
		FragmentManageActivity fma = start();
		click(fma, R.id.sign_wizard_layout);
		Intent intent = shadowOf(fma).getNextStartedActivity();
		assertEquals(McldActivitySignIn.class.getName(), intent.getComponent().getClassName());
		McldActivitySignIn signIn = Robolectric.buildActivity(McldActivitySignIn.class, intent).setup().get();
		TextView user = signIn.findViewById(R.id.edittext_user), pass = signIn.findViewById(R.id.edittext_password);
		user.setText("");
		click(signIn, R.id.button_sign_in);
		assertTrue(says(signIn.getWindow().getDecorView(), signIn.getString(R.string.mcs_input_username)));

		user.setText(StandInCloud.USER);
		pass.setText("wrong-pass");
		click(signIn, R.id.button_sign_in);
		String wrong = signIn.getString(R.string.mcs_invalid_password);
		assertTrue(waitFor(() -> says(signIn.getWindow().getDecorView(), wrong), WAIT));
		assertFalse(app.isLogin || signIn.isFinishing());

		pass.setText(StandInCloud.PASS);
		click(signIn, R.id.button_sign_in);
		assertTrue(waitFor(signIn::isFinishing, WAIT));
		assertTrue(waitFor(() -> listed(fma).contains("Garden/Offline"), WAIT));
		assertTrue(listed(fma).contains("Front door/online"));
		assertFalse(shown(fma, R.id.un_sign_layout));
	}

	@Test
	public void savedCredentialsSignInAtStart() throws Exception {
		saveCredentials();
		assertEquals(StandInCloud.USER, SharedPrefsUtils.getParam(app, "user"));
		FragmentManageActivity fma = start();
		assertTrue(waitFor(() -> listed(fma).contains("Front door/online"), WAIT));
		assertTrue(app.isLogin && StandInCloud.USER.equals(app.userName));
		assertTrue(shown(fma, R.id.pull_refresh_grid));
	}

	@Test
	public void pullToRefreshShowsANewCameraAndAnAlarm() throws Exception {
		FragmentManageActivity fma = signedIn();
		assertFalse(listed(fma).contains("New camera"));
		assertTrue(badge(fma, "cam1001", R.id.event_motion) != View.VISIBLE);
		// Front door sees motion
		cloud.raise("cam1001", "alert", "motion_alert");
		// another phone of alice's adds cam1004 on the cloud
		String key = app.mAgent.mShareKey;
		String pwd = Codec.hex(Codec.des(Cipher.ENCRYPT_MODE, Codec.md5("cam-pass-4".getBytes(StandardCharsets.UTF_8)),
				key.getBytes(StandardCharsets.UTF_8)));
		new URL(cloud.base() + "/ccm/ccm_dev_add.js?dnid=" + Codec.nid('s', key, app.mAgent.mSid, 99)
				+ "&dsn=cam1004&dpwd=" + pwd).openStream().close();
		((PullToRefreshGridView) fma.findViewById(R.id.pull_refresh_grid)).setRefreshing();
		assertTrue(waitFor(() -> listed(fma).contains("New camera/online"), WAIT));
		assertTrue(waitFor(() -> badge(fma, "cam1001", R.id.event_motion) == View.VISIBLE, WAIT));
	}

	@Test
	public void deleteThroughTheLongPressDialog() throws Exception {
		FragmentManageActivity fma = signedIn();
		GridView grid = ((PullToRefreshGridView) fma.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		int garden = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GridItemDev item = (GridItemDev) grid.getAdapter().getItem(i);
			garden = item.dev != null && "cam1002".equals(item.dev.sn) ? i : garden;
		}
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, garden, garden);
		AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		int delete = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			delete = fma.getString(R.string.mcs_delete).equals(menu.getAdapter().getItem(i)) ? i : delete;
		}
		menu.performItemClick(null, delete, delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		assertTrue(waitFor(() -> !listed(fma).contains("Garden"), WAIT));
		assertTrue(listed(fma).contains("Front door"));
		// the cloud no longer lists it either
		final mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		assertNull(((mcld_ret) ask(h -> { ctx.handler = h; app.mAgent.devs_refresh(ctx); })).result);
		assertNull(app.mAgent.mDevs.get_dev_by_sn("cam1002"));
	}

	@Test
	public void signOutBringsBackTheCard() throws Exception {
		FragmentManageActivity fma = signedIn();
		click(fma, R.id.layout_mine);
		GridView entries = fma.findViewById(R.id.mine_gridview);
		entries.performItemClick(null, entries.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLogin);
		click(fma, R.id.layout_device);
		assertTrue(shown(fma, R.id.un_sign_layout) && shown(fma, R.id.sign_wizard_layout));
		assertFalse(shown(fma, R.id.pull_refresh_grid));
	}
}
