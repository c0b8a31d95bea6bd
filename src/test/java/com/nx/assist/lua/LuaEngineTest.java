package com.nx.assist.lua;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The Lua helpers as a script calls them: HTTP against a local server, mail against a local SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class LuaEngineTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LuaEngine.Init(app);
        server = new MockWebServer();
        // Binds to loopback on a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void httpGetSendsHeadersAndReturnsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("你好"));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        assertEquals("你好", LuaEngine.httpGet(server.url("/a").toString(), headers));
        RecordedRequest req = server.takeRequest();
        assertEquals("GET", req.getMethod());
        assertEquals("abc", req.getHeader("X-Token"));

        server.enqueue(new MockResponse().setBody("t"));
        assertEquals("t", LuaEngine.httpGetTimeout(server.url("/b").toString(), 5));
        assertEquals("/b", server.takeRequest().getPath());
    }

    @Test
    public void httpPostSendsFormAndData() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Map<String, String> params = new HashMap<>();
        params.put("name", "张三");
        assertEquals("ok", LuaEngine.httpPost(server.url("/form").toString(), params, new HashMap<String, String>()));
        RecordedRequest form = server.takeRequest();
        assertEquals("POST", form.getMethod());
        // The form is URL-encoded as UTF-8. 张三 is 3 bytes per character, giving six %XX escapes.
        assertEquals("name=%E5%BC%A0%E4%B8%89", form.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("data"));
        assertEquals("data", LuaEngine.httpPostData(server.url("/d").toString(), "a=1", "text/plain", 5));
        RecordedRequest data = server.takeRequest();
        assertEquals("a=1", data.getBody().readUtf8());
        // startsWith allows a charset appended to the type.
        assertTrue(data.getHeader("Content-Type").startsWith("text/plain"));

        server.enqueue(new MockResponse().setBody("json"));
        assertEquals("json", LuaEngine.httpPostTimeout(server.url("/j").toString(), "{\"k\":1}", 5));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"k\":1}", json.getBody().readUtf8());
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void httpPostTimeoutHonoursItsTimeout() {
        // the default client would wait 10 s for this body; a 1 s timeout gives up
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(4, TimeUnit.SECONDS));
        long start = System.nanoTime();
        // A timeout answers null. The 3 s bound stays under the 4 s body delay.
        assertNull(LuaEngine.httpPostTimeout(server.url("/slow").toString(), "{}", 1));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
        // errors answer null
        assertNull(LuaEngine.httpGet("http://127.0.0.1:1/", new HashMap<String, String>()));
        assertNull(LuaEngine.httpPost("http://127.0.0.1:1/", new HashMap<String, String>(), null));
    }

    @Test
    public void imageDrawableFromColourAndRcPack() throws Exception {
        // A name starting with '#' is read as a colour.
        Drawable colour = LuaEngine.getImageDrawable("#FF0000");
        assertEquals(0xFFFF0000, ((ColorDrawable) colour).getColor());

        File rc = new File(app.getCacheDir(), "pack.rc");
        // The rc pack is a zip, and image names are looked up under res/.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rc))) {
            zip.putNextEntry(new ZipEntry("res/dot.png"));
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(3, 2, android.graphics.Bitmap.Config.ARGB_8888);
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, zip);
        }
        LuaEngine.setResPath(rc.getAbsolutePath());
        Drawable image = LuaEngine.getImageDrawable("dot.png");
        assertNotNull(image);
        assertEquals(3, image.getIntrinsicWidth());
        assertNull(LuaEngine.getImageDrawable("missing.png"));
    }

    @Test
    public void imageDrawableFromSecureUrl() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // the default client trusts the server's certificate through the trust store property
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("local", cert.certificate());
        File store = new File(app.getCacheDir(), "trust.p12");
        try (OutputStream out = new FileOutputStream(store)) {
            trust.store(out, "pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(4, 2, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            server.enqueue(new MockResponse().setBody(new okio.Buffer().write(png.toByteArray())));
            Drawable image = LuaEngine.getImageDrawable(server.url("/i.png").toString());
            assertNotNull(image);
            assertEquals(4, image.getIntrinsicWidth());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void loadApkUnpacksNativeLibsUnderItsMd5() throws Exception {
        File apk = new File(app.getCacheDir(), "plugin.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libx.so"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("lib/x86/libx.so"));
            zip.write(new byte[]{4, 5});
        }
        ApkLoader loader = LuaEngine.loadApk(apk.getAbsolutePath());
        File dir = new File(loader.getApkPath()).getParentFile();
        // Unpacked under pluginapk/<MD5 of the apk>/, holding base.apk and lib/<abi>/.
        assertEquals("pluginapk", dir.getParentFile().getName());
        assertEquals(com.tencent.smtt.utils.Md5Utils.getMD5(apk), dir.getName());
        assertTrue(new File(dir, "base.apk").isFile());
        // Only the library for the running ABI is checked.
        String abi = com.nx.assist.AssistNative.isX86() ? "x86" : "armeabi-v7a";
        assertTrue(new File(dir, "lib/" + abi + "/libx.so").isFile());
        // A second load of the same file returns the same loader.
        assertTrue(loader == LuaEngine.loadApk(apk.getAbsolutePath()));
    }

    @Test
    public void sendMailAuthenticatesAndDelivers() throws Exception {
        Smtp smtp = new Smtp();
        // Points the mail code at the local server's ephemeral port.
        System.setProperty("mail.smtp.port", String.valueOf(smtp.socket.getLocalPort()));
        File attachment = new File(app.getCacheDir(), "a.txt");
        try (OutputStream out = new FileOutputStream(attachment)) {
            out.write("附件内容".getBytes(StandardCharsets.UTF_8));
        }
        Result result = new Result();
        // debug flag off: the login must still happen
        LuaEngine.sendMailWithFile("me@example.org", "pw", "you@example.org", "127.0.0.1", false,
                "标题", "<b>hi</b>", attachment.getAbsolutePath(), result);
        // Sending is asynchronous. The callback releases the latch, waited on for up to 20 s.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        assertEquals("ok", result.outcome);
        assertEquals("me@example.org/pw", smtp.login);
        assertTrue(smtp.data.contains("a.txt"));
        assertTrue(smtp.rcpt.contains("you@example.org"));
    }

    @Test
    public void sendMailReportsFailure() throws Exception {
        // The port is taken and released, so connecting to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
        Result result = new Result();
        LuaEngine.sendMail("me@example.org", "pw", "you@example.org", "127.0.0.1", false, "t", "c", result);
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        assertTrue(result.outcome, result.outcome.startsWith("failed:"));
    }

    static class Result implements IOnMailResult {
        /**
         * Released once, by whichever callback fires. The outcome prefix tells success from
         * failure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String outcome;

        public void onSuccess() { outcome = "ok"; done.countDown(); }

        public void onFailed(String errMsg) { outcome = "failed:" + errMsg; done.countDown(); }
    }

    /** One-connection SMTP server on 127.0.0.1 that requires AUTH LOGIN before MAIL. */
    static class Smtp extends Thread {
        /**
         * Bound in the field initializer, before start, so the port is known at once. A backlog of
         * 1 serves the single connection.
         */
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        /**
         * Written on the server thread and read by the test thread.
         */
        volatile String login, rcpt = "", data = "";
        private PrintWriter out;

        Smtp() throws Exception {
            setDaemon(true);
            start();
        }

        private void send(String reply) {
            out.print(reply + "\r\n");
            out.flush();
        }

        /**
         * Flag 0 is Base64.DEFAULT.
         */
        private static String b64(String s) {
            return new String(Base64.decode(s, 0), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                out = new PrintWriter(s.getOutputStream());
                send("220 test");
                for (String line; (line = in.readLine()) != null; ) {
                    String cmd = line.toUpperCase();
                    // "250-" continues a reply and "250 " ends it. Advertising AUTH LOGIN is what
                    // prompts the client to log in.
                    if (cmd.startsWith("EHLO")) send("250-test\r\n250 AUTH LOGIN");
                    else if (cmd.startsWith("AUTH LOGIN")) {
                        send("334 VXNlcm5hbWU6");
                        // Each credential arrives as its own Base64 line.
                        String user = b64(in.readLine());
                        send("334 UGFzc3dvcmQ6");
                        login = user + "/" + b64(in.readLine());
                        send("235 ok");
                    } else if (cmd.startsWith("MAIL")) send(login == null ? "530 auth required" : "250 ok");
                    else if (cmd.startsWith("RCPT")) { rcpt += line; send("250 ok"); }
                    else if (cmd.startsWith("DATA")) {
                        send("354 go");
                        StringBuilder sb = new StringBuilder();
                        while (!(line = in.readLine()).equals(".")) sb.append(line).append('\n');
                        data = sb.toString();
                        send("250 queued");
                    } else if (cmd.startsWith("QUIT")) { send("221 bye"); return; }
                    else send("250 ok");
                }
            } catch (Exception ignored) {
            }
        }
    }
}
