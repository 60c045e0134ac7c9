/*
 * Record of one IMC user session with every attribute kept as a string, returned unchanged by the
 * User getters and not reassigned by any method after construction. The ten-argument constructor
 * fills identity and addressing fields and leaves the twelve session, timing and traffic fields
 * null, while the long constructor fills all twenty-two. toString prints only the ten core fields,
 * toFullString prints all of them, and equals and hashCode also use only the ten core fields.
 */
package com.hp.sdn.app.sentinel.user.map.impl;

import com.hp.sdn.app.sentinel.user.map.User;

public class ImcUser implements User {
    private String id;
    private String userName;
    private String fullName;
    /**
     * From here on, every field except nasIp, framedIp, macAddress, nasPort, connectId, eventSeqId
     * and natIp is set only by the long constructor and stays null after the short one.
     */
    private String serviceName;
    private String serviceTemplateName;
    private String beginTime;
    private String sessionTime;
    private String nasIp;
    private String framedIp;
    private String macAddress;
    private String nasPort;
    private String connectId;
    private String eventSeqId;
    private String updateTime;
    private String nasSlot;
    private String nasSubSlot;
    private String natIp;
    private String timestamp;
    private String inOctetsTotal;
    private String outOctetsTotal;
    private String terminalVendor;
    private String terminalType;

    /**
     * Arguments are positional strings; natIp comes before connectId here but after nasSubSlot in
     * the long constructor, so callers switching constructors must reorder them.
     */
    public ImcUser(String id, String userName, String fullName, String nasIp, String framedIp, String macAddress, String nasPort, String natIp, String connectId, String eventSeqId) {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.nasIp = nasIp;
        this.framedIp = framedIp;
        this.macAddress = macAddress;
        this.nasPort = nasPort;
        this.natIp = natIp;
        this.connectId = connectId;
        this.eventSeqId = eventSeqId;
    }

    /**
     * Sets all twenty-two fields in parameter order; serviceName and serviceTemplateName follow
     * fullName, and natIp follows nasSubSlot.
     */
    public ImcUser(String id, String userName, String fullName, String serviceName,String serviceTemplateName, String beginTime, String sessionTime, String nasIp, String framedIp, String macAddress, String nasPort, String connectId, String eventSeqId, String updateTime, String nasSlot, String nasSubSlot, String natIp, String timestamp, String inOctetsTotal, String outOctetsTotal, String terminalVendor, String terminalType) {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.serviceName=serviceName;
        this.serviceTemplateName=serviceTemplateName;
        this.beginTime = beginTime;
        this.sessionTime = sessionTime;
        this.nasIp = nasIp;
        this.framedIp = framedIp;
        this.macAddress = macAddress;
        this.nasPort = nasPort;
        this.connectId = connectId;
        this.eventSeqId = eventSeqId;
        this.updateTime = updateTime;
        this.nasSlot = nasSlot;
        this.nasSubSlot = nasSubSlot;
        this.natIp = natIp;
        this.timestamp = timestamp;
        this.inOctetsTotal = inOctetsTotal;
        this.outOctetsTotal = outOctetsTotal;
        this.terminalVendor = terminalVendor;
        this.terminalType = terminalType;
    }

    @Override
    public String toString() {
        final StringBuilder userStr = new StringBuilder();
        // Lists exactly the ten fields the short constructor sets, so its output is the same
        // whichever constructor built the object; the other fields appear only in toFullString.
        userStr.append(" User").append(" id=").append(id).append(", UserName=").append(userName).
                append(", FullName=").append(fullName).
                append(", NasIp=").append(nasIp).
                append(", FramedIp=").append(framedIp).
                append(", MacAddress=").append(macAddress).
                append(", NasPort=").append(nasPort).
                append(", NatIp=").append(natIp).
                append(", ConnectId=").append(connectId).
                append(", EventSeqId=").append(eventSeqId);
        return userStr.toString();
    }
    /**
     * Prints every attribute in the long constructor's parameter order, with the core fields
     * interleaved among the session fields.
     */
    @Override
    public String toFullString() {
        final StringBuilder userStr = new StringBuilder();
        // Fields the short constructor leaves unset are printed as the text null by
        // StringBuilder.append.
        userStr.append(" User").append(" id=").append(id).append(", UserName=").append(userName).
                append(", FullName=").append(fullName).
                append(", ServiceName=").append(serviceName).
                append(", ServiceTemplateName=").append(serviceTemplateName).
                append(", BeginTime=").append(beginTime).
                append(", SessionTime=").append(sessionTime).
                append(", NasIp=").append(nasIp).
                append(", FramedIp=").append(framedIp).
                append(", MacAddress=").append(macAddress).
                append(", NasPort=").append(nasPort).
                append(", ConnectId=").append(connectId).
                append(", EventSeqId=").append(eventSeqId).
                append(", UpdateTime=").append(updateTime).
                append(", NasSlot=").append(nasSlot).
                append(", NasSubSlot=").append(nasSubSlot).
                append(", NatIp=").append(natIp).
                append(", TimeStamp=").append(timestamp).
                append(", InOctetsTotal=").append(inOctetsTotal).
                append(", OutOctetsTotal=").append(outOctetsTotal).
                append(", TerminalVendor=").append(terminalVendor).
                append(", TerminalType=").append(terminalType);
        return userStr.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof rather than a class comparison accepts subclasses, unlike IMCConfig.equals,
        // which requires the exact class.
        if (!(obj instanceof ImcUser)) {
            return false;
        }
        ImcUser im = (ImcUser) obj;
        // Only the ten core fields are compared, so two records of one session that differ in
        // traffic counters, times or terminal data are equal.
        return this.id.equals(im.id) && this.userName.equals(im.userName) && this.fullName.equals(im.fullName) && this.nasIp.equals(im.nasIp) && this.framedIp.equals(im.framedIp) &&
                this.macAddress.equals(im.macAddress) && this.nasPort.equals(im.nasPort) && this.natIp.equals(im.natIp) && this.connectId.equals(im.connectId) &&
                this.eventSeqId.equals(im.eventSeqId);

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Uses the same ten fields as equals, so equal users share a hash. Starts at 31 plus the
        // id hash and folds each next field as result times 31 plus its hash, with int overflow
        // wrapping; example: id hash 1 gives 32, then userName hash 2 gives 31*32+2 = 994.
        int result = prime + this.id.hashCode();
        result = prime * result + this.userName.hashCode();
        result = prime * result + this.fullName.hashCode();
        result = prime * result + this.nasIp.hashCode();
        result = prime * result + this.framedIp.hashCode();
        result = prime * result + this.macAddress.hashCode();
        result = prime * result + this.nasPort.hashCode();
        result = prime * result + this.natIp.hashCode();
        result = prime * result + this.connectId.hashCode();
        result = prime * result + this.eventSeqId.hashCode();
        return result;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String userName() {
        return userName;
    }

    @Override
    public String fullName() {
        return fullName;
    }

    /**
     * For this and the other fields the short constructor skips, the getter returns null on
     * objects built that way.
     */
    @Override
    public String serviceName() {
        return serviceName;
    }

    @Override
    public String serviceTemplateName() {
        return serviceTemplateName;
    }

    @Override
    public String beginTime() {
        return beginTime;
    }

    @Override
    public String sessionTime() {
        return sessionTime;
    }

    @Override
    public String nasIp() {
        return nasIp;
    }

    @Override
    public String framedIp() {
        return framedIp;
    }

    @Override
    public String macAddress() {
        return macAddress;
    }

    @Override
    public String nasPort() {
        return nasPort;
    }

    @Override
    public String connectId() {
        return connectId;
    }

    @Override
    public String eventSeqId() {
        return eventSeqId;
    }

    @Override
    public String updateTime() {
        return updateTime;
    }

    @Override
    public String nasSlot() {
        return nasSlot;
    }

    @Override
    public String nasSubSlot() {
        return nasSubSlot;
    }

    @Override
    public String natIp() {
        return natIp;
    }

    @Override
    public String timestamp() {
        return timestamp;
    }

    @Override
    public String inOctetsTotal() {
        return inOctetsTotal;
    }

    @Override
    public String outOctetsTotal() {
        return outOctetsTotal;
    }

    @Override
    public String terminalVendor() {
        return terminalVendor;
    }

    @Override
    public String terminalType() {
        return terminalType;
    }


}
