// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData (not served by any registry).
package net.minecraft.client.multiplayer;

/** The server joined: its name and address. */
public class ServerData {
    public String ip;

    public ServerData(String name, String ip) {
        this.ip = ip;
    }
}
