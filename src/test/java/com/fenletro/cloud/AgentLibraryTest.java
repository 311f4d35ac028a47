package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenletro.cloud.bean.mcld.*;
import com.fenletro.standin.StandInCloud;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The agent's library calls against the stand-in cloud, a set then the get that reads it back. */
public class AgentLibraryTest extends StandInTest {
	private static final String CAM = "cam1001";
	private mcld_agent agent;
	private final Replies replies = new Replies();

	@Before
	public void signIn() throws Exception {
		agent = app.mAgent;
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = StandInCloud.USER;
		ctx.passwd = StandInCloud.PASS;
		assertNull(call(ctx, CAM, () -> agent.sign_in(ctx)).result);
	}

	/** Sends one request for the device sn and returns its reply, which must carry no error. */
	@SuppressWarnings("unchecked")
	private <T extends mcld_ret> T call(mcld_ctx ctx, String sn, Runnable send) throws Exception {
		ctx.sn = sn;
		ctx.handler = replies;
		send.run();
		T ret = replies.take(10000);
		assertNull(ret.result);
		return ret;
	}

	@Test
	public void settingsRoundTrip() throws Exception {
		mcld_ctx_osd_set osd = new mcld_ctx_osd_set();
		osd.text = "Porch";
		osd.text_enable = 1;
		osd.date_format = "MM/DD/YYYY";
		osd.time_12h = 1;
		call(osd, CAM, () -> agent.osd_set(osd));
		mcld_ctx_osd_get osdGet = new mcld_ctx_osd_get();
		mcld_ret_osd_get o = call(osdGet, CAM, () -> agent.osd_get(osdGet));
		assertEquals("Porch MM/DD/YYYY 1", o.text + " " + o.date_format + " " + o.time_12h);

		mcld_ctx_time_set time = new mcld_ctx_time_set();
		time.timezone = "Asia/Tokyo";
		time.year = 2030;
		time.mon = 5;
		time.day = 6;
		time.hour = 7;
		time.ntp_addr = "time.test";
		call(time, CAM, () -> agent.time_set(time));
		mcld_ctx_time_get timeGet = new mcld_ctx_time_get();
		mcld_ret_time_get t = call(timeGet, CAM, () -> agent.time_get(timeGet));
		assertEquals("Asia/Tokyo time.test 2030-5-6 7", t.timezone + " " + t.ntp_addr + " " + t.year + "-" + t.mon + "-" + t.day + " " + t.hour);

		mcld_ctx_scene_set scene = new mcld_ctx_scene_set();
		scene.select = "away";
		scene.scene = new mcld_scene();
		scene.scene.name = "away";
		call(scene, CAM, () -> agent.scene_set(scene));
		mcld_ctx_scene_get sceneGet = new mcld_ctx_scene_get();
		mcld_ret_scene_get s = call(sceneGet, CAM, () -> agent.scene_get(sceneGet));
		assertEquals("away away 4", s.now + " " + s.select + " " + s.scenes.size());

		mcld_ctx_exdevs_get exdevs = new mcld_ctx_exdevs_get();
		exdevs.id = "";
		exdevs.counts = 64;
		call(exdevs, CAM, () -> agent.exdevs_get(exdevs));
		List<mcld_exdev> ex = agent.mExDevs.getExdevs();
		assertEquals("Door sensor Room climate 30", ex.get(0).name + " " + ex.get(1).name + " " + ex.get(1).humiture_info.temperature_max);
	}

	@Test
	public void recordingsListAndErase() throws Exception {
		long now = System.currentTimeMillis();
		mcld_ctx_box_get segs = new mcld_ctx_box_get();
		segs.dev_sn = CAM;
		segs.flag = 8;
		segs.start_time = now - 86400000L;
		segs.end_time = now;
		mcld_ret_box_get b = call(segs, "box2001", () -> agent.box_get(segs));
		assertEquals(4, b.segs_sdc.length);
		mcld_ctx_box_set erase = new mcld_ctx_box_set();
		erase.boxSerialNumber = "box2001";
		erase.ipcSerialNumber = CAM;
		erase.start_time = b.segs_sdc[0].start_time;
		erase.end_time = b.segs_sdc[0].end_time;
		call(erase, "box2001", () -> agent.box_set(erase));
		mcld_ctx_vbox_get cloudSegs = new mcld_ctx_vbox_get();
		cloudSegs.dev_sn = "vbox3001";
		cloudSegs.flag = 2;
		cloudSegs.start_time = now - 86400000L;
		cloudSegs.end_time = now;
		mcld_ret_vbox_get v = call(cloudSegs, "vbox3001", () -> agent.cloud_vbox_query_req(cloudSegs));
		assertEquals(3, v.segs_sdc.length);
		assertEquals(b.segs_sdc[1].start_time, v.segs_sdc[0].start_time);
	}
}
