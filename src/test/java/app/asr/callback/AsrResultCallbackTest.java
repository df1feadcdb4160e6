/*
 * Drives the ASR result callback with a created AsrService, handing it server answers through
 * say() and checking the broadcast, started activity or played sound that each text leads to.
 * setUp puts the static mode back to 0 and starts Hosts and PlayedSounds before every test. say()
 * counts the broadcasts sent before the call, so it returns null when the command broadcasts
 * nothing new. The navigation test depends on its order: a search broadcast, then the map's answer
 * with two places, which moves the service to mode 1, then the phrase that picks one of them.
 */
package app.asr.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.hondamaster.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.asr.command.AppLauncher;
import app.asr.command.LaunchAppTask;
import cn.norlelin.hondamaster.service.AsrService;
import standin.Hosts;
import standin.PlayedSounds;
import standin.RidgeServiceManagerShadow;

/** Which recognised text runs which voice command. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class AsrResultCallbackTest {
    private Application app;
    private AsrService service;

    @Before
    public void setUp() throws Exception {
        // AsrService.mode is static and the navigation test leaves it at 1, so each test sets it
        // back to 0 before anything else runs.
        AsrService.mode = 0;
        Hosts.start();
        PlayedSounds.start();
        app = RuntimeEnvironment.getApplication();
        // The service is created and started once per test, and every callback built in say() is
        // built on this instance.
        service = Robolectric.buildService(AsrService.class).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        Hosts.stop();
    }

    /** Hands the server's answer for text to the callback and lets the delayed command run; returns the last broadcast. */
    private Intent say(String text) {
        d.d.a.i.d_2<String> response = new d.d.a.i.d_2<>();
        response.a = "{\"code\":0,\"data\":\"" + text + "\"}";
        // The count is taken before the call so that the return value can tell a new broadcast
        // from one left by an earlier say().
        int sent = shadowOf(app).getBroadcastIntents().size();
        new AsrResultCallback(service).f(response);
        // Runs the main-looper tasks due within the next 1100 ms, which is long enough for the
        // command the callback posts with a delay.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // For example, 3 broadcasts before and 4 after returns the fourth one, while 3 before and
        // 3 after returns null.
        return broadcasts.size() > sent ? broadcasts.get(broadcasts.size() - 1) : null;
    }

    private int lastSound() {
        List<Integer> ids = PlayedSounds.ids();
        // This throws if no sound has been played yet, so the tests call it only after a step that
        // plays one.
        return ids.get(ids.size() - 1);
    }

    @Test
    public void navigationPhrasesAndTheChoiceFromSearchResults() {
        // a trailing full stop is dropped, so the end-anchored stop phrase still matches
        assertEquals(10010, say("结束导航。").getIntExtra("KEY_TYPE", 0));
        assertEquals(R.raw.asr_ok, lastSound());

        Intent search = say("导航去天安门");
        assertEquals(10036, search.getIntExtra("KEY_TYPE", 0));
        // The keyword extra holds only the place name, with the navigation words stripped from the
        // front.
        assertEquals("天安门", search.getStringExtra("KEYWORDS"));

        // the map answers with two places: the user is asked to pick one (mode 1)
        app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("SEARCH_RESULT_CODE", 0)
                .putExtra("EXTRA_RESULT", "[{\"name\":\"东门\",\"longitude\":116.1,\"latitude\":39.1},"
                        + "{\"name\":\"西门\",\"longitude\":116.2,\"latitude\":39.2}]"));
        // Delivers the map's search broadcast so that the service can react to the two results
        // before the mode is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, AsrService.mode);
        assertEquals(R.raw.asr_navi_select_dist, lastSound());
        // Picks the second entry of the map's list, so its name and longitude go into the start
        // intent.
        Intent go = say("第二个");
        assertEquals(10007, go.getIntExtra("KEY_TYPE", 0));
        assertEquals("西门", go.getStringExtra("EXTRA_DNAM"));
        assertEquals(116.2, go.getDoubleExtra("EXTRA_DLON", 0), 1e-9);
    }

    @Test
    public void musicFixedCommandsAppsAndUnknownText() {
        // A play phrase becomes a music deep link whose search_key is the artist and the song
        // joined by a space and URI-encoded; when the phrase ends in the word for songs, only the
        // artist is kept.
        assertEquals("qqmusiccar://hondamaster?action=8&search_key=" + Uri.encode("周杰伦 晴天"),
                say("播放周杰伦的晴天").getData().toString());
        assertEquals("qqmusiccar://hondamaster?action=8&search_key=" + Uri.encode("周杰伦"), say("播放周杰伦的歌").getData().toString());

        // a fixed source phrase is not looked up as an app name
        Intent source = say("打开蓝牙");
        assertEquals("cn.norlelin.hondamaster.pro.ACTION_CHANGE_SOURCE_MANUAL", source.getAction());
        assertEquals(19, source.getIntExtra("source", -1));

        // The name is expected to resolve to this app's own package, so the next started activity
        // belongs to it.
        say("打开Car Assistant");
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // an app uninstalled since the service listed it has nothing to start
        new LaunchAppTask(new AppLauncher(service), "com.example.gone").run();
        assertNull(shadowOf(app).getNextStartedActivity());
        say("打开不存在的应用");
        assertEquals(R.raw.asr_app_not_found, lastSound());

        say("今天天气怎么样");
        assertEquals(R.raw.asr_unknown, lastSound());
        new AsrResultCallback(service).c(new d.d.a.i.d_2<String>());
        assertEquals(R.raw.asr_network_error, lastSound());

        // an answer without text is not understood
        d.d.a.i.d_2<String> noText = new d.d.a.i.d_2<>();
        noText.a = "{\"code\":0}";
        new AsrResultCallback(service).f(noText);
        assertEquals(R.raw.asr_unknown, lastSound());
    }
}
