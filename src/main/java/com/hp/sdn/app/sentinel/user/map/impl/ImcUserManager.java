/*
 * Looks up the user currently online at a given IP and MAC address by querying an IMC REST
 * resource over HTTPS and mapping the JSON reply onto an ImcUser. getUserByIpMac checks the
 * supplied config and rebuilds the HTTP client through getHttpClient whenever host, port, user or
 * password differ from the last values seen. It then sends a GET to defaultHost and passes an
 * accepted body to convertJsonToUser. getHttpClient sets both the client and defaultHost fields,
 * and it builds its TLS trust from a key store read by loadKeyStore. The saved config values,
 * client and defaultHost are instance fields shared across calls.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.sdn.app.sentinel.utils.IOUtils;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImcUserManager implements UserService {

    /**
     * Name of the JVM system property that getHttpClient reads only to log the HTTPS proxy host.
     */
    private static final String HTTPS_HOST_SYS_PROP = "https.proxyHost";
    /**
     * Realm the IMC credentials are scoped to in the AuthScope, so they are offered only for that
     * realm.
     */
    private static final String REALM = "iMC RESTful Web Services";

    // Key store password uses the default
    private static final String IMC_KS_PASSWORD = "changeit";

    // Key store file
    private static final String IMC_KS = "IMC.jks";

    /**
     * System property that, when set, gives a key store file path that takes precedence over the
     * classpath resource in loadKeyStore.
     */
    private static final String IMC_KS_LOCATION = "imc.truststore.location";

    /**
     * Config values the current client was built from, compared on each lookup. They start as
     * null, so the first call with any config builds a client.
     */
    private String savedImcHost = null;
    private String savedImcPort = null;
    private String savedImcUser = null;
    private String savedImcPasswd = null;


    /**
     * Target host built in getHttpClient; its string form supplies the scheme, host and port
     * prefix of each request URL.
     */
    private HttpHost defaultHost = null;

    /**
     * Cached client, replaced when the config changes; it is null after a build that failed with a
     * checked exception.
     */
    private DefaultHttpClient client = null;

    private static final Logger logger = LoggerFactory
            .getLogger(ImcUserManager.class);

    /**
     * Ends in '?' so the query parameters can be appended directly.
     */
    private static final String BASE_RS_USERIP = "/imcrs/uam/online/detail?";

    /**
     * Looks up the IP, MAC in the IMC online user resource. If a user is
     * found it is returned as a User object, otherwise null.
     */
    @Override
    public User getUserByIpMac(//
            IpAddress ip, //
            MacAddress mac, //
            IMCConfig config) {



        logger.debug("IpAddress {}--- MacAddress {}--- ", ip, mac);

        // Config checks
        String configImcHost = config.imcHost();
        String configImcPort = config.imcPort();
        String configImcUser = config.imcUser();
        String configImcPasswd = config.imcPasswd();

        // Counts as unconfigured only when all four values are empty; a partly filled config falls
        // through and is used.
        if (configImcHost.equals("") && configImcPort.equals("")
                && configImcUser.equals("") && configImcPasswd.equals("")) {
            logger.debug(" IMC NOT CONFIGURED ");
            return null;
        }
        // A disabled config returns null without touching the client or the saved values.
        if (!config.imcEnabled()) {
            logger.debug(" IMC NOT ENABLED ");
            return null;
        }
        logger.debug("IMC CONFIG IN GETUSERBYIPMAC HOST ---{}", configImcHost);
        logger.debug("IMC CONFIG IN GETUSERBYIPMAC PORT ---{}", configImcPort);
        logger.debug("IMC CONFIG IN GETUSERBYIPMAC USER ---{}", configImcUser);

        // If any of the config parms has changed
        if (!(configImcHost.equals(savedImcHost))
                || !(configImcPort.equals(savedImcPort))
                || !(configImcUser.equals(savedImcUser))
                || !(configImcPasswd.equals(savedImcPasswd))) {

            // Any difference from the saved values rebuilds the client. The saved values are
            // updated even when the build returned null, so the next call with the same config
            // skips this branch and reaches the retry below.
            client = getHttpClient(config);
            logger.debug(" NEW HTTP CLIENT {}", client);

            savedImcHost = configImcHost;
            savedImcPort = configImcPort;
            savedImcUser = configImcUser;
            savedImcPasswd = configImcPasswd;
        }

        // Retries the build after a failed attempt, so with an unchanged config every lookup tries
        // again until one succeeds.
        if (client == null) {
            client = getHttpClient(config);
            logger.debug("client was null, make client again {}---", client);
        }

        logger.debug("client  {}---", client);
        logger.debug("DEFAULTHOST---{}--", defaultHost);

        HttpGet get = new HttpGet(defaultHost + BASE_RS_USERIP // Base URL
                + "frameIp=" + ip + "&macAddress=" + mac);

        logger.debug("GET {}---", get.toString());
        // Asks IMC for JSON, the format convertJsonToUser parses.
        get.addHeader("accept", "application/json");
        try {
            HttpResponse response = client.execute(get);
            logger.debug("RESPONSE IS {}---", response.toString());
            HttpEntity ent = response.getEntity();
            byte[] res = null;
            if (ent != null) {
                // Reading the body into a string consumes the entity before the status check. A
                // status line such as HTTP/1.1 200 OK passes the check; a line without OK, such as
                // a 404, leaves res null.
                String s = EntityUtils.toString(ent);
                // Status line is OK if request was accepted
                if (response.getStatusLine().toString().contains("OK"))
                    res = s.getBytes("UTF-8");
            }
            User user = null;

            // A missing body or a rejected status skips parsing and gives null.
            if (res != null) {
                user = convertJsonToUser(res);
            }
            if (user != null) {
                logger.debug("RETURNED USER FROM GETUSERBYIPMAC--{}--",
                        user.toFullString());
            }
            return user;
        } catch (RuntimeException rte) {
            // Runtime errors are logged and rethrown. Checked failures, such as the 5000 ms
            // timeouts set in getHttpClient, are logged and end in the null return below.
            logger.error("Run time Excpetion Getting online user from IMC"
                    + rte.getMessage());
            throw rte;
        } catch (Exception ex) {
            logger.warn("Exception in Getting online user from IMC"
                    + ex.getMessage());
        } finally {
            // Runs on every path, including a normal return, so the request's connection is
            // released back to the pooled manager.
            get.abort();
        }
        logger.debug("RETURNED USER NULL FROM GETUSERBYIPMAC");
        return null;

    }


    /**
     * Parses the reply as one JSON object and copies its named fields as text into an ImcUser. It
     * returns null when the bytes are not valid JSON or when the id is missing or empty. Any other
     * missing field becomes an empty string, because path returns a missing node whose text is
     * empty.
     */
    protected User convertJsonToUser(byte[] jsonUser) {

        ObjectMapper mapper = new ObjectMapper();
        JsonNode node;
        try {
            node = mapper.readTree(jsonUser);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // The id is the only required field; a reply without one, such as an empty object, means
        // no online user.
        if (node == null || node.path("id").asText().equals("")) {
            // could not get valid user
            return null;
        }
        String id = node.path("id").asText();
        String userName = node.path("userName").asText();
        String fullName = node.path("fullName").asText();
        String serviceName = node.path("serviceName").asText();
        String serviceTemplateName =
                node.path("serviceTemplateName").asText();
        String beginTime = node.path("beginTime").asText();
        String sessionTime = node.path("sessionTime").asText();
        String nasIp = node.path("nasIp").asText();
        String framedIp = node.path("framedIp").asText();
        String macAddress = node.path("macAddress").asText();
        String nasPort = node.path("nasPort").asText();
        String connectId = node.path("connectId").asText();
        String eventSeqId = node.path("eventSeqId").asText();
        String updateTime = node.path("updateTime").asText();
        String nasSlot = node.path("nasSlot").asText();
        String nasSubSlot = node.path("nasSubSlot").asText();
        String natIp = node.path("natIp").asText();
        String timestamp = node.path("timestamp").asText();
        String inOctetsTotal = node.path("inOctetsTotal").asText();
        String outOctetsTotal = node.path("outOctetsTotal").asText();
        String terminalVendor = node.path("terminalVendor").asText();
        String terminalType = node.path("terminalType").asText();

        // All arguments are Strings, so they must follow the ImcUser constructor's parameter
        // order; a swap would still compile.
        return new ImcUser(id, userName, fullName, serviceName,
                serviceTemplateName, beginTime, sessionTime, nasIp, framedIp,
                macAddress, nasPort, connectId, eventSeqId, updateTime, nasSlot,
                nasSubSlot, natIp, timestamp, inOctetsTotal, outOctetsTotal,
                terminalVendor, terminalType);

    }

    /**
     * Opens a key store. It prefers a file named by the imc.truststore.location property, then the
     * classpath resource at location, then location as a file path. A null class loader falls back
     * to this class's loader and a null type to the platform default. The stream is closed whether
     * loading succeeds or fails.
     */
    protected static KeyStore loadKeyStore(ClassLoader cl,
            String location,
            String type,
            String password) throws KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException,
            IOException {
        // Resolved before the property check, so the resource lookup runs even when the property
        // wins.
        URL url =
                (cl == null ? ImcUserManager.class.getClassLoader() : cl)
                        .getResource(location);
        InputStream keystoreStream;

        if (System.getProperty(IMC_KS_LOCATION) != null) {
            // The property replaces the caller's location argument.
            location = System.getProperty(IMC_KS_LOCATION);
            logger.debug("Trust store " + System.getProperty(IMC_KS_LOCATION)
                    + " found from property");
            keystoreStream = new FileInputStream(location);

        } else if (url != null) {
            logger.debug("Found key store resource: " + url.toString());
            keystoreStream = url.openStream();
        } else {
            logger.debug("Trust store " + location
                    + " not found as a resource, try to read from file");
            keystoreStream = new FileInputStream(location);
        }

        try {
            KeyStore keystore =
                    KeyStore.getInstance(type == null
                            ? KeyStore.getDefaultType()
                            : type);
            keystore.load(keystoreStream,
                    password == null ? null : password.toCharArray());
            return keystore;
        } finally {
            IOUtils.closeQuietly(keystoreStream);
        }
    }

    /**
     * Builds a pooled HTTPS client that trusts the certificates in the IMC key store, carries the
     * configured credentials for the IMC realm, and records its target in defaultHost. A
     * non-numeric port throws NumberFormatException, which is rethrown as a runtime error. Key
     * store, TLS or file failures are logged and give null.
     */
    protected DefaultHttpClient getHttpClient(IMCConfig config) {

        try {

            // Set first, so defaultHost reflects the new config even when a later step fails and
            // null is returned.
            defaultHost = new HttpHost( //
                    config.imcHost(), //
                    Integer.parseInt(config.imcPort()),//
                    "https");
            logger.debug("DEFAULTHOST---{}--", defaultHost);
            logger.debug("**HTTPS PROXY {}",
                    System.getProperty(HTTPS_HOST_SYS_PROP));
            logger.debug(" IMC HOST {} ", config.imcHost());
            logger.debug(" IMC PORT {}", config.imcPort());
            logger.debug(" IMC USER {}", config.imcUser());
            logger.debug(" IMC PASSWD ...");

            SSLContext sc = SSLContext.getInstance("TLS");

            TrustManagerFactory tmf =
                    //
                    TrustManagerFactory.getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
            // The server certificate must chain to an entry in this store, or the TLS handshake
            // fails.
            KeyStore ks =
                    loadKeyStore(ImcUserManager.class.getClassLoader(), IMC_KS,
                            null, IMC_KS_PASSWORD);
            tmf.init(ks);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // No key managers are passed, so the client presents no certificate of its own.
            sc.init(null, trustManagers, null);

            SchemeRegistry registry = new SchemeRegistry();
            // Plain http is registered on port 8080, although lookups here use https.
            registry.register(new Scheme("http", 8080, PlainSocketFactory
                    .getSocketFactory()));
            // The https scheme's default port is the configured IMC port, and hostnames are
            // checked with browser-compatible rules.
            registry.register(new Scheme("https", Integer.parseInt(config
                    .imcPort()), new SSLSocketFactory(sc,
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER)));
            // The thread-safe pooled manager lets one client serve concurrent lookups.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    registry);
            client = new DefaultHttpClient(ccm);

            HttpParams params = client.getParams();
            // Connect and read each time out after 5000 ms; a timeout reaches getUserByIpMac as a
            // checked exception and gives a null user.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Set the default host
            params.setParameter(ClientPNames.DEFAULT_HOST, defaultHost);
            // Route through the system proxy selector if required
            if (config.imcRequiresProxy()) {
                // Uses the JVM-wide default ProxySelector, so the proxy choice follows system
                // settings rather than the IMC config.
                ProxySelectorRoutePlanner routePlanner =
                        new ProxySelectorRoutePlanner(client.getConnectionManager()
                                .getSchemeRegistry(), ProxySelector.getDefault());

                client.setRoutePlanner(routePlanner);
            }

            // set the cred set in the config
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(config.imcHost(),
                            Integer.parseInt(config.imcPort()), REALM),
                    new UsernamePasswordCredentials(config.imcUser(),
                            config.imcPasswd()));

            // The client is also stored in the client field, which getUserByIpMac then sets again
            // to the returned value.
            logger.debug(" client {} ", client.toString());
            return client;
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception ex) {
            logger.info("**Exception while getting HttpClient**");
            ex.printStackTrace();
            return null;
        }

    }

}
