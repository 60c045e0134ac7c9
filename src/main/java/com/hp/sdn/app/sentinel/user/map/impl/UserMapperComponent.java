/*
 * Exposes the user-mapping service as an OSGi component that forwards each call to an
 * IMCCachedUserServiceImpl. Activation copies the component properties into osgiProps and builds
 * the delegate around a new ImcUserManager and the current application context; deactivation stops
 * it. The delegate exists only after activate, so lookups and config calls need the component to
 * be active.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import aQute.bnd.annotation.component.Activate;

import com.hp.sdn.app.sentinel.concurrency.Future;
import com.hp.sdn.app.sentinel.config.OSGiProperties;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.sdn.app.sentinel.user.map.UserMapService;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
@Service
public class UserMapperComponent implements UserMapService {

    private static final Logger logger = LoggerFactory.getLogger(UserMapperComponent.class.getName());

    /**
     * Volatile, so a change made by bindAppCtx or unbindAppCtx on another thread is seen by later
     * reads.
     */
    @Reference
    volatile ApplicationContext appCtx;
    private final OSGiProperties osgiProps = new OSGiProperties();

    private IMCCachedUserServiceImpl delegate;

    @Activate
    protected void activate(Map<String, Object> config) {
        if (null != config) {
            // With a null config, osgiProps keeps its initial properties.
            osgiProps.setProperties(config);
        }

        // The context is read once here, so a later rebind does not reach a delegate that is
        // already built.
        delegate =
                new IMCCachedUserServiceImpl(new ImcUserManager(),
                        osgiProps,
                        appCtx);
        logger.info("Activated UserMapService");
    }

    @Deactivate
    protected void deactivate() {
        // Needs a prior activate; otherwise delegate is null and this throws NullPointerException.
        this.delegate.stop();

        logger.info("Deactivated UserMapService");
    }


    // //// Implement the UserMapService Interface
    @Override
    public Future<User> getUser(IpAddress ip, MacAddress mac) {
        return delegate.getUser(ip, mac);
    }

    @Override
    public User getUserSync(IpAddress ip,
            MacAddress mac,
            long timeout,
            TimeUnit timeUnit) {
        return delegate.getUserSync(ip, mac, timeout, timeUnit);
    }

    @Override
    public IMCConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public void setConfig(IMCConfig config) {
        delegate.setConfig(config);
    }


    protected void bindAppCtx(ApplicationContext appCtx) {
        this.appCtx = appCtx;
    }

    protected void unbindAppCtx(ApplicationContext context) {
        // Clears the context only when the departing one is the one held, so an unbind that
        // arrives after a newer bind keeps the newer context.
        if (this.appCtx == context) {

            this.appCtx = null;
        }
    }
}
