/*
 * Tests the base library against a local StubServer that is started before each test and closed
 * after it. Request builders are checked for URL, method and form or multipart body, and some
 * built requests are then run through the shared OkHttp client, with the JSON answers parsed by
 * GsonHelper into model classes. API singletons are run synchronously with execute(), while the
 * ResultCallback paths are run with enqueue() and driven by pumping Robolectric's main looper
 * until a result arrives. The server's state map lets a test read how many page views it counted.
 * StringUtils.handleUrl and Version.needUpdate are checked as pure helpers.
 */
package lib.kuaizhan.sohu.com.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.SiteInfo;
import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.network.api.pv.PvApi;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseLibTest {

    /**
     * The site id the StubServer answers for; "999" is used elsewhere to reach the not-found
     * paths.
     */
    private static final String SITE = "6185302";
    /**
     * Replaced per test. resultCallbackPaths closes it and assigns a new instance, so tearDown
     * always closes whichever instance is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Runs the request synchronously, fails unless the status is 200, and returns the body text.
     * The body must be read inside the try block, because try-with-resources closes the response
     * when the block exits.
     */
    private static String fetch(Request request) throws Exception {
        try (Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute()) {
            // The URL is the assertion message, so a failure shows which of several fetches went
            // wrong.
            assertEquals(request.url().toString(), 200, response.code());
            return response.body().string();
        }
    }

    // The config builders reach the site's services and their answers parse
    @Test
    public void configRequestsFetchTheSite() throws Exception {
        Request site = OkRequestFactory.getSiteInfoRequest(SITE);
        // The site id becomes a path segment in front of general-app.
        assertEquals("http://app.sitebuilder.example/app/6185302/general-app", site.url().toString());
        assertEquals("http://www.sample-site.example",
                GsonHelper.getInstance().fromJson(fetch(site), SiteInfo.class).siteUrl);
        Config config = GsonHelper.getInstance().fromJson(fetch(OkRequestFactory.getAppConfigRequest(SITE)), Config.class);
        assertEquals("wx-sample-6185302", config.shareConfig.weiXinId);
        NaviInfo nav = GsonHelper.getInstance().fromJson(fetch(OkRequestFactory.getNaviInfo(SITE)), NaviInfo.class);
        assertEquals(1, nav.data.navaDataDetail.getNaviType());
        assertEquals(4, nav.data.navaDataDetail.menuItemList.size());
        // fetch cannot be used here because it asserts 200. The unknown site id must produce 404
        // instead.
        try (Response unknown = OkHttpManager.getInstance().getNormalClient()
                .newCall(OkRequestFactory.getAppConfigRequest("999")).execute()) {
            assertEquals(404, unknown.code());
        }
    }

    // Send topic posts the form the forum expects
    @Test
    public void sendTopicRequestCarriesTheForm() {
        Tag tag = new Tag();
        tag.tagId = "t1";
        Photo photo = new Photo();
        photo.remoteUrl = "http://img.example/p.png";
        // Local-video case with every optional field set. The null title still appears as an empty
        // "title=" field, and the audio URL is sent wrapped in a JSON object.
        Request local = OkRequestFactory.getSendTopicRequest("f1", Arrays.asList(tag), null, "hi",
                Arrays.asList(photo), "http://v.example/v.mp4", "http://a.example/a.mp3", "1.5", "2.5", "Street",
                Constants.TYPE_LOCAL_VIDEO, null);
        assertEquals("POST", local.method());
        assertEquals("/apiv1/forums/f1/topics", local.url().encodedPath());
        // The timestamp changes on every build, so only its presence is checked.
        assertTrue(local.url().queryParameter("timestamp") != null);
        String form = form((FormBody) local.body());
        // The comparison depends on field order, so any reordering in the builder breaks this
        // expectation.
        assertEquals("tag_ids[]=t1&title=&content=hi&attachment_urls[]=http://img.example/p.png"
                + "&video_urls[]=http://v.example/v.mp4&audios[]={\"url\":\"http://a.example/a.mp3\"}"
                + "&geo_longitude=1.5&geo_latitude=2.5&geo_address=Street", form);

        // Internet-video case. Latitude, address and the video URL are passed in, yet none of them
        // appear in the expected form, and the JSON string goes into internet_videos[] as it is.
        Request net = OkRequestFactory.getSendTopicRequest("f1", null, "t", "c", null, "http://tv.example/1",
                null, null, "2.5", "Street", Constants.TYPE_SOHU, "{\"id\":1}");
        assertEquals("title=t&content=c&internet_videos[]={\"id\":1}", form((FormBody) net.body()));
    }

    /**
     * Joins the decoded name and value of each field with '&', in body order. For example, fields
     * title=t and content=c give "title=t&content=c". Because FormBody.name and value return
     * decoded text, the expected strings can hold raw braces, colons and slashes.
     */
    private static String form(FormBody body) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            builder.append(i == 0 ? "" : "&").append(body.name(i)).append('=').append(body.value(i));
        }
        return builder.toString();
    }

    // Video info and upload requests
    @Test
    public void videoAndUploadRequests() throws Exception {
        // The URL passed as a query value is percent-encoded: ':' becomes %3A and '/' becomes %2F.
        assertEquals("http://www.sitebuilder.example/club/apiv1/me/video-url?type=sohu&url=http%3A%2F%2Ftv.example%2F1",
                OkRequestFactory.getClubVideoInfoRequest("sohu", "http://tv.example/1").url().toString());
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The part's filename is the random temp-file name, so the assertion below builds it from
        // file.getName().
        Request upload = OkRequestFactory.uploadFileRequest(file, "image/png");
        assertEquals("/club/apiv1/me/upload", upload.url().encodedPath());
        MultipartBody body = (MultipartBody) upload.body();
        assertEquals(1, body.size());
        // Writing the multipart body into an okio Buffer exposes the part headers as text, so the
        // field name, filename and content type can be matched.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String text = buffer.readUtf8();
        assertTrue(text.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(text.contains("Content-Type: image/png"));
    }

    // The API singletons reach the stand-in server and parse its answers
    @Test
    public void apiSingletonsCallTheServer() throws Exception {
        SiteApi site = SiteApi.getInstance();
        assertEquals("Sample Site", site.getNaviInfo(SITE).execute().body().data.siteName);
        assertEquals("u1001", site.getUserId("token-u1001").execute().body().userDetail.userId);
        // A token the server doesn't know gives 401, not a body with an empty user.
        assertEquals(401, site.getUserId("bad-token").execute().code());
        assertEquals("Bob Sample", site.getUserExtraInfo("u1002").execute().body().nickyName);
        assertEquals(404, site.getUserExtraInfo("nobody").execute().code());
        List<Tag> tags = site.getTags("f1").execute().body();
        assertEquals("t2", tags.get(1).tagId);
        assertTrue(site.getTagOption("f1").execute().body().required);
        assertEquals("token-u1001", site.loginFromWX(SITE, "wx-code-1").execute().body());

        // The page-view post answers 204. It is sent twice so that the server's counter, keyed
        // "trace-1/start", shows that every post is counted.
        assertEquals(204, PvApi.getInstance().postStatics("trace-1", "start").execute().code());
        PvApi.getInstance().postStatics("trace-1", "start").execute();
        // The value is compared through toString, so the number type the server stores doesn't
        // matter.
        assertEquals("2", ((Map<?, ?>) server.state.get("pageViews")).get("trace-1/start").toString());

        assertEquals(2, AppApi.getInstance().checkVersion(SITE).execute().body().versioncode);
    }

    // handleUrl strips trailing slashes and backslashes
    @Test
    public void handleUrl() {
        // A trailing run of slashes is removed entirely, a URL without one stays unchanged,
        // trailing backslashes go too, and empty input gives null.
        assertEquals("http://a.example/abc", StringUtils.handleUrl("http://a.example/abc/////"));
        assertEquals("http://a.example", StringUtils.handleUrl("http://a.example"));
        assertEquals("http://a.example/x", StringUtils.handleUrl("http://a.example/x\\\\"));
        assertNull(StringUtils.handleUrl(""));
    }

    // ResultCallback hands a successful body to onSuccess and nothing else
    @Test
    public void resultCallbackPaths() throws Exception {
        // Callbacks arrive through the main looper after enqueue returns, so results go into
        // holders that awaitMain polls. got takes success data and error takes the error message.
        final AtomicReference<Object> got = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        // A local generic subclass that writes into the shared holders, created afresh with the
        // right type argument for each call.
        class Probe<T> extends ResultCallback<T> {
            @Override
            protected void onSuccess(T data) {
                got.set(data);
            }

            @Override
            protected void onError(String message) {
                error.set(message);
            }
        }
        AppApi.getInstance().checkVersion(SITE).enqueue(new Probe<Version>());
        awaitMain(got);
        assertEquals("1.1.0", ((Version) got.get()).versionName);

        // got is cleared so the next case can show that onSuccess is never called.
        got.set(null);
        AppApi.getInstance().checkVersion("999").enqueue(new Probe<Version>());
        awaitMain(error);
        // For a non-success response, the error message begins with the HTTP status code.
        assertTrue(error.get().startsWith("404"));
        assertNull(got.get());

        error.set(null);
        // With the server closed, the call fails without any HTTP answer. onError must still run
        // and onSuccess must not. A new server is then started so tearDown has one to close.
        server.close();
        AppApi.getInstance().checkVersion(SITE).enqueue(new Probe<Version>());
        awaitMain(error);
        assertNull(got.get());
        server = StubServer.start();
    }

    /**
     * Polls for up to 10 s. Each round advances the paused main looper by 10 ms so posted
     * callbacks run, then sleeps 10 ms so network threads can progress. On timeout it returns
     * without failing, and the caller's assertions report the problem.
     */
    private static void awaitMain(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    // Version.needUpdate: only a higher version code is an update
    @Test
    public void versionNeedUpdate() {
        Version installed = new Version();
        installed.versioncode = 2;
        Version same = new Version();
        same.versioncode = 2;
        Version newer = new Version();
        newer.versioncode = 3;
        // needUpdate is true only when the argument's code is higher. An equal code, a lower code
        // or a null argument all give false.
        assertTrue(installed.needUpdate(newer));
        assertFalse(installed.needUpdate(same));
        assertFalse(newer.needUpdate(installed));
        assertFalse(installed.needUpdate(null));
    }
}
