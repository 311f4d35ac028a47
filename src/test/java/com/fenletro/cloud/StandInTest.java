package com.fenletro.cloud;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.StandInCloud;
import com.fenletro.util.ShadowMEncrypt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests against the stand-in cloud on a loopback port (the app's portal setting points there), with their screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static final long WAIT = 10000;
	protected StandInCloud cloud;
	protected McldApp app;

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
		ShadowMEncrypt.reset();
	}

	/** Signs in through the agent as the sign-in screen does; whether the cloud took it. */
	protected boolean agentSignIn(String user, String pass) throws Exception {
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = user;
		ctx.passwd = pass;
		return ((mcld_ret_sign_in) ask(h -> { ctx.handler = h; app.mAgent.sign_in(ctx); })).result == null;
	}

	/** Signs alice in through the agent as the sign-in screen does: it leaves the saved credentials. */
	protected void saveCredentials() throws Exception {
		assertTrue(agentSignIn(StandInCloud.USER, StandInCloud.PASS));
	}

	protected static FragmentManageActivity start() {
		return Robolectric.buildActivity(FragmentManageActivity.class).setup().get();
	}

	/** The launcher, signed in from the saved credentials, once its device grid lists Garden. */
	protected FragmentManageActivity signedIn() throws Exception {
		saveCredentials();
		FragmentManageActivity fma = start();
		assertTrue(waitFor(() -> listed(fma).contains("Garden/"), WAIT));
		return fma;
	}

	protected static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** "name/status;" of each camera the device grid lists. */
	protected static String listed(Activity a) {
		GridView grid = grid(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			GridItemDev item = (GridItemDev) grid.getAdapter().getItem(i);
			sb.append(item.dev == null ? "" : item.dev.name + "/" + item.dev.status + ";");
		}
		return sb.toString();
	}

	/** The grid position of the camera sn, or -1. */
	protected static int cell(GridView grid, String sn) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			GridItemDev item = (GridItemDev) grid.getAdapter().getItem(i);
			if (item.dev != null && sn.equals(item.dev.sn)) {
				return i;
			}
		}
		return -1;
	}

	/** The visibility of a badge (R.id.event_*) on a camera's cell as the device grid shows it (-1: no such cell). */
	protected static int badge(Activity a, String sn, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the grid lays out again
		GridView grid = grid(a);
		int i = cell(grid, sn);
		View badge = i < 0 ? null : grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(id);
		return badge == null ? -1 : badge.getVisibility();
	}

	/** Clicks the row of a list showing the text (as the user taps it). */
	protected static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			if (says(row, text, v -> true)) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Whether a text view showing the text is on the screen (the AppMsg bar included). */
	protected static boolean says(View v, String text) {
		return says(v, text, View::isShown);
	}

	/** Whether a text view with the text is under v, counting only the views that pass seen. */
	protected static boolean says(View v, String text, Predicate<View> seen) {
		if (v instanceof TextView && seen.test(v) && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (says(((ViewGroup) v).getChildAt(i), text, seen)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the screen the activity started last, as Android opens it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, WAIT));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A field of the object's class or of a superclass. */
	@SuppressWarnings("unchecked")
	protected static <T> T get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	protected static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
