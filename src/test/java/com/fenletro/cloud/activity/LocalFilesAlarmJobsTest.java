package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallSignIn;
import com.fenletro.cloud.R;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.service.PickService;
import com.fenletro.standin.StandInCloud;
import com.fenletro.util.ShadowMEncrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 25-27: my folder, local video play and share, alarm notifications; against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesAlarmJobsTest {
	private static final long WAIT = 10000;
	private StandInCloud cloud;
	private McldApp app;

	@Before
	public void setUp() throws Exception {
		ShadowMEncrypt.reset();
		McldCallSignIn.signinCount = 0;
		cloud = new StandInCloud().start(0);
		app = (McldApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("mipca_agent_sharedPrefs", Context.MODE_PRIVATE).edit()
				.putString("develop_option_portal_address", cloud.base() + "/cmipcgw").commit();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/** The cell view of a camera in the device grid. */
	private static View cell(FragmentManageActivity fma, String sn) {
		GridView grid = ((PullToRefreshGridView) fma.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			GridItemDev item = (GridItemDev) grid.getAdapter().getItem(i);
			if (item.dev != null && sn.equals(item.dev.sn)) {
				return grid.getAdapter().getView(i, null, grid);
			}
		}
		return null;
	}

	@Test
	public void alarmReachesNotificationAndDeviceList() throws Exception {
		final mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = StandInCloud.USER;
		ctx.passwd = StandInCloud.PASS;
		assertNull(((mcld_ret_sign_in) ask(h -> { ctx.handler = h; app.mAgent.sign_in(ctx); })).result);
		FragmentManageActivity fma = Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
		assertTrue(waitFor(() -> cell(fma, "cam1001") != null, WAIT));
		// the signed-in device list asks McldApp to start the push service
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !PickService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		ServiceController<PickService> service = Robolectric.buildService(PickService.class, started).create();
		assertTrue(waitFor(() -> app.iMmqCreated, WAIT));
		assertEquals(View.GONE, cell(fma, "cam1001").findViewById(R.id.event_sos).getVisibility());

		cloud.raise("cam1001", "alert", "sos");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(4) != null, WAIT));
		Notification n = shadowOf(nm).getNotification(4);
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Front door"));
		assertEquals(1, n.number);
		assertTrue(waitFor(() -> cell(fma, "cam1001").findViewById(R.id.event_sos).getVisibility() == View.VISIBLE, WAIT));
		service.destroy();
	}
}
