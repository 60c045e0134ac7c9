package com.hp.sdn.app.sentinel.user.map;

/**
 * This interface defines a user of a service in the IMC session env
 */
public interface User {


    /**
     * Every value is exposed as a string.
     */
    String id();

    String userName();

    /**
     * Full name
     *
     *
     * @return Returns the full name of the user
     */
    String fullName();

    String serviceName();

    String serviceTemplateName();

    String beginTime();

    String sessionTime();

    String nasIp();

    String framedIp();

    String macAddress();

    String nasPort();

    String connectId();

    String eventSeqId();

    String updateTime();

    String nasSlot();

    String nasSubSlot();

    String natIp();

    String timestamp();

    String inOctetsTotal();

    String outOctetsTotal();

    String terminalVendor();

    String terminalType();


/**
 * This is the textual form with every field. In ImcUser, toString prints only the core subset.
 */
String  toFullString();

}
