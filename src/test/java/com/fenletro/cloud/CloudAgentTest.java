package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.bean.mcld.mcld_scene_exdev;
import com.fenletro.standin.Codec;
import com.fenletro.standin.StandInCloud;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The cloud agent as McldApp makes it, against the stand-in cloud on a loopback port. */
public class CloudAgentTest extends StandInTest {
	private mcld_agent agent;
	private final Replies replies = new Replies();

	@Before
	public void useAgent() {
		agent = app.mAgent;
	}

	private mcld_ret signIn(String user, String pass, long wait) throws Exception {
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = user;
		ctx.passwd = pass;
		ctx.handler = replies;
		agent.sign_in(ctx);
		return replies.take(wait);
	}

	private mcld_ret signInAlice() throws Exception {
		return signIn(StandInCloud.USER, StandInCloud.PASS, WAIT);
	}

	private mcld_ret refresh() throws Exception {
		mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		ctx.handler = replies;
		agent.devs_refresh(ctx);
		return replies.take(WAIT);
	}

	private mcld_ret add(String sn, String pass) throws Exception {
		mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
		ctx.sn = sn;
		ctx.passwd = pass;
		ctx.handler = replies;
		agent.dev_add(ctx);
		return replies.take(WAIT);
	}

	private mcld_ret_send_msg send(String type, String json) throws Exception {
		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		ctx.host = cloud.base();
		ctx.msg_type = type;
		ctx.msg_json = json;
		ctx.handler = replies;
		agent.send_msg(ctx);
		return replies.take(WAIT);
	}

	@Test
	public void signInRightWrongEmpty() throws Exception {
		// an empty user: the agent starts no key exchange and answers at once
		assertEquals("accounts.system", signIn("", StandInCloud.PASS, WAIT).result);
		assertNull(agent.mShareKey);
		assertEquals("accounts.pass.invalid", signIn(StandInCloud.USER, "wrong-pass", WAIT).result);
		mcld_ret ok = signInAlice();
		assertNotNull(ok);
		assertNull(ok.result);
		assertNotEquals(0L, (long) agent.mSid);
		// the key exchange runs in a 2048-bit group, so the shared key is as long
		assertTrue(new BigInteger(agent.mShareKey).bitLength() > 1024);
	}

	@Test
	public void userNameWithAnApostropheSignsUpAndSignsInAgain() throws Exception {
		mcld_ctx_account_create reg = new mcld_ctx_account_create();
		reg.user = "o'neill";
		reg.passwd = "oneill-pass-1";
		reg.handler = replies;
		agent.account_create(reg);
		assertNull(((mcld_ret) replies.take(WAIT)).result);
		assertNull(signIn("o'neill", "oneill-pass-1", WAIT).result);
		// the next sign-in asks the portal with the saved user name
		assertNull(signIn("o'neill", "oneill-pass-1", WAIT).result);
	}

	@Test
	public void devsRefresh() throws Exception {
		signInAlice();
		assertNull(refresh().result);
		assertEquals(6, agent.mDevs.get_dev_counts());
		mcld_dev front = agent.mDevs.get_dev_by_sn("cam1001"), garden = agent.mDevs.get_dev_by_sn("cam1002");
		assertEquals("Front door", front.name);
		assertEquals("online", front.status);
		assertEquals("Garden", garden.name);
		assertEquals("Offline", garden.status);
		assertEquals(4, agent.lists[0].size());
		assertEquals(1, agent.lists[1].size());
		assertEquals(1, agent.lists[2].size());
		assertEquals("Cameras", agent.Lists.get(0).text);
		int devItems = 0;
		for (GridItemDev item : agent.Lists) {
			devItems += item.dev != null ? 1 : 0;
		}
		assertEquals(6, devItems);
	}

	@Test
	public void devAddAndDel() throws Exception {
		signInAlice();
		assertEquals("accounts.pass.invalid", add("cam1004", "wrong-pass").result);
		assertNull(add("cam1004", "cam-pass-4").result);
		refresh();
		assertNotNull(agent.mDevs.get_dev_by_sn("cam1004"));
		mcld_ctx_dev_del del = new mcld_ctx_dev_del();
		del.sn = "cam1004";
		del.handler = replies;
		agent.dev_del(del);
		assertNull(((mcld_ret) replies.take(WAIT)).result);
		refresh();
		assertNull(agent.mDevs.get_dev_by_sn("cam1004"));
		assertEquals(6, agent.mDevs.get_dev_counts());
	}

	@Test
	public void picGet() throws Exception {
		signInAlice();
		mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
		ctx.sn = "cam1001";
		ctx.token = "p1";
		ctx.handler = replies;
		agent.pic_get(ctx, "pics");
		mcld_ret_pic_get ret = replies.take(WAIT);
		assertEquals(160, ret.img.getWidth());
		assertEquals(90, ret.img.getHeight());
	}

	@Test
	public void sendMsgFlattensRequestsAndChecksReplies() throws Exception {
		cloud.on("test_echo", r -> r.d);
		cloud.on("test_plain", r -> "no callback here".getBytes());
		JSONObject got = (JSONObject) send("test_echo",
				"{sess:{nid:'n1',sn:'cam1001'},p:[{n:'spv',v:'v1'},{n:'appid',v:'app'}],keys:['k0','k1']}").obj;
		assertEquals("cam1001", got.getJSONObject("sess").getString("sn"));
		assertEquals("appid", got.getJSONArray("p").getJSONObject(1).getString("n"));
		assertEquals("v1", got.getJSONArray("p").getJSONObject(0).getString("v"));
		assertEquals("k1", got.getJSONArray("keys").getString(1));
		assertEquals("err.network.fail", send("test_plain", "{a:'b'}").result);
	}

	@Test
	public void longRequestKeepsChineseSceneNames() throws Exception {
		signInAlice();
		// seven scenes, each with both of the camera's sensors: a request of over 500 characters,
		// which the agent posts
		String[] names = {"在家", "外出", "睡眠", "起床", "度假", "会客", "夜间"};
		List<mcld_scene> scenes = new ArrayList<>();
		for (String name : names) {
			mcld_scene scene = new mcld_scene();
			scene.name = name;
			scene.scene_exdevs = new ArrayList<>();
			for (String id : new String[]{"ex01", "ex02"}) {
				mcld_scene_exdev dev = new mcld_scene_exdev();
				dev.id = id;
				dev.flag = 1;
				scene.scene_exdevs.add(dev);
			}
			scenes.add(scene);
		}
		mcld_ctx_scene_set set = new mcld_ctx_scene_set();
		set.sn = "cam1001";
		set.all = 1;
		set.select = "外出";
		set.scenes = scenes;
		set.handler = replies;
		agent.scenes_set(set);
		assertNull(((mcld_ret) replies.take(WAIT)).result);
		mcld_ctx_scene_get get = new mcld_ctx_scene_get();
		get.sn = "cam1001";
		get.handler = replies;
		agent.scene_get(get);
		mcld_ret_scene_get got = replies.take(WAIT);
		StringBuilder held = new StringBuilder();
		for (mcld_scene scene : got.scenes) {
			held.append(scene.name).append(' ');
		}
		assertEquals("在家 外出 睡眠 起床 度假 会客 夜间 ", held.toString());
		assertEquals("外出", got.now);
	}

	@Test
	public void invalidSessionSignsInAgainOnce() throws Exception {
		signInAlice();
		long sid = agent.mSid;
		McldCallSignIn.signinCount = 0;
		// another client ends this session
		new URL(cloud.base() + "/ccm/cacs_logout_req.js?dnid=" + Codec.nid('s', agent.mShareKey, sid, 99))
				.openStream().close();
		assertNull(refresh().result);
		assertNotEquals(sid, (long) agent.mSid);
		assertEquals(1, McldCallSignIn.signinCount);
		assertEquals(6, agent.mDevs.get_dev_counts());
	}
}
