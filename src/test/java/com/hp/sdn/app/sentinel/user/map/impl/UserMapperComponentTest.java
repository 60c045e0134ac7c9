/*
 * Drives UserMapperComponent as the container would: bind the application context, activate, then
 * use, deactivate or restart it. The tests look users up against ImcServer on a free local HTTPS
 * port. ImcUserManager must refuse a certificate issued for another host name. Settings must
 * survive a restart without the password in plain text, and the component must follow commits made
 * to the shared settings.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;
import com.sun.net.httpserver.HttpsServer;

import imc.ImcServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserMapperComponentTest {
    /**
     * A distinctive password lets the last check search the settings file for it.
     */
    private static final IMCConfig CONFIG = new IMCConfig(true, "imc.example.com", "8443", "admin", "s3cr3t-pw", false);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Does the container's part: binds the application context, then activates the component. */
    private static UserMapperComponent start(ApplicationContext appCtx) {
        // An empty map leaves every cache property absent.
        return start(appCtx, new HashMap<String, Object>());
    }

    private static UserMapperComponent start(ApplicationContext appCtx, Map<String, Object> properties) {
        UserMapperComponent component = new UserMapperComponent();
        component.bindAppCtx(appCtx);
        component.activate(properties);
        return component;
    }

    @Test
    public void looksUpUsersOnImcServer() throws Exception {
        // Port 0 makes the server pick a free port, which is read back from getAddress below.
        HttpsServer imc = ImcServer.start(0, "admin", "admin-pw", new File("stubs/imc/online-users.json"),
                new File("stubs/imc/IMC.jks"));
        // The property names the server's key store, and finally clears it so later tests do not
        // inherit it.
        System.setProperty("imc.truststore.location", "stubs/imc/IMC.jks");
        try {
            Map<String, Object> properties = new HashMap<>();
            // Integer and String values are mixed so both forms of activation property are
            // exercised.
            properties.put(CacheProperties.POOL_SIZE_PROP, 2);
            properties.put(CacheProperties.QUEUE_SIZE_PROP, "10");
            properties.put(CacheProperties.CACHE_SIZE_PROP, 100);
            properties.put(CacheProperties.ENTRY_TTL_PROP, "60");
            UserMapperComponent component = start(new ApplicationContext(tmp.newFile()), properties);
            String port = Integer.toString(imc.getAddress().getPort());
            IMCConfig cfg = new IMCConfig(true, "localhost", port, "admin", "admin-pw", false);
            component.setConfig(cfg);

            assertEquals("alice", component.getUser(IpAddress.valueOf("10.10.1.21"),
                    MacAddress.valueOf("00:1a:2b:3c:4d:5e")).result(10, TimeUnit.SECONDS).userName());
            // This MAC is written in upper case, and bob is still expected.
            assertEquals("bob", component.getUserSync(IpAddress.valueOf("10.10.1.22"),
                    MacAddress.valueOf("00:1A:2B:3C:4D:5F"), 10, TimeUnit.SECONDS).userName());
            // A known MAC with an unknown IP must give null, since the server matches both fields.
            assertNull(component.getUserSync(IpAddress.valueOf("10.10.1.99"),
                    MacAddress.valueOf("00:1a:2b:3c:4d:5e"), 10, TimeUnit.SECONDS));

            IpAddress carolIp = IpAddress.valueOf("10.10.1.23");
            MacAddress carolMac = MacAddress.valueOf("00:1a:2b:3c:4d:60");
            assertEquals("carol", new ImcUserManager().getUserByIpMac(carolIp, carolMac, cfg).userName());
            // ImcUserManager is used directly here, with no cache. Wrong credentials give null
            // rather than an exception.
            assertNull(new ImcUserManager().getUserByIpMac(carolIp, carolMac,
                    new IMCConfig(true, "localhost", port, "admin", "wrong", false)));

            // After deactivate, lookups are expected to give null.
            component.deactivate();
            assertNull(component.getUserSync(carolIp, carolMac, 10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("imc.truststore.location");
            imc.stop(0);
        }
    }

    @Test
    public void refusesServerWhoseCertificateNamesAnotherHost() throws Exception {
        File keyStore = new File(tmp.getRoot(), "other.jks");
        // keytool makes a one-day key pair for CN=imc.example.com, and waitFor makes sure the
        // store exists before the server loads it. The server is reached as localhost, so the
        // certificate's name does not match and null is expected.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "imc",
                "-keyalg", "RSA", "-dname", "CN=imc.example.com", "-validity", "1", "-keystore", keyStore.getPath(),
                "-storepass", "changeit").inheritIO().start().waitFor();
        HttpsServer imc = ImcServer.start(0, "admin", "admin-pw", new File("stubs/imc/online-users.json"), keyStore);
        System.setProperty("imc.truststore.location", keyStore.getPath());
        try {
            assertNull(new ImcUserManager().getUserByIpMac(IpAddress.valueOf("10.10.1.23"),
                    MacAddress.valueOf("00:1a:2b:3c:4d:60"), new IMCConfig(true, "localhost",
                            Integer.toString(imc.getAddress().getPort()), "admin", "admin-pw", false)));
        } finally {
            System.clearProperty("imc.truststore.location");
            imc.stop(0);
        }
    }

    @Test
    public void storedConfigIsReadBackOnNextStart() throws Exception {
        File settings = tmp.newFile();
        UserMapperComponent first = start(new ApplicationContext(settings));
        first.setConfig(CONFIG);
        first.deactivate();

        // A second component over the same settings file must read back the settings the first one
        // stored.
        UserMapperComponent second = start(new ApplicationContext(settings));
        assertEquals(CONFIG, second.getConfig());
        second.deactivate();
        // The password must not appear in clear text in the settings file.
        assertFalse(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("s3cr3t-pw"));
    }

    @Test
    public void followsSettingsCommittedElsewhere() throws Exception {
        ApplicationContext appCtx = new ApplicationContext(tmp.newFile());
        UserMapperComponent component = start(appCtx);
        component.setConfig(CONFIG);

        ConfigProperties props = appCtx.config();
        props.setProperty("imc.host", "other.example.com");
        props.setProperty("imc.enabled", false);
        // Committing the shared settings delivers a PropertyChangeEvent through the context. The
        // expected IMCConfig shows that only the host and enabled flag changed.
        props.commit();
        assertEquals(new IMCConfig(false, "other.example.com", "8443", "admin", "s3cr3t-pw", false),
                component.getConfig());
        component.deactivate();
    }
}
