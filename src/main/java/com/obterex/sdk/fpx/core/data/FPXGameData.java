package com.obterex.sdk.fpx.core.data;

/** The game's current role, set when the game enters a server. */
public class FPXGameData {
    public String serverId;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String fpId;
}
