/*
 * Runs IMCCachedUserServiceImpl over a fake user service. The fake counts each lookup and can
 * throw or block on a latch. The tests cover four cases: lookups shared per IP and MAC pair, no
 * lookups while settings are incomplete or disabled, failures turned into null, and sync waits
 * that end in null. start must run first in each test, and stop releases the latch before stopping
 * the service.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.sdn.app.sentinel.config.OSGiProperties;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IMCCachedUserServiceImplTest {
    private static final IpAddress IP = IpAddress.valueOf("10.0.0.5");
    private static final MacAddress MAC = MacAddress.valueOf("00:11:22:33:44:55");
    private static final IMCConfig CONFIGURED = new IMCConfig(true, "imc.example.com", "8443", "admin", "secret", false);
    /**
     * The user's IP and MAC fields match IP and MAC, and the unnamed strings only fill the other
     * fields.
     */
    private static final User USER = new ImcUser("1", "alice", "Alice", "10.0.0.1", "10.0.0.5",
            "00:11:22:33:44:55", "7", "", "c1", "e1");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AtomicInteger calls = new AtomicInteger();
    /**
     * The count of 1 holds blocking lookups until stop counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private IMCCachedUserServiceImpl service;

    /** Starts the service over a user service that counts its calls and answers as given. */
    private void start(IMCConfig config, final boolean fails, final boolean blocks) throws Exception {
        service = new IMCCachedUserServiceImpl(new UserService() {
            @Override
            public User getUserByIpMac(IpAddress ip, MacAddress mac, IMCConfig cfg) {
                calls.incrementAndGet();
                if (blocks) {
                    try {
                        // This blocks the lookup thread until the latch is released.
                        release.await();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored because await clears it when it throws.
                        Thread.currentThread().interrupt();
                    }
                }
                if (fails) {
                    throw new IllegalStateException("IMC is down");
                }
                return USER;
            }
        }, new OSGiProperties(), new ApplicationContext(tmp.newFile()));
        service.setConfig(config);
    }

    @After
    public void stop() {
        // Releasing first lets a lookup still blocked on the latch return before the service is
        // stopped.
        release.countDown();
        service.stop();
    }

    @Test
    public void sharesOneLookupPerPair() throws Exception {
        start(CONFIGURED, false, false);
        assertEquals(USER, service.getUser(IP, MAC).result(5, TimeUnit.SECONDS));
        // New address objects and a MAC written with dashes must count as the same pair. The
        // single call below shows that the second answer reused the first lookup.
        assertEquals(USER, service.getUser(IpAddress.valueOf("10.0.0.5"), MacAddress.valueOf("00-11-22-33-44-55"))
                .result(5, TimeUnit.SECONDS));
        assertEquals(1, calls.get());
    }

    @Test
    public void noLookupWhileNotConfiguredOrDisabled() throws Exception {
        // An empty password here, then enabled set to false, are both expected to give null
        // without calling the user service, as the count of 0 checks.
        start(new IMCConfig(true, "imc.example.com", "8443", "admin", "", false), false, false);
        assertNull(service.getUser(IP, MAC).result(5, TimeUnit.SECONDS));
        service.setConfig(new IMCConfig(false, "imc.example.com", "8443", "admin", "secret", false));
        assertNull(service.getUserSync(IP, MAC, 5, TimeUnit.SECONDS));
        assertEquals(0, calls.get());
    }

    @Test
    public void failedLookupGivesNoUser() throws Exception {
        start(CONFIGURED, true, false);
        // A failing lookup gives null instead of an exception.
        assertNull(service.getUser(IP, MAC).result(5, TimeUnit.SECONDS));
        assertEquals(1, calls.get());
        // After a settings change, the second call shows the failed result was not served again.
        service.setConfig(new IMCConfig(true, "imc.example.com", "8443", "admin", "corrected", false));
        assertNull(service.getUser(IP, MAC).result(5, TimeUnit.SECONDS));
        assertEquals(2, calls.get());
    }

    @Test
    public void syncLookupPastTimeoutGivesNoUser() throws Exception {
        start(CONFIGURED, false, true);
        // The lookup blocks past the 100 ms wait, and getUserSync must return null rather than
        // throw TimeoutException.
        assertNull(service.getUserSync(IP, MAC, 100, TimeUnit.MILLISECONDS));
    }
}
