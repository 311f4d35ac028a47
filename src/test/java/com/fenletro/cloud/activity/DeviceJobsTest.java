package com.fenletro.cloud.activity;

import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.R;
import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Device jobs (add, settings, admin password, network) from the device list, against the stand-in cloud. */
public class DeviceJobsTest extends StandInTest {
	@Before
	public void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Calls the page bridge as the page's script would; returns the JSON the page gets back. */
	private static JSONObject callNative(Activity a, int webViewId, String name, String param) throws Exception {
		WebView web = a.findViewById(webViewId);
		Object js = shadowOf(web).getJavascriptInterface("McldActivityNativeJS");
		Method m = js.getClass().getMethod("callNative", String.class, String.class, String.class);
		m.setAccessible(true);
		m.invoke(js, name, param, "on_param");
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(web).getLastLoadedUrl();
		return url.startsWith("javascript:on_param('") ? new JSONObject(url.substring(21, url.length() - 2)) : null;
	}

	/** A JSONP request of the pages (common.js req) to the server they were given. */
	private static JSONObject page(JSONObject p, String type, String sn, String... kv) throws Exception {
		StringBuilder q = new StringBuilder(p.getString("srv") + "/" + type + ".js?hfrom_handle=1&dsess=1&dsess_sid="
				+ p.getString("sid") + "&dsess_sn=" + sn);
		for (int i = 0; i < kv.length; i += 2) {
			q.append("&d").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(q.toString()).openStream()) {
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new JSONObject(s.substring(s.indexOf('(') + 1, s.lastIndexOf(')'))).getJSONObject("data");
		}
	}

	/** Long-presses the camera in the device grid and picks the first entry (manage) of its menu. */
	private static void manage(FragmentManageActivity fma, String sn) {
		GridView grid = grid(fma);
		int i = cell(grid, sn);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
		AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
		menu.performItemClick(null, 0, 0);
	}

	/** The camera's name as the cloud lists it. */
	private String cloudName(String sn) throws Exception {
		mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		ask(h -> { ctx.handler = h; app.mAgent.devs_refresh(ctx); });
		return app.mAgent.mDevs.get_dev_by_sn(sn).name;
	}

	@Test
	public void addDeviceThroughTheWebWizard() throws Exception {
		FragmentManageActivity fma = signedIn();
		click(fma, R.id.button_add);
		McldActivityWebHybrid web = next(fma, McldActivityWebHybrid.class);
		// the password page asks for its parameters, then adds the camera on the server it names
		JSONObject p = callNative(web, R.id.hybrid_webview, "get_native_param", "&loadweb=add_device_input_device_password");
		assertEquals("", page(p, "ccm_dev_add", "cam1004", "sn", "cam1004", "pwd", "cam-pass-4").optString("result"));
		callNative(web, R.id.hybrid_webview, "return_devices_list", "");
		assertEquals(FragmentManageActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(waitFor(() -> listed(fma).contains("New camera/online"), WAIT));
	}

	/** Signs in with the portal turning the web wizard off and taps add: the native wizard opens. */
	private FragmentManageActivity nativeWizard() throws Exception {
		cloud.portal.put("f_web", "0");
		FragmentManageActivity fma = signedIn();
		click(fma, R.id.button_add);
		return fma;
	}

	@Test
	public void portalTurnsOffTheWebWizardForTheNativeOne() throws Exception {
		FragmentManageActivity fma = nativeWizard();
		McldActivityCapture capture = next(fma, McldActivityCapture.class);
		click(capture, R.id.button_manual);
		McldActivityWizardAddDevSn sn = next(capture, McldActivityWizardAddDevSn.class);
		type(sn, R.id.edit_sn, "cam1004");
		click(sn, R.id.button_next);
		McldActivityWizardAddDevPass pass = next(sn, McldActivityWizardAddDevPass.class);
		type(pass, R.id.edit_pass, "cam-pass-4");
		click(pass, R.id.button_ok);
		assertTrue(waitFor(pass::isFinishing, WAIT));
		McldActivityWizardFinish finish = next(pass, McldActivityWizardFinish.class);
		click(finish, R.id.button_ok);
		assertEquals(FragmentManageActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(waitFor(() -> listed(fma).contains("New camera/online"), WAIT));
	}

	@Test
	public void scannedCodeAddsTheCamera() throws Exception {
		FragmentManageActivity fma = nativeWizard();
		McldActivityCapture capture = next(fma, McldActivityCapture.class);
		// the phone's camera sees the code on the new camera's label
		BitMatrix code = new QRCodeWriter().encode("ID:cam1007000001\nPASSWORD:campass7", BarcodeFormat.QR_CODE, 640, 480);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++) {
			frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
		}
		shadowOf((Camera) get(capture.findViewById(R.id.zxingview), "mCamera")).invokePreviewCallback(frame);
		McldActivityWizardAddDevPass pass = next(capture, McldActivityWizardAddDevPass.class);
		click(pass, R.id.button_ok);
		McldActivityWizardFinish finish = next(pass, McldActivityWizardFinish.class);
		click(finish, R.id.button_ok);
		assertTrue(waitFor(() -> listed(fma).contains("Attic/online"), WAIT));
	}

	@Test
	public void scannedLabelGivesThePagePasswordAsPrinted() throws Exception {
		signedIn();
		// the web wizard's scanner read a camera's label: it opens the password page with the label's text
		McldActivityWebHybrid web = Robolectric.buildActivity(McldActivityWebHybrid.class, new Intent(app, McldActivityWebHybrid.class)
				.putExtra("isFromCapture", true).putExtra("result", "ID:cam1007000001\npassword:CamPass7")
				.putExtra("html_url", "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close"))
				.setup().get();
		JSONObject p = callNative(web, R.id.hybrid_webview, "get_native_param", "&loadweb=add_device_input_device_password");
		assertEquals("cam1007000001", p.getString("device_id"));
		assertEquals("CamPass7", p.getString("device_password"));
	}

	@Test
	public void webSettingsRenameTheCamera() throws Exception {
		FragmentManageActivity fma = signedIn();
		manage(fma, "cam1001");
		McldActivityManageWeb web = next(fma, McldActivityManageWeb.class);
		JSONObject p = callNative(web, R.id.manage_webview, "get_native_param", "&loadweb=set_main_page");
		assertEquals("cam1001", p.getString("device_id"));
		assertEquals("Front door", page(p, "ccm_dev_info_get", "cam1001").getString("nick"));
		assertEquals("", page(p, "ccm_nick_set", "cam1001", "nick", "Porch").optString("result"));
		assertEquals("Porch", cloudName("cam1001"));
	}

	/** The native manage list of Front door, which the device list opens when the portal turns web settings off. */
	private McldActivityCloudStorageSet nativeManage(FragmentManageActivity fma) throws Exception {
		manage(fma, "cam1001");
		return next(fma, McldActivityCloudStorageSet.class);
	}

	private static void row(McldActivityCloudStorageSet set, int i) {
		((ListView) set.findViewById(R.id.listview_info)).performItemClick(null, i, i);
	}

	@Test
	public void nativeSettingsWhenThePortalSaysSo() throws Exception {
		cloud.portal.put("sc.web", "none");
		FragmentManageActivity fma = signedIn();
		McldActivityCloudStorageSet set = nativeManage(fma);
		row(set, 0);
		McldActivityDevinfo info = next(set, McldActivityDevinfo.class);
		TextView text = info.findViewById(R.id.textview_devinfo);
		assertTrue(waitFor(() -> text.getText().toString().contains("Front door"), WAIT));
		row(set, 1);
		McldActivityNick nick = next(set, McldActivityNick.class);
		type(nick, R.id.edit_nick, "Porch");
		click(nick, R.id.button_save);
		assertTrue(waitFor(nick::isFinishing, WAIT));
		assertTrue(listed(fma).contains("Porch/online"));
		assertEquals("Porch", cloudName("cam1001"));
	}

	private mcld_ret addWith(String pass) throws Exception {
		mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
		ctx.sn = "cam1001";
		ctx.passwd = pass;
		return (mcld_ret) ask(h -> { ctx.handler = h; app.mAgent.dev_add(ctx); });
	}

	@Test
	public void adminPasswordChangesOnTheCamera() throws Exception {
		cloud.portal.put("sc.web", "none");
		McldActivityCloudStorageSet set = nativeManage(signedIn());
		row(set, 3);
		McldActivityModifyIpcPwd pwd = next(set, McldActivityModifyIpcPwd.class);
		type(pwd, R.id.pwd, "cam-pass-1");
		type(pwd, R.id.newpwd, "Garden-Gate-77");
		type(pwd, R.id.confirmpwd, "Garden-Gate-77");
		click(pwd, R.id.button_apply);
		String done = pwd.getString(R.string.mcs_change_password_succeed);
		assertTrue(waitFor(() -> says(pwd.getWindow().getDecorView(), done), WAIT));
		assertEquals("accounts.pass.invalid", addWith("cam-pass-1").result);
		assertNull(addWith("Garden-Gate-77").result);
	}

	@Test
	public void networkInfoShowsTheCameraSettings() throws Exception {
		cloud.portal.put("sc.web", "none");
		McldActivityCloudStorageSet set = nativeManage(signedIn());
		row(set, 2);
		McldActivityNetworkTab tab = next(set, McldActivityNetworkTab.class);
		TextView ether = tab.etherInfo.getView().findViewById(R.id.textview_net_info);
		assertTrue(waitFor(() -> ether.getText().toString().contains("127.0.0.1"), WAIT));
		assertTrue(ether.getText().toString().contains("dhcp"));
		assertTrue(ether.getText().toString().matches("(?s).*MAC address: 02(:[0-9a-f]{2}){5}\n.*"));
		click(tab, R.id.wifi_btn);
		TextView wifi = tab.wifiInfo.getView().findViewById(R.id.textview_net_info);
		assertTrue(waitFor(() -> wifi.getText().toString().contains("home-net"), WAIT));
		assertTrue(wifi.getText().toString().contains("127.0.0.2"));
	}
}
