/*
 * A JUnit rule that gives each test its own `StubServer` on a free local port. `before` publishes
 * the server's base URL in the `VendorHosts.PROPERTY` system property, and `after` clears it and
 * stops the server. `register` posts a sign-up form and reads the new customer id from the reply.
 * `await` polls a condition while advancing the main looper. Tests call `url` and `registerAnn`
 * only while the rule is active.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;

import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the vendor stand-in (stubs/server) for one test, with the app's vendor hosts pointed at it. */
public class VendorServer extends ExternalResource {

    private StubServer mServer;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; `url()` reads back the one actually bound.
        mServer = StubServer.start(0);
        System.setProperty(VendorHosts.PROPERTY, url());
    }

    @Override
    protected void after() {
        // The property is cleared before the server stops, so nothing later reads a URL whose
        // server is gone.
        System.clearProperty(VendorHosts.PROPERTY);
        mServer.stop();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getPort();
    }

    /** Signs up ann@example.com (password "secret", Ann Lee, Nurse) as the registration page's form does; returns the customer id. */
    public String registerAnn() throws IOException {
        return register(mServer, "email=ann%40example.com&password=secret&firstName=Ann&lastName=Lee&profession=Nurse");
    }

    /** Posts the registration page's form (url-encoded) to the server's sign-up; returns the new customer id. */
    public static String register(StubServer server, String form) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/myaccount.registration.example/register").openConnection();
        // With output enabled and a body written, `HttpURLConnection` sends the request as a POST.
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; any status other than 200 fails the test.
        assertEquals(200, post.getResponseCode());
        // Captures the digits in the first `loggedIn("…"` of the reply: a body containing
        // `loggedIn("100001", …)` yields "100001". With no match, null is returned.
        Matcher id = Pattern.compile("loggedIn\\(\"(\\d+)\"").matcher(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return id.find() ? id.group(1) : null;
    }

    /** Runs the main looper (and its clock) until the condition holds (background work may make it so), for up to 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms: about 10 s of real time for background threads, while each
        // round also moves the looper clock 50 ms so delayed main-thread tasks fire. The condition
        // is checked once more after the loop, so a last-round success still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }
}
