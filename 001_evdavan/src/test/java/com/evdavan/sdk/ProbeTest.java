package com.evdavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.testing.SdkTestCase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ProbeTest extends SdkTestCase {
    @Test
    public void probe() {
        AccountManager.getInstance().init(app, 1001, "key", 1);
        StandardBaseResult<Object> r = new ApiClient(app).validateToken(new Account());
        assertEquals(-1, r.getCode());
        final AtomicReference<Object> got = new AtomicReference<>();
        new com.evdavan.sdk.ui.BackgroundTask(app, "", false) {
            @Override
            protected Object doInBackground(Object... params) {
                return new ApiClient(app).getNotice();
            }
            @Override
            protected void onTaskComplete() {
                got.set("done " + Thread.currentThread().getName());
            }
        }.execute();
        waitUntil("task", () -> got.get() != null);
        System.out.println("PROBE " + got.get() + " server " + server.getBaseUrl());
    }
}
