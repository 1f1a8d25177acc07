/*
 * An immutable holder: the constructor sets all six fields and the getters only return them.
 */
package com.oblelio.fusionsdk.entity;

/**
 * Stand-in for the aggregator host's role record. dataType tells what happened to the role
 * (1 to 3 are uploaded by the adapter).
 */
public class GameRoleInfo {
    private final int dataType;
    private final int serverID;
    private final String serverName;
    private final String roleID;
    private final String roleName;
    private final int roleLevel;

    public GameRoleInfo(int dataType, int serverID, String serverName, String roleID, String roleName, int roleLevel) {
        this.dataType = dataType;
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public int getDataType() {
        return dataType;
    }

    public int getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
