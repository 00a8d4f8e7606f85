package de.renmezo.seventv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Voucher redeem behind the expiry check: the code is posted to the voucher service on this
 * machine (base_url_voucher, 127.0.0.1:8765), then its status is polled until it is processed.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        UserManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void redeemPostsTheCodeAndPollsUntilProcessed() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setBody("{\"processed\":true}"));
        VoucherDelegate vouchers = UserManager.getInstance().getVoucherDelegate();

        vouchers.redeemVoucher(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                results.add(event.getStatus());
            }
        }, "AB123456");
        await(1);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/voucher/AB123456", post.getPath());
        assertEquals(200, results.get(0));

        vouchers.requestVoucher(new VoucherDelegate.VoucherCallback() {
            @Override
            public void onVoucherProcessed() {
                results.add("processed");
            }

            @Override
            public void onVoucherFailed() {
                results.add("failed");
            }
        }, "AB123456");
        await(2);
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals("processed", results.get(1));
    }

    @Test
    public void unknownVoucherEndsThePoll() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        UserManager.getInstance().getVoucherDelegate().requestVoucher(new VoucherDelegate.VoucherCallback() {
            @Override
            public void onVoucherProcessed() {
                results.add("processed");
            }

            @Override
            public void onVoucherFailed() {
                results.add("failed");
            }
        }, "XX000000");
        await(1);
        assertTrue(results.contains("failed"));
        assertEquals(1, server.getRequestCount());
    }
}
