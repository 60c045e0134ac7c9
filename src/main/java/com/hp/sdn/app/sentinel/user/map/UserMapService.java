package com.hp.sdn.app.sentinel.user.map;

import com.hp.sdn.app.sentinel.concurrency.Future;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.concurrent.TimeUnit;

/**
 * This interface defines a service that maps users to IP and MAC addresses within IMC
 */
public interface UserMapService {

    /**
     * This returns the configuration currently in effect for lookups.
     */
    IMCConfig getConfig();

    void setConfig(IMCConfig config);

    /**
     * Return the User associated with the given host IP and MAC address
     *
     * @param ip this is the IP address for the host
     * @param mac this is the MAC for the host
     *
     * @return the user record for the host, or null if none is found
     */
    Future<User> getUser(IpAddress ip, MacAddress mac);

    /**
     * This is the blocking form of getUser. It waits at most timeout in timeUnit.
     */
    User getUserSync(IpAddress ip, MacAddress mac, long timeout, TimeUnit timeUnit);
}
