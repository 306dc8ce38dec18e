// Stand-in for the host: net.fabricmc.api.EnvType
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
