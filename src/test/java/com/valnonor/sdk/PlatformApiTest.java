package com.valnonor.sdk;

import static org.junit.Assert.*;

import android.os.Looper;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.ValnonorCallback;

import org.junit.Test;

public class PlatformApiTest extends SignedInGameTest {
    /** With the server gone: a synchronous call gives null, identify answers code 0, getLhb fails on the main thread. */
    @Test
    public void callsFailQuietlyWithoutTheServer() {
        server.stop();
        GetDataImpl api = GetDataImpl.getInstance(game);
        assertNull(api.GetMainDatas());

        ResultCode identified = api.identify("{}");
        assertEquals(0, identified.code);
        assertEquals("认证失败，请稍后再试", identified.data);

        // Slot 0 holds the exception and slot 1 whether onFail ran on the main looper, written
        // from inside the anonymous callback.
        final Object[] failed = new Object[2];
        api.getLhb(new ValnonorCallback<ABCResult>() {
            public void onSuccess(ABCResult r) {
                fail("answered " + r);
            }

            public void onFail(Exception e) {
                failed[0] = e;
                failed[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        settle();
        assertNotNull(failed[0]);
        assertEquals(true, failed[1]);
    }
}
