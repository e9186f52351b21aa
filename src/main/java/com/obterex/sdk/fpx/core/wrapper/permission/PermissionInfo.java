package com.obterex.sdk.fpx.core.wrapper.permission;

/** A runtime permission a module asks the game to declare (element of providerPermission()). */
public class PermissionInfo {
}
