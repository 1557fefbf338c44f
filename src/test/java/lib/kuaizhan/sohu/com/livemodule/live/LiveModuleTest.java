/*
 * Drives the live module's activities under Robolectric against a StubServer. setUp gives the
 * shared ApplicationProxy the application, site id, home URL and an empty cookie, and signIn adds
 * a session cookie and a stored user id. Tests build activities with Robolectric, then wait
 * through await for the room list to show the expected owner titles, polling while pumping the
 * main looper. Some tests replace server routes, and a semaphore holds back one owner's lookup so
 * the test can control when that answer lands. call() turns each LiveRequestApi callback into a
 * return value and keeps the last error message in a field. NewAes decryption and AuthTest refusal
 * are checked directly.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.AuthTest;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.NewAes;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveSiteInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveModuleTest {

    /**
     * Site id the StubServer answers for; "999" is a site without live.
     */
    private static final String SITE = "6185302";
    private StubServer server;
    /**
     * Message from the latest onError seen by call(). call() resets it first, so after a
     * successful call it is null.
     */
    private String error;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // ApplicationProxy is a shared singleton that tests change (refusalsAreShown switches the
        // site to "999"), so every field is set again before each test. The empty cookie means
        // signed out until signIn runs.
        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.setApplication(RuntimeEnvironment.getApplication());
        proxy.setSiteId(SITE);
        proxy.setHomeUrl("http://www.sample-site.example");
        proxy.setCookie("");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** What the app holds for a signed-in user: the session cookie and the stored user id. */
    private static void signIn(String userId) {
        // For "u1001" this sets the cookie access_token=token-u1001, the token form the server
        // maps back to that user.
        ApplicationProxy.getInstance().setCookie("access_token=token-" + userId);
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "user_id", userId);
    }

    private static LiveEnterActivity enterWithRooms() throws InterruptedException {
        // setup() creates, starts and resumes the activity. The wait then requires both rooms, in
        // this order, with their owners' names loaded. Otherwise the assertion in await fails
        // after 10 s.
        final LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        await(() -> titles(activity).equals(Arrays.asList("Bob Sample", "Ann Sample")));
        return activity;
    }

    private static List<String> titles(LiveEnterActivity activity) {
        // Only children the RecyclerView has laid out are read, so the list is in display order
        // and holds only visible rows.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.live_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.live_list_item_title)).getText().toString());
        }
        return titles;
    }

    // A signed-in user sees the rooms the server lists, with their owners
    @Test
    public void signedInUserSeesTheRoomsWithTheirOwners() throws Exception {
        signIn("u1001");
        LiveEnterActivity activity = enterWithRooms();
        assertEquals(View.GONE, activity.findViewById(R.id.live_no_data).getVisibility());
    }

    // Without a stored user id the user is asked to sign in and the screen closes
    @Test
    public void userWithoutIdIsAskedToSignIn() {
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        assertEquals(activity.getString(R.string.live_login_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Each owner lands on their own room: owners without an avatar; one who answers after the user left;
    // one who answers after their live ended and another room took its place at the list's refresh
    @Test
    public void ownersLandOnTheirOwnRooms() throws Exception {
        final AtomicInteger bobAsked = new AtomicInteger();
        final Semaphore bobAnswers = new Semaphore(0);
        // Overrides the owner lookup. Every owner gets only a nickname, except "u1002", who also
        // gets an avatar. Each request for "u1002" is counted and then blocks for up to 10 s on
        // the semaphore, so the test decides when that answer arrives.
        server.route("GET", "www.site-main.example", "/club/apiv1/users/*", e -> {
            JsonObject user = StubServer.users().getAsJsonObject(e.arg(0));
            JsonObject profile = new JsonObject();
            profile.add("nick", user.get("nick"));
            if (e.arg(0).equals("u1002")) { // Bob has an avatar, and answers late
                profile.add("avatar", user.get("avatar"));
                bobAsked.incrementAndGet();
                bobAnswers.tryAcquire(10, TimeUnit.SECONDS);
            }
            return StubServer.json(profile);
        });
        final JsonArray rooms = StubServer.data("sites/" + SITE + "/live.json").getAsJsonObject().getAsJsonArray("rooms");
        // The route answers from this one JsonArray, so the rooms.remove(0) below changes what
        // later refreshes list.
        server.route("GET", "live.sitebuilder.example", "/live/*/rooms", e -> StubServer.json(rooms));
        signIn("u1002");
        ActivityController<LiveEnterActivity> left = Robolectric.buildActivity(LiveEnterActivity.class).setup();
        // The first title stays empty while its owner's lookup is held. The count check makes sure
        // that lookup reached the server before the user leaves.
        await(() -> titles(left.get()).equals(Arrays.asList("", "Ann Sample")) && bobAsked.get() == 1);
        // The user leaves while the lookup is still held. The answer is then released and given
        // 500 ms to land on the destroyed activity, which must not disturb the rest of the test.
        left.pause().stop().destroy();
        bobAnswers.release();
        final long late = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > late);

        ActivityController<LiveEnterActivity> controller = Robolectric.buildActivity(LiveEnterActivity.class).setup();
        final LiveEnterActivity activity = controller.get();
        // The second count shows a new activity sends its own lookup. The first room is then
        // removed from the server, and pause/resume makes the list refresh while that lookup is
        // still pending.
        await(() -> titles(activity).equals(Arrays.asList("", "Ann Sample")) && bobAsked.get() == 2);
        rooms.remove(0);
        controller.pause().resume();
        await(() -> titles(activity).equals(Arrays.asList("Ann Sample")));
        // The held answer now arrives for a room that is gone. After 500 ms the list must still
        // hold only the remaining room, with its title untouched.
        bobAnswers.release();
        final long answered = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(Arrays.asList("Ann Sample"), titles(activity));
    }

    // Tapping a room's avatar plays its stream
    @Test
    public void tappingARoomPlaysItsStream() throws Exception {
        signIn("u1002");
        LiveEnterActivity activity = enterWithRooms();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.live_list);
        // The first row's avatar starts PlayLiveActivity. Building that activity from the captured
        // intent shows which stream path reached its VideoView.
        list.getChildAt(0).findViewById(R.id.live_list_item_avatar).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayLiveActivity.class.getName(), intent.getComponent().getClassName());
        PlayLiveActivity play = Robolectric.buildActivity(PlayLiveActivity.class, intent).setup().get();
        assertEquals("http://sample6185302.s.qupai.me/live/room-1",
                shadowOf((VideoView) play.findViewById(R.id.live_play_video)).getVideoPath());
    }

    // A broadcaster, once authenticated, starts a live: a new room is listed and published to
    @Test
    public void broadcasterStartsALive() throws Exception {
        signIn("u1001");
        final LiveEnterActivity activity = enterWithRooms();
        // The click is repeated in each polling round until an activity start is recorded, so the
        // test doesn't depend on when the button becomes effective.
        await(() -> {
            activity.findViewById(R.id.live_want_live).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartLiveActivity.class.getName(), intent.getComponent().getClassName());
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class, intent).setup().get();
        final TextView status = (TextView) start.findViewById(R.id.live_start_status);
        // Non-empty status text means the start flow has finished. The server must then list a
        // third room, owned by this broadcaster, and its publish URL must appear in the status
        // string.
        await(() -> status.getText().length() > 0);
        List<LiveData> rooms = call(cb -> LiveRequestApi.getInstance().getLiveList(cb));
        assertEquals(3, rooms.size());
        assertEquals("live_u1001", rooms.get(2).OwnerId);
        assertEquals(start.getString(R.string.live_publishing, rooms.get(2).QPPublishUrl), status.getText().toString());
    }

    // Refused, a site without live, and the streaming auth refusing empty keys
    @Test
    public void refusalsAreShown() throws Exception {
        signIn("u1002");
        LiveEnterActivity activity = enterWithRooms();
        // The user validity answer is awaited, plus 500 ms for it to be processed, before
        // clicking. Only then does the click show the denial toast and start nothing.
        await(() -> server.log.contains("GET http://live.sitebuilder.example/live/6185302/users/13800001002/valid"));
        final long answered = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > answered);
        activity.findViewById(R.id.live_want_live).performClick();
        assertEquals(activity.getString(R.string.live_user_denny), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ApplicationProxy.getInstance().setSiteId("999");
        final LiveEnterActivity noLive = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        // With a site that has no live, the activity finishes itself and shows the permission
        // toast.
        await(noLive::isFinishing);
        assertEquals(noLive.getString(R.string.live_permission_deny), ShadowToast.getTextOfLatestToast());

        final List<String> results = new ArrayList<>();
        // The results are checked right after initAuth returns, so the refusal for the empty first
        // argument must be reported synchronously, before initAuth returns.
        AuthTest.getInstance().initAuth(noLive, "", "secret", "space", new LiveEnterActivity.CallBack() {
            @Override
            public void onAuthSucc() {
                results.add("ok");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        assertEquals(Arrays.asList("failed"), results);
    }

    // LiveRequestApi's calls; the secrets the server encrypts for a timestamp decrypt with that timestamp only
    @Test
    public void liveRequestsAndSecrets() throws Exception {
        final LiveRequestApi api = LiveRequestApi.getInstance();
        // This timestamp string is sent with the request and is also the key that decrypts the
        // returned secret.
        final String ts = "1700000000000000";
        LiveSiteInfo info = call(cb -> api.getSiteLiveInfo(SITE, ts, cb));
        assertEquals("sample6185302", info.spaceName);
        assertEquals("stream-secret-6185302", NewAes.Decrypt(info.appSecret, ts));
        // With another timestamp, decryption may throw or may produce different text; the test
        // accepts either outcome.
        try {
            assertNotEquals("stream-secret-6185302", NewAes.Decrypt(info.appSecret, "1700000000001000"));
        } catch (Exception expected) {
            // a wrong key mostly fails the padding check
        }
        LiveUserInfo account = call(cb -> api.getUserInfo("live_u1001", ts, cb));
        LiveUserInfo again = call(cb -> api.getUserInfo("live_u1001", "1700000000002000", cb));
        // The same account, fetched with two timestamps, returns two encrypted passwords that
        // decrypt to one plaintext when each uses its own timestamp.
        assertEquals(NewAes.Decrypt(account.password, ts), NewAes.Decrypt(again.password, "1700000000002000"));

        ValidRoom site = call(cb -> api.checkSiteValid(SITE, cb));
        ValidRoom noSite = call(cb -> api.checkSiteValid("999", cb));
        ValidRoom broadcaster = call(cb -> api.checkUserValid(SITE, "13800001001", cb));
        ValidRoom viewer = call(cb -> api.checkUserValid(SITE, "13800001002", cb));
        assertTrue(site.valid && broadcaster.valid);
        assertFalse(noSite.valid || viewer.valid);

        // Two token requests must return equal text. string() consumes each body, so each is read
        // only once.
        ResponseBody token = call(cb -> api.getAuthToken(SITE, cb));
        ResponseBody sameToken = call(cb -> api.getAuthToken(SITE, cb));
        assertEquals(token.string(), sameToken.string());

        final Map<String, String> data = new HashMap<>();
        data.put("site_id", SITE);
        data.put("owner_id", "live_u1002");
        // For an owner the server refuses, onSuccess never runs, so call() returns null and error
        // holds a message starting with the status 403.
        LiveRoomModel refused = call(cb -> api.createChatRoom(data, cb));
        assertNull(refused);
        assertTrue(error.startsWith("403"));
        data.put("owner_id", "live_u1001");
        LiveRoomModel room = call(cb -> api.createChatRoom(data, cb));
        List<LiveData> rooms = call(cb -> api.getLiveList(cb));
        // The created room is appended last to the server's list.
        assertEquals(room.RoomId, rooms.get(rooms.size() - 1).RoomId);
        // The owner lookup uses the site user name that LiveUtils derives from the room's owner
        // id.
        UserOtherInfo owner = call(cb -> api.getUserExtraInfo(LiveUtils.getKZUserName(room.OwnerId), cb));
        assertEquals("Ann Sample", owner.nickyName);
    }

    /**
     * Turns a callback-style request into a return value. A separate done flag, not the result,
     * ends the wait, because success data may itself be null. On error it returns null and leaves
     * the message in error.
     */
    private <T> T call(Consumer<ResultCallback<T>> request) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<T> result = new AtomicReference<>();
        error = null;
        request.accept(new ResultCallback<T>() {
            @Override
            protected void onSuccess(T data) {
                result.set(data);
                done.set(true);
            }

            @Override
            protected void onError(String message) {
                error = message;
                done.set(true);
            }
        });
        await(done::get);
        return result.get();
    }

    /**
     * Polls for up to 10 s, advancing the main looper 10 ms and sleeping 10 ms per round. The
     * final assertion checks the condition once more and fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
