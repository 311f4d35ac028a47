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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.fragment.HomeFragment;
import com.fenletro.media.LicenceCheck;
import com.fenletro.standin.StandInCloud;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/** Cloud storage, its plans and the mall, from the screens that open them, against the stand-in cloud. */
public class CloudStorageJobsTest extends StandInTest {
	@Before
	public void mountAndSignIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveCredentials();
	}

	/** The launcher, signed in from the saved credentials once its device list came. */
	@Override
	protected FragmentManageActivity signedIn() throws Exception {
		FragmentManageActivity fma = start();
		assertTrue(waitFor(() -> app.isLogin && app.mAgent.lists[2].size() > 0, WAIT));
		return fma;
	}

	/** The launcher signed in, and the screen a tap on the vbox's cell starts. */
	private Intent tapVbox() throws Exception {
		FragmentManageActivity fma = signedIn();
		GridView grid = grid(fma);
		int[] at = {-1};
		assertTrue(waitFor(() -> (at[0] = cell(grid, "vbox3001")) >= 0, WAIT));
		grid.performItemClick(null, at[0], at[0]);
		return shadowOf(fma).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void openCloudStorageListPlayDownloadDelete() throws Exception {
		// expired: Loading sends the owner to the expiry screen, which shows the plan's past end
		McldActivityCloudStorageLoading loading = open(McldActivityCloudStorageLoading.class, tapVbox());
		Activity timeOut = open(McldActivityCloudStorageTimeOut.class, shadowOf(loading).getNextStartedActivity());
		String shown = ((TextView) timeOut.findViewById(R.id.text_cloud_storage_timeout_time)).getText().toString();
		String end = shown.substring(shown.lastIndexOf(' ') + 1);
		assertTrue(shown, !shown.contains("1970") && end.compareTo(new SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date())) < 0);
		// paid: Loading asks the bound camera's cloud_get, then opens the list of the stand-in's recordings
		cloud.setPlanPaid("vbox3001", System.currentTimeMillis() / 1000 + 86400 * 30);
		McldActivityCloudStorageLoading paid = open(McldActivityCloudStorageLoading.class, tapVbox());
		assertTrue(waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null, WAIT));
		Intent toList = shadowOf(paid).getNextStartedActivity();
		McldActivityCloudStorageList list = open(McldActivityCloudStorageList.class, toList);
		GridView grid = list.findViewById(R.id.group_gridview);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() > 1, WAIT));
		// the event videos: the motion recording (segment 1), which opens the player
		list.findViewById(R.id.button_video).performClick();
		list.findViewById(R.id.button_event).performClick();
		// each filter change is worked out off the UI thread, one after the other
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2, WAIT));
		assertEquals(1, ((GridItem) grid.getAdapter().getItem(1)).getMcld_cls_segs().seg_id);
		grid.performItemClick(null, 1, 1);
		McldActivityCloudStoragePlay play = open(McldActivityCloudStoragePlay.class, shadowOf(list).getNextStartedActivity());
		assertTrue(says(play.getWindow().getDecorView(), "invalid licence key"));

		// behind the licence check: play, download (off Wi-Fi: skip to download anyway)
		LicenceCheck.passedFor(get(play, "mMediaEngine"));
		LicenceCheck.passedFor(get(play, "mDownloadMediaEngine"));
		call(play, "initBehindLicence");
		click(play, R.id.startplay);
		SeekBar bar = get(play, "mPlayBackProgressBar");
		assertTrue(waitFor(() -> bar.getProgress() > 0, WAIT));
		assertTrue(((TextView) play.findViewById(R.id.text_downloadspeed)).getText().toString().endsWith("KB"));
		click(play, R.id.download);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_cancel_button).performClick();
		assertTrue(waitFor(() -> play.findViewById(R.id.local_download_tip_layout).isShown(), WAIT));
		assertTrue(new File((String) get(play, "localDirectPath")).length() > 0);

		// delete every recording listed: the cloud holds them no more
		int rows = grid.getAdapter().getCount(), held = cloudSegs();
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		list.findViewById(R.id.btn_selectall).performClick();
		list.findViewById(R.id.btn_selectdelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 0, WAIT));
		assertEquals(held - (rows - 1), cloudSegs());
	}

	@Test
	public void emptyCloudStorageEndsItsLoading() throws Exception {
		// a paid plan whose recordings are all deleted: the list shows it is empty, with no loading left
		cloud.setPlanPaid("vbox3001", System.currentTimeMillis() / 1000 + 86400 * 30);
		mcld_ctx_vbox_set del = new mcld_ctx_vbox_set();
		del.boxSerialNumber = "vbox3001";
		del.end_time = Long.MAX_VALUE;
		assertNull(((mcld_ret) ask(h -> { del.handler = h; app.mAgent.vbox_del(del); })).result);
		McldActivityCloudStorageLoading paid = open(McldActivityCloudStorageLoading.class, tapVbox());
		assertTrue(waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null, WAIT));
		McldActivityCloudStorageList list = open(McldActivityCloudStorageList.class, shadowOf(paid).getNextStartedActivity());
		assertTrue(waitFor(() -> list.findViewById(R.id.empty_history_layout).isShown(), WAIT));
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));
	}

	/** The recordings the stand-in's vbox3001 holds, as the agent reads them. */
	private int cloudSegs() throws Exception {
		mcld_ctx_vbox_get ctx = new mcld_ctx_vbox_get();
		ctx.sn = ctx.dev_sn = "vbox3001";
		ctx.flag = 2;
		mcld_ret_vbox_get ret = (mcld_ret_vbox_get) ask(h -> { ctx.handler = h; app.mAgent.cloud_vbox_query_req(ctx); });
		return ret.segs_sdc == null ? 0 : ret.segs_sdc.length;
	}

	@Test
	public void myCloudStorageListAndSettings() throws Exception {
		FragmentManageActivity fma = signedIn();
		fma.findViewById(R.id.layout_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView entries = fma.findViewById(R.id.mine_gridview);
		int at = -1;
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			at = text(entries.getAdapter().getView(i, null, entries)).contains(fma.getString(R.string.mcs_sys_msg)) ? i : at;
		}
		entries.performItemClick(null, at, at);
		McldActivityCloudStorageMineList mine = open(McldActivityCloudStorageMineList.class, shadowOf(fma).getNextStartedActivity());
		GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.cloud_storage_pull_refresh_grid)).getRefreshableView();
		assertEquals("vbox3001", ((GridItemDev) grid.getAdapter().getItem(0)).dev.sn);
		grid.performItemClick(null, 0, 0);
		Intent loading = shadowOf(mine).getNextStartedActivity();
		assertEquals(McldActivityCloudStorageLoading.class.getName(), loading.getComponent().getClassName());
		// a paid plan, after pull to refresh: the long-press menu opens the plan's settings page
		cloud.setPlanPaid("vbox3001", System.currentTimeMillis() / 1000 + 86400);
		((PullToRefreshGridView) mine.findViewById(R.id.cloud_storage_pull_refresh_grid)).setRefreshing();
		assertTrue(waitFor(() -> "Normal".equals(((GridItemDev) grid.getAdapter().getItem(0)).dev.status), WAIT));
		menu(mine, grid, 0);
		Intent web = shadowOf(mine).getNextStartedActivity();
		assertEquals(McldActivityManageWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("vbox3001", web.getStringExtra("mVboxSerialNumber"));
		// delete: the cloud drops it and the list empties
		menu(mine, grid, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm_button).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 0, WAIT));
		final mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		assertNull(((mcld_ret) ask(h -> { ctx.handler = h; app.mAgent.devs_refresh(ctx); })).result);
		assertNull(app.mAgent.mDevs.get_dev_by_sn("vbox3001"));

		// a camera's native settings: each row opens its screen for that camera
		McldActivityCloudStorageSet set = open(McldActivityCloudStorageSet.class,
				new Intent(app, McldActivityCloudStorageSet.class).putExtra("SerialNumber", "cam1001"));
		ListView rows = set.findViewById(R.id.listview_info);
		Class<?>[] opens = {McldActivityDevinfo.class, McldActivityNick.class, McldActivityNetworkTab.class,
				McldActivityModifyIpcPwd.class};
		for (int i = 0; i < opens.length; i++) {
			rows.performItemClick(null, i, i);
			Intent next = shadowOf(set).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			assertEquals("cam1001", next.getStringExtra("SerialNumber"));
		}
	}

	@Test
	public void myOrdersPaymentsAnswerUnpaid() throws Exception {
		// signed in once on the sign-in screen: it keeps the password the mall pages are handed
		McldActivitySignIn in = open(McldActivitySignIn.class, new Intent(app, McldActivitySignIn.class));
		type(in, R.id.edittext_user, StandInCloud.USER);
		type(in, R.id.edittext_password, StandInCloud.PASS);
		click(in, R.id.button_sign_in);
		assertTrue(waitFor(in::isFinishing, WAIT));
		FragmentManageActivity fma = signedIn();
		// Home: the page asks the app for the buyer, counts his cameras, orders a plan and pays through the bridge
		click(fma, R.id.layout_home);
		ShadowWebView home = shadowOf(HomeFragment.webView);
		assertEquals(cloud.base() + "/home.html?f=app", home.getLastLoadedUrl());
		Object homeJs = home.getJavascriptInterface("JsCallAndroid");
		call(homeJs, "getNativeParam", "&loadweb=home");
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject buyer = handed(home);
		assertEquals(4, mall(cloud.base(), "mall_home", buyer, "").getInt("cameras"));
		call(homeJs, "getOrderParamForAliPay", mall(cloud.base(), "mall_order_add", buyer, "&dplan=cloud30").getString("alipay"));
		assertTrue(waitFor(() -> "javascript:product.get_alipay_mark('4000')".equals(home.getLastLoadedUrl()), WAIT));

		// renew from the expiry screen: cloud_storage_set.html orders the renewal, pays through ManageWeb's bridge
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		click(fma, R.id.layout_device);
		GridView grid = grid(fma);
		int[] at = {-1};
		assertTrue(waitFor(() -> (at[0] = cell(grid, "vbox3001")) >= 0, WAIT));
		grid.performItemClick(null, at[0], at[0]);
		Activity timeOut = next(next(fma, McldActivityCloudStorageLoading.class), McldActivityCloudStorageTimeOut.class);
		click(timeOut, R.id.text_cloud_storage_fee);
		McldActivityManageWeb set = next(timeOut, McldActivityManageWeb.class);
		ShadowWebView setPage = shadowOf((WebView) set.findViewById(R.id.manage_webview));
		Object nativeJs = setPage.getJavascriptInterface("McldActivityNativeJS");
		call(nativeJs, "callNative", "get_native_param", "&loadweb=cloud_storage_set", "on_param");
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject p = handed(setPage);
		assertEquals("owner", p.getString("authority"));
		JSONObject renewal = mall(p.getString("mall_srv"), "mall_order_add", p, "&dplan=cloud30&dsn=" + p.getString("vbox_sn"));
		call(nativeJs, "setOneKeyRenewPayMark");
		call(nativeJs, "getOrderParamForWeiXin", renewal.getJSONObject("weixin").toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:get_wx_mark('-3')", setPage.getLastLoadedUrl());
		assertTrue(says(set.getWindow().getDecorView(), set.getString(R.string.mcs_please_install_wechat)));

		// My orders (Me tab): its page lists both, unpaid, and paying again answers unpaid
		fma.findViewById(R.id.layout_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView entries = fma.findViewById(R.id.mine_gridview);
		int row = -1;
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			row = text(entries.getAdapter().getView(i, null, entries)).contains(fma.getString(R.string.mcs_my_order)) ? i : row;
		}
		entries.performItemClick(null, row, row);
		McldActivityMyOrder order = open(McldActivityMyOrder.class, shadowOf(fma).getNextStartedActivity());
		ShadowWebView web = shadowOf((WebView) order.findViewById(R.id.my_order_webview));
		assertEquals(cloud.base() + "/home.html?f=app&o=my_order", web.getLastLoadedUrl());
		assertEquals(200, ((HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection()).getResponseCode());
		Object js = web.getJavascriptInterface("JsCallAndroid");
		call(js, "getNativeParam", "&loadweb=my_order");
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray orders = mall(cloud.base(), "mall_orders_get", handed(web), "").getJSONArray("orders");
		assertEquals(2, orders.length());
		assertEquals("unpaid", orders.getJSONObject(0).getString("status"));
		assertEquals("vbox3001", orders.getJSONObject(1).getString("sn"));
		assertEquals("unpaid", orders.getJSONObject(1).getString("status"));
		call(js, "getOrderParamForAliPay", orders.getJSONObject(0).getString("alipay"));
		assertTrue(waitFor(() -> "javascript:product.get_alipay_mark('4000')".equals(web.getLastLoadedUrl()), WAIT));
		// the plan stays unpaid on the cloud
		final mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		assertNull(((mcld_ret) ask(h -> { ctx.handler = h; app.mAgent.devs_refresh(ctx); })).result);
		assertTrue(app.mAgent.mDevs.get_dev_by_sn("vbox3001").end < System.currentTimeMillis() / 1000);
	}

	/** The parameters the app handed the page's script: the one argument of its last javascript: call. */
	private static JSONObject handed(ShadowWebView page) throws Exception {
		String url = page.getLastLoadedUrl();
		return new JSONObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
	}

	/** What the mall pages send: <mall>/mall/<type>.js naming the buyer as the app handed him; the reply's data. */
	private static JSONObject mall(String at, String type, JSONObject buyer, String more) throws Exception {
		String reply = new String(new URL(at + "/mall/" + type + ".js?hfrom_handle=1&dusername="
				+ URLEncoder.encode(buyer.getString("username"), "UTF-8") + "&dpassword="
				+ URLEncoder.encode(buyer.getString("password"), "UTF-8") + more).openStream().readAllBytes(), "UTF-8");
		return new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')'))).getJSONObject("data");
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + ";";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Long-presses a cell and picks a row of its menu. */
	private static void menu(Activity a, GridView grid, int row) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		menu.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
