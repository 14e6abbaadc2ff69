/*
 * Declares the five payloads of the serveauth channel and registers them with NeoForge as optional
 * under protocol version "2". Each record pairs a Type in the serveauth namespace with a TnChannel
 * built from a field-by-field TnCodec, an all-empty default and a sample, and exposes that
 * channel's StreamCodec for registration. Server-to-client payloads (Prompt, Challenge, Result)
 * are wrapped by TnGuard.client and handed to AuthState. Client-to-server payloads (Submit,
 * Launcher) are only sent from here, so their handlers are empty.
 */
package com.example.serveauthvisual;

import com.trination.tnnet.codec.TnChannel;
import com.trination.tnnet.codec.TnCodec;
import com.trination.tnnet.codec.TnCodecs;
import com.trination.tnnet.proto.TnGuard;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Пакеты канала «serveauth» (optional, версия протокола "2"):
 * S2C {@link Prompt}, {@link Challenge}, {@link Result};
 * C2S {@link Submit}, {@link Launcher}.
 */
@EventBusSubscriber(modid = "serveauth_visual", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class AuthNet {
    /**
     * This string is passed to registrar, so both ends must register the same version for these
     * payloads to match.
     */
    public static final String VERSION = "2";

    private AuthNet() {}

    /** S2C «challenge» — параметры для вычисления доказательства. */
    public record Challenge(String purpose, String nonce, String salt, int iter,
            String newParams, boolean scram) implements CustomPacketPayload {

        public static final Type<Challenge> TYPE = typeOf("challenge");
        /**
         * The writer and reader must list the fields in the same order with the same caps: purpose
         * 64, nonce 256, salt 256, iter as zigInt, newParams 1024, then scram. The numeric channel
         * argument in each record is at least the sum of its string caps; here it is 4096 against
         * 64+256+256+1024 = 1600.
         */
        public static final TnChannel<Challenge> CH = TnCodecs.channel("serveauth:challenge", 4096,
                TnCodec.of(
                        (w, m) -> w.str(m.purpose(), 64).str(m.nonce(), 256).str(m.salt(), 256)
                                .zigInt(m.iter()).str(m.newParams(), 1024).bool(m.scram()),
                        r -> new Challenge(r.str(64), r.str(256), r.str(256), r.zigInt(),
                                r.str(1024), r.bool())),
                new Challenge("", "", "", 0, "", false))
                .sample(new Challenge("login", "n0nce", "s4lt", 4096, "", true));
        /**
         * register passes this StreamCodec to NeoForge together with TYPE.
         */
        public static final StreamCodec<ByteBuf, Challenge> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S «launcher» — токен лаунчера. */
    public record Launcher(String token) implements CustomPacketPayload {

        public static final Type<Launcher> TYPE = typeOf("launcher");
        /**
         * The single token field is capped at 8192 against a channel argument of 8200. The
         * tn.proof value sent at login has to fit within that cap.
         */
        public static final TnChannel<Launcher> CH = TnCodecs.channel("serveauth:launcher", 8200,
                TnCodec.of(
                        (w, m) -> w.str(m.token(), 8192),
                        r -> new Launcher(r.str(8192))),
                new Launcher(""))
                .sample(new Launcher("tok.en"));
        public static final StreamCodec<ByteBuf, Launcher> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Тип пакета в пространстве имён «serveauth». */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String id) {
        // For example, typeOf("submit") yields serveauth:submit, the same name given to that
        // record's channel.
        return new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("serveauth", id));
    }

    /**
     * Регистрация пакетов. Входящие S2C проходят через {@link TnGuard#client}
     * и передаются в {@link AuthState}; C2S-обработчики на клиенте пустые.
     */
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent e) {
        // Marking the registrar optional means a connection is not refused when the other side
        // lacks these payloads.
        var reg = e.registrar(VERSION).optional();

        // Each S2C handler is wrapped with the same channel that built its codec. Only the payload
        // reaches AuthState; the context argument is ignored.
        reg.playToClient(Prompt.TYPE, Prompt.CODEC, TnGuard.client(Prompt.CH,
                (p, ctx) -> AuthState.onPrompt(p)));
        reg.playToClient(Challenge.TYPE, Challenge.CODEC, TnGuard.client(Challenge.CH,
                (p, ctx) -> AuthState.onChallenge(p)));
        reg.playToClient(Result.TYPE, Result.CODEC, TnGuard.client(Result.CH,
                (p, ctx) -> AuthState.onResult(p)));
        // Client-to-server types are still registered so the client can encode and send them.
        // Their handler bodies are empty.
        reg.playToServer(Submit.TYPE, Submit.CODEC, (p, ctx) -> { });
        reg.playToServer(Launcher.TYPE, Launcher.CODEC, (p, ctx) -> { });
    }

    /** C2S «submit» — ответ пользователя. */
    public record Submit(String action, String nonce, String cnonce, String proof,
            String data, boolean remember) implements CustomPacketPayload {

        public static final Type<Submit> TYPE = typeOf("submit");
        /**
         * The reader builds the record positionally, so adding a field means changing the writer,
         * reader, default and sample together. The string caps here sum to 64+256+256+1024+8192 =
         * 9792, under 12288.
         */
        public static final TnChannel<Submit> CH = TnCodecs.channel("serveauth:submit", 12288,
                TnCodec.of(
                        (w, m) -> w.str(m.action(), 64).str(m.nonce(), 256).str(m.cnonce(), 256)
                                .str(m.proof(), 1024).str(m.data(), 8192).bool(m.remember()),
                        r -> new Submit(r.str(64), r.str(256), r.str(256), r.str(1024),
                                r.str(8192), r.bool())),
                new Submit("", "", "", "", "", false))
                .sample(new Submit("login", "n", "c", "p", "", true));
        public static final StreamCodec<ByteBuf, Submit> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** S2C «result» — вердикт сервера. */
    public record Result(boolean ok, String action, String message,
            String token, String serverSig) implements CustomPacketPayload {

        public static final Type<Result> TYPE = typeOf("result");
        /**
         * ok is written first as a bool, then action, message, token and serverSig with caps 64,
         * 4096, 2048 and 2048. The default instance has ok set to false.
         */
        public static final TnChannel<Result> CH = TnCodecs.channel("serveauth:result", 12288,
                TnCodec.of(
                        (w, m) -> w.bool(m.ok()).str(m.action(), 64).str(m.message(), 4096)
                                .str(m.token(), 2048).str(m.serverSig(), 2048),
                        r -> new Result(r.bool(), r.str(64), r.str(4096), r.str(2048),
                                r.str(2048))),
                new Result(false, "", "", "", "")).sample(new Result(true, "login", "ok", "t", "s"));
        public static final StreamCodec<ByteBuf, Result> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** S2C «prompt» — запрос пользователю. */
    public record Prompt(String mode, String serverId, String message,
            int seconds, int minLen) implements CustomPacketPayload {

        public static final Type<Prompt> TYPE = typeOf("prompt");
        /**
         * seconds and minLen follow the three strings as zigInt values, in the same order in the
         * writer, the reader and the constructor. The string caps sum to 4416, under the 8192
         * channel argument.
         */
        public static final TnChannel<Prompt> CH = TnCodecs.channel("serveauth:prompt", 8192,
                TnCodec.of(
                        (w, m) -> w.str(m.mode(), 64).str(m.serverId(), 256).str(m.message(), 4096)
                                .zigInt(m.seconds()).zigInt(m.minLen()),
                        r -> new Prompt(r.str(64), r.str(256), r.str(4096), r.zigInt(), r.zigInt())),
                new Prompt("", "", "", 0, 0))
                .sample(new Prompt("login", "srv", "Enter password", 60, 6));
        public static final StreamCodec<ByteBuf, Prompt> CODEC = CH.stream();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
