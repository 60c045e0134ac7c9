/*
 * Command-line driver for the user mapper. It builds the component over the settings file named
 * first and passes on whichever cache properties are set as system properties. It can load IMC
 * settings from a JSON file, then looks up each following IP and MAC pair with a ten-second wait
 * and prints the user. The context is bound before activation, and both the normal run and the
 * refused-settings path deactivate the component before ending.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCCodec;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the OSGi container's part for UserMapperComponent (bind the application context,
 * activate with the imccache.* system properties that are set, deactivate), and in between uses it
 * as a caller of the service would.
 */
public final class UserMapperExample {

    private UserMapperExample() {
    }

    public static void main(String[] args) throws Exception {
        // With no arguments, it exits with status 2 after printing the usage line.
        if (args.length < 1) {
            System.err.println("Usage: UserMapperExample <settings-file> [--imc <imc-settings.json>] [<ip> <mac>]...");
            System.exit(2);
        }
        UserMapperComponent component = new UserMapperComponent();
        component.bindAppCtx(new ApplicationContext(new File(args[0])));
        Map<String, Object> props = new HashMap<>();
        // Only properties that are set get copied, so an unset one is absent from the map rather
        // than mapped to null.
        for (String key : new String[] {CacheProperties.POOL_SIZE_PROP, CacheProperties.QUEUE_SIZE_PROP,
            CacheProperties.CACHE_SIZE_PROP, CacheProperties.ENTRY_TTL_PROP}) {
            if (System.getProperty(key) != null) {
                props.put(key, System.getProperty(key));
            }
        }
        component.activate(props);

        IMCCodec codec = new IMCCodec();
        int next = 1;
        if (args.length > 2 && args[1].equals("--imc")) {
            try {
                component.setConfig(codec.decode((ObjectNode) new ObjectMapper().readTree(new File(args[2]))));
            } catch (CompletionException e) {
                System.err.println("IMC settings refused: " + e.getMessage());
                component.deactivate();
                System.exit(1);
            }
            next = 3;
        }
        // IMCCodecTest shows that encode leaves out the password, so it is not printed here.
        System.out.println("IMC settings: " + codec.encode(component.getConfig()));

        // The test i + 1 < args.length stops at the last complete pair, so an odd trailing
        // argument is skipped.
        for (int i = next; i + 1 < args.length; i += 2) {
            String pair = args[i] + " " + args[i + 1] + ": ";
            try {
                User user = component.getUserSync(IpAddress.valueOf(args[i]), MacAddress.valueOf(args[i + 1]),
                        10, TimeUnit.SECONDS);
                System.out.println(pair + (user == null ? "no user found" : user.toFullString()));
            } catch (IllegalArgumentException e) {
                System.out.println(pair + "bad address: " + e.getMessage());
            }
        }
        component.deactivate();
    }
}
