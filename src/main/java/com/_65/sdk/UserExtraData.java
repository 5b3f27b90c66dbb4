/*
 * Plain holder for one role report. The game fills it, the channel's submitExtraData receives it,
 * and _65SDKAdapter2.subRoleMsg turns its fields into text for the server form.
 */
package com._65.sdk;

/**
 * The role data that the game reports.
 */
public class UserExtraData {
    /**
     * Sent as decimal text under the form key "datatype".
     */
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    /**
     * An int, sent as decimal text under "serverid".
     */
    private int serverID;
    private String serverIDStr;
    private String serverName;
    /**
     * Sent as decimal text: for example, 12345 becomes "12345" under "createtime".
     */
    private long createRoleTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerIDStr() {
        return serverIDStr;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }
}
