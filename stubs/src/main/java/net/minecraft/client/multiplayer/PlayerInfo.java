// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (not served by any registry).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.PlayerSkin;

/** A player-list entry: profile, ping and skin (null unless set). */
public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
