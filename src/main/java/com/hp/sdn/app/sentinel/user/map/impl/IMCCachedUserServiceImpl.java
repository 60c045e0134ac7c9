/*
 * Looks up the user for an IP and MAC pair through UserService on a fixed thread pool, so callers
 * never wait on IMC, and caches the resulting future per pair. The current IMCConfig sits in an
 * atomic reference read at each lookup; setConfig replaces it, clears the cache and persists it,
 * and property change events take the same path when the settings differ. The constructor
 * registers the event handler, and stop shuts the pool and removes it.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.sdn.app.sentinel.collections.UniformPair;
import com.hp.sdn.app.sentinel.concurrency.Future;
import com.hp.sdn.app.sentinel.concurrency.Futures;
import com.hp.sdn.app.sentinel.concurrency.Promise;
import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.config.InternalProperties;
import com.hp.sdn.app.sentinel.data.Func1;
import com.hp.sdn.app.sentinel.messages.PropertyChangeEvent;
import com.hp.sdn.app.sentinel.msg.MessageHandler;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.sdn.app.sentinel.user.map.UserMapService;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A UserMapService implementation that uses a cache to store information from the IMC server
 */
public final class IMCCachedUserServiceImpl implements UserMapService {
    private static final Logger LOG = LoggerFactory.getLogger(IMCCachedUserServiceImpl.class);
    private static final Future<User> nullUserFuture = Futures.<User>success(null);

    final ExecutorService pool;
    private final UserService imcUserService;
    /**
     * Futures are cached rather than users, so concurrent requests for one IP/MAC pair share a
     * single IMC call. A null or failed result stays cached until it expires or the config changes.
     */
    private final Cache<UniformPair<IpAddress, MacAddress>, Future<User>> cache;
    private final AtomicReference<IMCConfig> imcConfig = new AtomicReference<>();
    private final ApplicationContext appCtx;
    final PropertyChangeHandler ph = new PropertyChangeHandler();

    IMCCachedUserServiceImpl(UserService imcManager, InternalProperties props, ApplicationContext appCtx) {
        this.imcUserService = imcManager;

        int poolSize = props.getInt(CacheProperties.POOL_SIZE_PROP, CacheProperties.DEFAULT_POOL_SIZE);
        int queueSize = props.getInt(CacheProperties.QUEUE_SIZE_PROP, CacheProperties.DEFAULT_MAX_QUEUE_SIZE);
        // Core and maximum size are equal and the queue is bounded, so once poolSize lookups run
        // and the queue is full, execute throws RejectedExecutionException.
        pool = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize),
                new ThreadFactoryBuilder()
                .setNameFormat("IMCCachedUser-pool-%d")
                .setPriority(Thread.MIN_PRIORITY)
                .build());
        int cacheSize = props.getInt(CacheProperties.CACHE_SIZE_PROP, CacheProperties.DEFAULT_MAX_CACHE_SIZE);
        long entryTTL = props.getLong(CacheProperties.ENTRY_TTL_PROP, CacheProperties.DEFAULT_ENTRY_TTL);
        // Entries are evicted past cacheSize and expire entryTTL seconds after being written, so
        // even a cached null user is looked up again after that time.
        cache = CacheBuilder.newBuilder()
                .maximumSize(cacheSize)
                .expireAfterWrite(entryTTL, TimeUnit.SECONDS)
                .build();

        // The config is set and appCtx stored before the handler is registered, so an event can
        // never reach setConfig while appCtx is still null.
        imcConfig.set(new IMCConfig(appCtx.config()));
        this.appCtx = appCtx;
        this.appCtx.addHandler(PropertyChangeEvent.class, ph);
    }

    @Override
    public Future<User> getUser(final IpAddress ip, final MacAddress mac) {
        IMCConfig cfg = imcConfig.get();
        // An unconfigured service answers with one shared, already-completed null future and
        // caches nothing.
        if (!cfg.isConfigured()) {
            return nullUserFuture;
        }
        final UniformPair<IpAddress, MacAddress> ep = epPair(ip, mac);
        try {
            // Cache.get with a loader runs it once per absent key and makes concurrent callers for
            // that key wait for it; the loader only queues work, so it returns quickly.
            return cache.get(ep, new Callable<Future<User>>() {

                @Override
                public Future<User> call() {
                    return getUser(ep);
                }
            });
        } catch (Exception e) {
            LOG.warn("Error gettting IMC user", e);
            // A load error surfaces as a failed future that is not cached, so the next call tries
            // again.
            return Futures.failure(e);
        }
    }

    @Override
    public User getUserSync(IpAddress ip, MacAddress mac, long timeout, TimeUnit timeUnit) {
        try {
            // Any exception while waiting is logged and mapped to null, so null here means no
            // user, a failed lookup or a failed wait.
            return getUser(ip, mac).result(timeout, timeUnit);
        } catch (Exception e) {
            LOG.warn("Error getting IMC user synchronously", e);
            return null;
        }
    }

    private Future<User> getUser(final UniformPair<IpAddress, MacAddress> ep) {
        // The config is captured at submission, so a lookup queued before a config change still
        // runs with the old settings.
        final IMCConfig cfg = imcConfig.get();
        // a promise that will do the lookup of the user in the background
        final Promise<User> promise = Promise.create();

        // make call to IMC in a background thread to avoid blocking calling
        // thread (e.g., REST server or Packet Processing thread).
        try {
            pool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        User user = imcUserService.getUserByIpMac(ep.getFirst(), ep.getSecond(), cfg);
                        promise.completeWithSuccess(user);
                    } catch (Exception e) {
                        promise.completeWithFailure(e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A full queue fails the promise. The recovery below turns that into a null user,
            // which is then cached until expiry or a config change.
            promise.completeWithFailure(e);
        }

        // Exceptions thrown by UserService reach this recovery too, so they are logged and become
        // null users as well.
        return promise.recover(
                new Func1<Exception, User>() {

                    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
                    @Override
                    public User apply(Exception ex) {
                        LOG.warn("Error getting user from IMC", ex);
                        return null;
                    }
                });
    }

    private static UniformPair<IpAddress, MacAddress> epPair(final IpAddress ip, final MacAddress mac) {
        return UniformPair.newInstance(ip, mac);
    }

    @Override
    public IMCConfig getConfig() {

        return this.imcConfig.get();
    }

    @Override
    public void setConfig(IMCConfig config) {
        imcConfig.set(config);
        // Users cached under the old config are dropped, so the next lookups use the new one.
        cache.invalidateAll();
        // If committing raises a PropertyChangeEvent, the handler finds the new config equal to
        // the current one and does not apply it again.
        config.commitConfig(appCtx.config());
    }

    public void stop() {
        // After shutdown the pool rejects new work, so later cache misses resolve to null users
        // through the recovery in getUser.
        pool.shutdownNow();
        appCtx.removeHandler(PropertyChangeEvent.class, ph);
    }

    class PropertyChangeHandler implements MessageHandler<PropertyChangeEvent> {

        @Override
        public void handle(PropertyChangeEvent msg) {
            final IMCConfig newcfg = new IMCConfig((ConfigProperties) msg.payload());
            final IMCConfig curCfg = getConfig();
            // Only a change in one of the six IMC fields clears the cache; events about unrelated
            // properties produce an equal config and are ignored.
            if (!curCfg.equals(newcfg)) {
                LOG.info("Applying new IMC configuration {}", newcfg);
                setConfig(newcfg);
            }
        }
    }

}
