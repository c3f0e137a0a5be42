/*
 * Runs the app's auth and course clients against LearningAppServer to check that tokens survive
 * expiry. A guest token must be replaced after a 401, and a signed-in session must get a new
 * refresh token at each of three expiries. A server that always answers 401 must be tried three
 * times before the load reports -1. The shared Listener copies every result code into status,
 * which stays 0 until a reply arrives, so each wait ends on the first result.
 */
package com.pridevel.pridevel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;
import com.pridevel.pridevel.network.auth.PasswordLoginBody;
import com.pridevel.pridevel.network.course.CourseCallback;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.network.oauth.AuthClient;
import com.pridevel.pridevel.network.oauth.SocialLoginListener;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.scenes.mainMenu.courses.CourseAdapter;

import com.sun.net.httpserver.HttpServer;

import example.learningapp.LearningAppServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guest tokens, and AuthInterceptor's retries of a request answered 401. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private LearningAppServer server;
    /**
     * 0 means no result yet; each test gets a new instance, so status starts at 0.
     */
    private int status;

    @Before
    public void setUp() throws Exception {
        // This also clears the saved token and the registry listeners left over from earlier
        // tests.
        server = TestApi.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestTokenIsStoredAndRenewedAfter401() {
        new AuthClient(context).requestGuestToken(context, listener);
        TestApi.await(() -> status != 0);
        assertEquals(200, status);
        String guest = ApiConfig.authorizationHeader;
        assertNotNull(guest);

        // The launcher's course load is answered 401, and retried with a new guest token.
        server.expireAccessTokens();
        // Clearing the static list lets the wait below see the launcher's own load rather than an
        // earlier one.
        CourseRepository.courses = null;
        // setup takes the launcher through create, start and resume, which starts its course load.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        TestApi.await(() -> CourseRepository.courses != null);
        // A different header shows that the 401 led to a fresh guest token.
        assertNotEquals(guest, ApiConfig.authorizationHeader);
    }

    @Test
    public void signedInTokenIsRefreshedAtEachExpiry() {
        int id = server.addUser("Bob", "bob@mail.example", "secret1");
        new AuthClient(context).loginWithCredentials(context, new PasswordLoginBody("bob@mail.example", "secret1"), listener, null);
        TestApi.await(() -> status != 0);
        CourseRepository repository = new CourseRepository(context);

        // One client, three expiries: each request is answered 401 once and retried with a
        // refreshed token.
        for (int i = 0; i < 3; i++) {
            String refresh = ApiConfig.getRefreshToken();
            server.expireAccessTokens();
            // Reset each round, so the wait ends on this round's load, not the previous one.
            status = 0;
            repository.loadCourses(context, listener, null, true, null, null);
            TestApi.await(() -> status != 0);
            assertEquals(200, status);
            // A new refresh token each round shows that the refresh ran, and the signed-in remote
            // id must stay Bob's.
            assertNotEquals(refresh, ApiConfig.getRefreshToken());
            assertEquals(id, ConnectivityUtils.getSignedInRemoteId());
        }
    }

    @Test
    public void aRequestStillRefusedGivesUpAfterTwoRetries() throws Exception {
        AtomicInteger courseCalls = new AtomicInteger();
        // Port 0 picks any free loopback port; this server answers every path with 401 and no
        // body, which a length of -1 requests.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Only paths containing courses are counted, so other requests to this server do not
            // change the total.
            if (exchange.getRequestURI().getPath().contains("courses")) courseCalls.incrementAndGet();
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        refusing.start();
        ApiConfig.baseUrl = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        try {
            new CourseRepository(context).loadCourses(context, listener, null, true, null, null);
            TestApi.await(() -> status != 0);
        } finally {
            // Stopped in finally, so the port is freed even when the wait fails.
            refusing.stop(0);
        }
        assertEquals(-1, status);
        // Three calls are the first request plus two retries, after which the load reports -1.
        assertEquals(3, courseCalls.get());
    }

    /** Keeps the status that a token request or a course load reports. */
    private class Listener implements SocialLoginListener, CourseCallback {
        public void onLoginResult(Context context, int code) { status = code; }
        public void onGuestTokenResult(Context context, int code) { status = code; }
        public void onRegisterResult(Context context, int code) { }
        public void getCoursesStart(View progress) { }
        public void onCourseLoaded(Context context, int position, Course course, CourseAdapter.CourseViewHolder holder) { }
        public void onCourseListLoaded(Context context, int code, CourseList result) { status = code; }
    }
}
