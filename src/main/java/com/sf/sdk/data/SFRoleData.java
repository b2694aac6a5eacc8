/*
 * Mutable holder for one role event the game reports, with a getter and setter for every field and
 * no validation. The type field picks the event; the other fields describe the role and its server
 * at that moment, and any field left unset keeps Java's default.
 */
package com.sf.sdk.data;

/**
 * Role data the game submits. type: 1 enter server, 2 level up, 3 create role, 4 exit game.
 * Times are Unix seconds.
 */
public class SFRoleData {
    /**
     * Stays 0, which is none of the four event codes, until setType is called.
     */
    private int type;
    private String uid;
    private String channelID;
    private String roleID;
    private String roleName;
    /**
     * Levels are strings, so comparing two levels numerically requires parsing them first.
     */
    private String roleLevel;
    private String vipLevel;
    private String serverID;
    private String serverName;
    /**
     * Seconds, not the milliseconds System.currentTimeMillis returns; a millisecond value stored
     * here would be 1000 times too large.
     */
    private long createTime;
    /**
     * Stays 0 unless setLastLevelUpTime is called.
     */
    private long lastLevelUpTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }
}
