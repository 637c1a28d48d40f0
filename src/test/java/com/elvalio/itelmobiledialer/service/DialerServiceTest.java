/*
 * Checks that DialerService, started with the got_push extra, registers again the account already
 * saved in preferences, both in SIPProvider and on OperatorServer.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {

    @Test
    public void pushRegistersTheStoredAccountAgain() {
        OperatorServer.start();
        OperatorServer.reset();
        // The static flag is cleared so the wait below cannot pass on an earlier test's
        // registration.
        SIPProvider.registered = false;
        // commit writes synchronously, so the account is stored before the service is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "8801711000001").putString("password", "pass1234").commit();

        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class,
                new Intent().putExtra("got_push", "")).create().startCommand(0, 1);
        Waits.until(() -> SIPProvider.registered && OperatorServer.isRegistered("8801711000001"));
        service.destroy();
        OperatorServer.stop();
    }
}
