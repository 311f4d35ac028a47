package com.fenletro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenletro.cloud.Replies.ask;
import static com.fenletro.cloud.Replies.waitFor;

import android.app.Activity;
import android.hardware.Camera;

import com.fenletro.cloud.StandInTest;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** The media layer behind the licence check: channels on the streams of the stand-in cloud. */
public class MediaEngineTest extends StandInTest {
    mcld_agent agent;
    Activity activity;
    MediaEngine engine;
    final List<String> events = new ArrayList<>();

    @Before
    public void openEngine() throws Exception {
        agent = app.mAgent;
        saveCredentials();
        activity = Robolectric.setupActivity(Activity.class);
        engine = new MediaEngine(activity);
        engine.addCallback(evt -> { events.add(evt.type + "/" + evt.code); return 0; });
    }

    @After
    public void closeEngine() {
        engine.destroy();
    }

    JSONObject query(int chl) throws Exception {
        MediaEngineEvent e = engine.channelCtrl(chl, "query", "{}");
        return e == null ? null : new JSONObject(e.data);
    }

    @Test
    public void licenceKeyIsRefused() {
        String key = activity.getString(MResource.getStringIdByName(activity, "mcs_mme_key"));
        assertEquals(0, engine.create("{key:'" + key + "', canvas:{fps:15}}", "fit"));
        assertTrue(engine.channelCreate(activity, "{src:[{url:'file:///nonexistent/rec.mp4'}]}") <= 0);
    }

    @Test
    public void liveChannelLinksAndGrows() throws Exception {
        final mcld_ctx_play ctx = new mcld_ctx_play();
        ctx.sn = "cam1001";
        ctx.token = "d1";
        mcld_ret_play ret = (mcld_ret_play) ask(h -> { ctx.handler = h; agent.play(ctx, null); });
        assertNull(ret.result);
        LicenceCheck.passedFor(engine);
        int chl = engine.channelCreate(activity, "{pic:{position:'fit'},src:[{url:'" + ret.url
                + "'}], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter', thread:'istream'}],"
                + "thread:'istream', jitter:{max:1000}, speaker:{mute:1}}");
        assertTrue(chl > 0);
        assertTrue(waitFor(() -> events.contains("link/linked"), 5000));
        long first = query(chl).getLong("total_bytes");
        assertTrue(waitFor(() -> {
            try {
                return query(chl).getLong("total_bytes") > first + 10000;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        JSONObject q = query(chl);
        assertTrue(q.getLong("played_duration") > 0 && q.getInt("video_width") > 0);
    }

    @Test
    public void downloadWritesTheRecordingAndEnds() throws Exception {
        final mcld_ctx_playback ctx = new mcld_ctx_playback();
        ctx.sn = "cam1001";
        ctx.token = "cam1001_1_1";
        mcld_ret_playback ret = (mcld_ret_playback) ask(h -> { ctx.handler = h; agent.playback(ctx); });
        assertNull(ret.result);
        File file = File.createTempFile("rec", ".mp4");
        LicenceCheck.passedFor(engine);
        int chl = engine.channelCreate(activity, "{src:[{url:'" + ret.url + "'}], dst:[{url:'file://" + file
                + "',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}");
        engine.channelCtrl(chl, "play", "{}");
        assertTrue(waitFor(() -> {
            try {
                return query(chl).getLong("played_duration") == 2000;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        Thread.sleep(300);
        JSONObject q = query(chl);
        assertEquals(2000, q.getLong("played_duration"));
        assertEquals(q.getLong("total_bytes"), file.length());
        assertTrue(!events.contains("close/failed"));
        file.delete();
    }

    @Test
    public void talkSendsTheMicrophone() throws Exception {
        final mcld_ctx_pushtalk ctx = new mcld_ctx_pushtalk();
        ctx.sn = "cam1001";
        mcld_ret_pushtalk ret = (mcld_ret_pushtalk) ask(h -> { ctx.handler = h; agent.pushtalk(ctx); });
        assertNull(ret.result);
        LicenceCheck.passedFor(engine);
        int chl = engine.channelCreate(activity, "{src:[{url:'mic://',type:'audio'}],dst:[{url:'" + ret.url + "'}]}");
        assertTrue(chl > 0);
        engine.channelCtrl(chl, "mic.mute", "{value:0}");
        assertTrue(waitFor(() -> cloud.media.talkedBytes("cam1001") > 0, 5000));
    }

    @Test
    public void cameraChannelStartsAndTheCaptureTapTurnsIt() throws Exception {
        // a phone with a back and a front camera
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        LicenceCheck.passedFor(engine);
        assertTrue(engine.channelCreate(activity, "{src:[{url:'cam://'}],dst:[{url:'data:/'}]}") > 0);
        assertTrue(engine.mMcamera.mCamera != null && engine.mMcamera.mFront == 0);
        // a tap on the capture view reopens the front camera
        engine.mSurfaceViewCapture.performClick();
        assertTrue(engine.mMcamera.mCamera != null && engine.mMcamera.mFront == 1);
    }

    @Test
    public void missingSourceCloses() throws Exception {
        LicenceCheck.passedFor(engine);
        int chl = engine.channelCreate(activity, "{pic:{position:'fit'},src:[{url:'file:///nonexistent/rec.mp4' }],"
                + " dst:[{url:'data:/',thread:'istream'}], trans:[{thread:'istream'}],thread:'istream', speaker:{mute:1}}");
        assertTrue(chl > 0);
        assertTrue(waitFor(() -> events.contains("close/failed"), 5000));
        assertNull(engine.channelCtrl(chl, "query", "{}"));
    }
}
