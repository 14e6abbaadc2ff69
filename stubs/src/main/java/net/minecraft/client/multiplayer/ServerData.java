// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData (not served by any registry).
package net.minecraft.client.multiplayer;

/** The server joined: its name and address. */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
