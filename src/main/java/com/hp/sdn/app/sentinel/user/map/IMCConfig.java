/*
 * Immutable holder for IMC connection settings, built either from explicit values or from
 * ConfigProperties keys under imc.*, and written back to those same keys by commitConfig. Two
 * readiness checks differ: isConfigured needs IMC enabled and host, port, user and password all
 * non-empty, while isConfigComplete ignores both the enabled flag and the password. equals and
 * hashCode cover all six fields, password included, so a change to any single setting makes two
 * configs unequal.
 */
package com.hp.sdn.app.sentinel.user.map;

import com.hp.sdn.app.sentinel.config.ConfigProperties;

import java.util.Objects;

/**
 * The configuration for the IMC Server
 */
public class IMCConfig {
    private final boolean imc_enabled;
    private final String imc_host;
    private final String imc_port;
    private final String imc_user;
    private final String imc_passwd;
    private final boolean imc_proxy_required;

    public IMCConfig(boolean imc_enabled, String imc_host, String imc_port, String imc_user, String imc_passwd, boolean imc_proxy_required) {
        this.imc_enabled = imc_enabled;
        this.imc_host = imc_host;
        this.imc_port = imc_port;
        this.imc_user = imc_user;
        this.imc_passwd = imc_passwd;
        this.imc_proxy_required = imc_proxy_required;
    }

    /*
     * Create a IMCConfig from ConfigProperties file
     */
    public IMCConfig(ConfigProperties properties) {
        // Missing keys fall back to enabled true, proxy false and empty strings, so an empty
        // property set gives a config that is enabled yet not configured.
        this.imc_enabled = properties.getBoolean("imc.enabled", true);
        this.imc_host = properties.getString("imc.host", "");
        this.imc_port = properties.getString("imc.port", "");
        this.imc_user = properties.getString("imc.username", "");
        // Read through the encrypted accessor, matching the setEncryptedProperty call in
        // commitConfig.
        this.imc_passwd = properties.getEncryptedString("imc.password", "");
        this.imc_proxy_required = properties.getBoolean("imc.proxyRequired", false);
    }

    public boolean imcEnabled() {
        return imc_enabled;
    }

    public String imcHost() {
        return imc_host;
    }

    public String imcPort() {
        return imc_port;
    }

    public String imcUser() {
        return imc_user;
    }

    public String imcPasswd() {
        return imc_passwd;
    }

    public boolean imcRequiresProxy() {
        return imc_proxy_required;
    }

    /**
     * Gate used by the cached user service: when false, lookups return a null user without
     * contacting IMC. Example: host, port and user set but password empty gives false.
     */
    public boolean isConfigured() {
        return imc_enabled && !imc_host.isEmpty() && !imc_port.isEmpty() && !imc_user.isEmpty() && !imc_passwd.isEmpty();
    }

    /**
     * Used by the codec to reject input; a config with an empty password or a false enabled flag
     * still passes.
     */
    public boolean isConfigComplete(){
            return !imc_host.isEmpty() && !imc_port.isEmpty() && !imc_user.isEmpty();
    }

    /**
     * Writes each field under the key the properties constructor reads, then commits once after
     * all six are set.
     */
    public void commitConfig(ConfigProperties properties) {
        properties.setProperty("imc.enabled", imc_enabled);
        properties.setProperty("imc.host", imc_host);
        properties.setProperty("imc.port", imc_port);
        properties.setProperty("imc.username", imc_user);
        properties.setEncryptedProperty("imc.password", imc_passwd);
        properties.setProperty("imc.proxyRequired", imc_proxy_required);
        properties.commit();
    }

    @Override
    public int hashCode() {
        // Seeded with 7 and folded with multiplier 59 over the same six fields equals compares, so
        // equal configs get equal hashes.
        int hash = 7;
        hash = 59 * hash + (this.imc_enabled ? 1 : 0);
        hash = 59 * hash + Objects.hashCode(this.imc_host);
        hash = 59 * hash + Objects.hashCode(this.imc_port);
        hash = 59 * hash + Objects.hashCode(this.imc_user);
        hash = 59 * hash + Objects.hashCode(this.imc_passwd);
        hash = 59 * hash + (this.imc_proxy_required ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IMCConfig other = (IMCConfig) obj;
        if (this.imc_enabled != other.imc_enabled) {
            return false;
        }
        if (!Objects.equals(this.imc_host, other.imc_host)) {
            return false;
        }
        if (!Objects.equals(this.imc_port, other.imc_port)) {
            return false;
        }
        if (!Objects.equals(this.imc_user, other.imc_user)) {
            return false;
        }
        if (!Objects.equals(this.imc_passwd, other.imc_passwd)) {
            return false;
        }
        return this.imc_proxy_required == other.imc_proxy_required;
    }

    @Override
    public String toString() {
        // the password is masked so that logging this object does not leak it
        return "IMCConfig{" + "imc_enabled=" + imc_enabled + ", imc_host=" + imc_host + ", imc_port=" + imc_port + ", imc_user=" + imc_user + ", imc_passwd=****" + ", imc_proxy_required=" + imc_proxy_required + '}';
    }



}
