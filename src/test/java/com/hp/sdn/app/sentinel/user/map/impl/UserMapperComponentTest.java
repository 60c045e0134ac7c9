package com.hp.sdn.app.sentinel.user.map.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserMapperComponentTest {
    private static final IMCConfig CONFIG = new IMCConfig(true, "imc.example.com", "8443", "admin", "s3cr3t-pw", false);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Does the container's part: binds the application context, then activates the component. */
    private static UserMapperComponent start(ApplicationContext appCtx) {
        UserMapperComponent component = new UserMapperComponent();
        component.bindAppCtx(appCtx);
        component.activate(new HashMap<String, Object>());
        return component;
    }

    @Test
    public void storedConfigIsReadBackOnNextStart() throws Exception {
        File settings = tmp.newFile();
        UserMapperComponent first = start(new ApplicationContext(settings));
        first.setConfig(CONFIG);
        first.deactivate();

        UserMapperComponent second = start(new ApplicationContext(settings));
        assertEquals(CONFIG, second.getConfig());
        second.deactivate();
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
        props.commit();
        assertEquals(new IMCConfig(false, "other.example.com", "8443", "admin", "s3cr3t-pw", false),
                component.getConfig());
        component.deactivate();
    }
}
