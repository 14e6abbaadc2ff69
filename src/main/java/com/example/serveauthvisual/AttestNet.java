/*
 * Defines the two payloads of the attestation channel and registers them on the client mod bus.
 * The server's Challenge carries a nonce. Its handler, wrapped by TnGuard.client, calls
 * Attest.onChallenge, which later sends one or more Report parts back. Client setup calls
 * Attest.start, which begins the startup snapshot that later replies compare against.
 */
package com.example.serveauthvisual;

import com.trination.tnnet.codec.Lists;
import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payload'ы канала аттестации и их регистрация на клиенте. */
@EventBusSubscriber(modid = "serveauth_visual", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AttestNet {
  /**
   * The network version given to the payload registrar in register.
   */
  public static final String VERSION = "a1";

  private AttestNet() {}

  private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
    // All payload ids use the serveauth namespace, not the mod id serveauth_visual.
    return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("serveauth", path));
  }

  /** Сервер прислал одноразовый nonce — пора считать хеши и отвечать. */
  public record Challenge(String nonce) implements CustomPacketPayload {
    public static final Type<Challenge> TYPE = typeOf("attest_challenge");
    /**
     * The nonce is capped at 256 chars when written and read; an empty Challenge and an "abc"
     * sample are passed to the channel builder.
     */
    public static final TnChannel<Challenge> CH = TnCodecs
        .channel("serveauth:attest_challenge", 300, TnCodec.of(
            (w, p) -> w.str(p.nonce(), 256),
            r -> new Challenge(r.str(256))), new Challenge(""))
        .sample(new Challenge("abc"));
    public static final StreamCodec<ByteBuf, Challenge> CODEC = CH.stream();

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  /** Пачка отчёта: записи снимка + MAC всего списка (одинаковый во всех частях). */
  public record Report(String token, String nonce, String mac, int part, int total,
      List<String> entries) implements CustomPacketPayload {
    public static final Type<Report> TYPE = typeOf("attest_report");
    public static final TnChannel<Report> CH = TnCodecs
        .channel("serveauth:attest_report", 32000, TnCodec.of(
            (w, p) -> {
              // part is bounded to 0..63 and total to 1..64 on both write and read.
              w.str(p.token(), 8192).str(p.nonce(), 256).str(p.mac(), 512)
                  .varInt(p.part(), 0, 63).varInt(p.total(), 1, 64);
              Lists.writeStrs(w, p.entries(), 400, 4096);
            },
            r -> new Report(r.str(8192), r.str(256), r.str(512),
                r.varInt(0, 63), r.varInt(1, 64), Lists.readStrs(r, 400, 4096))),
            new Report("", "", "", 0, 1, java.util.List.of()))
        .sample(new Report("t", "n", "m", 0, 1, java.util.List.of("mod:a@1", "mod:b@2")));
    public static final StreamCodec<ByteBuf, Report> CODEC = CH.stream();

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
  }

  @SubscribeEvent
  public static void register(RegisterPayloadHandlersEvent event) {
    // optional() lets a connection go ahead when the other side lacks this channel.
    PayloadRegistrar registrar = event.registrar(VERSION).optional();

    // обработчик challenge обёрнут в TnGuard.client.
    registrar.playToClient(Challenge.TYPE, Challenge.CODEC,
        TnGuard.client(Challenge.CH, (p, ctx) -> Attest.onChallenge(p.nonce())));

    // На клиенте отчёты только отправляются, обработчик пустой.
    registrar.playToServer(Report.TYPE, Report.CODEC, (p, ctx) -> {});
  }

  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    // Repeat calls return at once because Attest.start runs only once.
    Attest.start();
  }
}
