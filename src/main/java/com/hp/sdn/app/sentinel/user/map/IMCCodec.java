/*
 * Converts IMC connection settings between JSON objects and IMCConfig. encode writes the enabled
 * flag, host, port, user name and proxy flag but never the password, so decoding its own output
 * gives an empty password. decode requires five fields, reads an optional password, checks the
 * host and port form, and throws CompletionException when the built config still lacks a host or
 * user name.
 */
package com.hp.sdn.app.sentinel.user.map;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.json.codec.BaseCodec;
import com.hp.sdn.app.sentinel.model.ValidateUtils;

/**
 * A codec for IMC configuration (e.g., credentials for logging into IMC)
 */
public class IMCCodec extends BaseCodec<IMCConfig> {
    private static final String ACTIVE = "active";
    private static final String SERVER = "server";
    private static final String PORT = "port";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String PROXY_REQUIRED = "proxyRequired";
    private static final String E_INVALID = "Invalid Server IP or Port format";

    public IMCCodec() {
        super("", "");
    }

    @Override
    public ObjectNode encode(IMCConfig cfg) {
        ObjectNode node = objectNode();
        node.put(ACTIVE, cfg.imcEnabled());
        node.put(SERVER, cfg.imcHost());
        node.put(PORT, cfg.imcPort());
        node.put(USERNAME, cfg.imcUser());
        node.put(PROXY_REQUIRED, cfg.imcRequiresProxy());
        return node;
    }

    @Override
    public IMCConfig decode(ObjectNode node) {
        checkMandatoryFields(node, new String[]{SERVER, PORT, USERNAME, PROXY_REQUIRED, ACTIVE});

        // Password is left out of the mandatory list; when isMissingContent reports it missing the
        // empty string is stored, so the config can pass isConfigComplete yet fail isConfigured.
        String password = isMissingContent(node, new String[]{PASSWORD}) ? ""
                : node.get(PASSWORD).asText();
        String srv = node.get(SERVER).asText();
        // A valid int is stored back as its decimal string, so textual "8080" and numeric 8080
        // both become "8080" and the port string is never empty.
        int port = node.path(PORT).asInt();
        String usr = node.get(USERNAME).asText();
        boolean isProxyRequired = node.get(PROXY_REQUIRED).asBoolean();
        boolean isEnabled = node.get(ACTIVE).asBoolean();
        validateAllFields(srv, port);
        IMCConfig imcCfg = new IMCConfig(isEnabled, srv, Integer.toString(port),
                usr, password,
                isProxyRequired);
        if (imcCfg.isConfigComplete()) {
            return imcCfg;
        }
        throw new CompletionException(CompletionException.FailureReason.INVALID,
                "Invalid configuration provided");
    }

    private void validateAllFields(String ip, int port) {
        // The host passes when any one of three forms matches: an IP literal, a domain name, or
        // exactly the text localhost.
        if (!ValidateUtils.validIp(ip) && !ValidateUtils.validateDomainName(ip)&&!ip.equals("localhost")) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, E_INVALID);
        }
        if (!ValidateUtils.validPort(port)) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, E_INVALID);
        }
    }
}
