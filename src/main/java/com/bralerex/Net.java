/*
 * Defines the custom payloads exchanged between the market screen and the server, each with a
 * fixed byte layout, and registers what happens when each one arrives. Client-to-server requests
 * (open, deposit, withdraw, trade) are handled on the server by calling into the shared market and
 * answering with an Account payload carrying the result message; opening also sends a Snapshot
 * first. Server-to-client payloads are handed straight to ClientMarket. Both sides size their
 * decode arrays from Market's constants, so encoder and decoder only stay aligned while every
 * array sent matches those lengths.
 */
package com.bralerex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Networking: payloads with their StreamCodecs and the handlers for them. */
public final class Net {
    /**
     * Decoders allocate arrays from these two values instead of reading lengths from the buffer,
     * so any payload whose arrays differ in size desynchronises the stream.
     */
    static final int N = Market.N, H = Market.HIST;

    /**
     * Every payload type lives under the "mining646" namespace; the path passed here must be
     * unique across the payloads registered below.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String s) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("mining646", s));
    }

    // ---- client -> server ------------------------------------------------------------------

    /** Screen opened: send me full state. */
    public record Open() implements CustomPacketPayload {
        static final Type<Open> T = id("open");
        /**
         * A unit codec writes no bytes, and decoding always yields the one shared empty instance.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Open> C = StreamCodec.unit(new Open());
        @Override public Type<Open> type() { return T; }
    }

    public record Deposit(int slot, int count) implements CustomPacketPayload {
        static final Type<Deposit> T = id("deposit");
        /**
         * Slot then count, both as VarInts; the reader must consume them in the same order.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Deposit> C = StreamCodec.ofMember(
                (d, b) -> { b.writeVarInt(d.slot); b.writeVarInt(d.count); },
                b -> new Deposit(b.readVarInt(), b.readVarInt()));
        @Override public Type<Deposit> type() { return T; }
    }

    public record Withdraw(String item, long cents) implements CustomPacketPayload {
        static final Type<Withdraw> T = id("withdraw");
        /**
         * The item key is decoded with a 64-character limit, so longer keys fail on the server
         * side.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Withdraw> C = StreamCodec.ofMember(
                (w, b) -> { b.writeUtf(w.item); b.writeLong(w.cents); },
                b -> new Withdraw(b.readUtf(64), b.readLong()));
        @Override public Type<Withdraw> type() { return T; }
    }

    public record Trade(int stock, boolean buy, long cents) implements CustomPacketPayload {
        static final Type<Trade> T = id("trade");
        /**
         * Wire order is stock index, buy flag, then amount in cents.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Trade> C = StreamCodec.ofMember(
                (t, b) -> { b.writeVarInt(t.stock); b.writeBoolean(t.buy); b.writeLong(t.cents); },
                b -> new Trade(b.readVarInt(), b.readBoolean(), b.readLong()));
        @Override public Type<Trade> type() { return T; }
    }

    // ---- server -> client ------------------------------------------------------------------

    /** Full market state for the initial chart: price history per stock + news. */
    public record Snapshot(long tick, float[][] data, List<String> news) implements CustomPacketPayload {
        static final Type<Snapshot> T = id("snapshot");
        /**
         * Layout: tick, then every row of data flattened row by row, then a VarInt headline count
         * followed by the headlines.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> C = StreamCodec.ofMember(
                (s, b) -> {
                    b.writeLong(s.tick);
                    // No row lengths are written, so data must be exactly N rows of H*4 floats,
                    // four values per history entry.
                    for (float[] row : s.data) for (float v : row) b.writeFloat(v);
                    b.writeVarInt(s.news.size());
                    for (String h : s.news) b.writeUtf(h);
                },
                b -> {
                    long t = b.readLong();
                    float[][] d = new float[N][H * 4];
                    for (float[] row : d) for (int i = 0; i < row.length; i++) row[i] = b.readFloat();
                    List<String> news = new ArrayList<>();
                    // Reads the VarInt count once and decrements it; a count of zero gives an
                    // empty list, and each headline is capped at 256 characters.
                    for (int n = b.readVarInt(); n > 0; n--) news.add(b.readUtf(256));
                    return new Snapshot(t, d, news);
                });
        @Override public Type<Snapshot> type() { return T; }
    }

    /** One tick for all stocks: per stock [open, high, low, close]. */
    public record Tick(long tick, float[] ohlc, String headline) implements CustomPacketPayload {
        static final Type<Tick> T = id("tick");
        /**
         * Layout: tick, exactly N*4 floats, then the headline string.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Tick> C = StreamCodec.ofMember(
                (t, b) -> {
                    b.writeLong(t.tick);
                    for (float v : t.ohlc) b.writeFloat(v);
                    b.writeUtf(t.headline);
                },
                b -> {
                    long t = b.readLong();
                    // Stock i occupies indices 4i to 4i+3 as open, high, low, close, so stock 2's
                    // close is at index 11.
                    float[] ohlc = new float[N * 4];
                    for (int i = 0; i < ohlc.length; i++) ohlc[i] = b.readFloat();
                    return new Tick(t, ohlc, b.readUtf(256));
                });
        @Override public Type<Tick> type() { return T; }
    }

    /** Account + feedback message. */
    public record Account(long cash, double[] shares, double[] invested, String msg) implements CustomPacketPayload {
        static final Type<Account> T = id("account");
        /**
         * Layout: cash as a long, N share doubles, N invested doubles, then the message capped at
         * 256 characters on decode.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Account> C = StreamCodec.ofMember(
                (a, b) -> {
                    b.writeLong(a.cash);
                    for (double v : a.shares) b.writeDouble(v);
                    for (double v : a.invested) b.writeDouble(v);
                    b.writeUtf(a.msg);
                },
                b -> {
                    long cash = b.readLong();
                    double[] sh = new double[N], in = new double[N];
                    for (int i = 0; i < N; i++) sh[i] = b.readDouble();
                    for (int i = 0; i < N; i++) in[i] = b.readDouble();
                    return new Account(cash, sh, in, b.readUtf(256));
                });
        @Override public Type<Account> type() { return T; }
    }

    // ---- server-side handlers ----------------------------------------------------------------

    static void sendAccount(ServerPlayer sp, String msg) {
        Market.Account a = Mining646.market.account(sp.getUUID());
        // The arrays are cloned so the payload never shares storage with the live account that
        // later trades modify.
        PacketDistributor.sendToPlayer(sp, new Account(a.cash, a.shares.clone(), a.invested.clone(), msg));
    }

    /**
     * Deep copy: cloning only the outer array would still share every row with the market's
     * history.
     */
    static float[][] copy(float[][] d) {
        float[][] out = new float[d.length][];
        for (int i = 0; i < d.length; i++) out[i] = d[i].clone();
        return out;
    }

    static void register(RegisterPayloadHandlersEvent e) {
        // All payloads here are registered under version string "1".
        PayloadRegistrar r = e.registrar("1");
        r.playToServer(Open.T, Open.C, (v, ctx) -> {
            // Requests arriving before the market exists, or from a context without a server
            // player, are dropped with no reply.
            if (Mining646.market == null || !(ctx.player() instanceof ServerPlayer sp)) return;
            // The snapshot goes out before the account so the client has chart data before the
            // first account update.
            PacketDistributor.sendToPlayer(sp, new Snapshot(Mining646.market.tick,
                    copy(Mining646.market.hist), Mining646.market.news()));
            sendAccount(sp, "");
        });
        r.playToServer(Deposit.T, Deposit.C, (v, ctx) -> {
            if (Mining646.market == null || !(ctx.player() instanceof ServerPlayer sp)) return;
            // Whatever message the market operation returns, success or refusal, becomes the
            // Account feedback text.
            sendAccount(sp, Mining646.market.deposit(sp, v.slot, v.count));
        });
        r.playToServer(Withdraw.T, Withdraw.C, (v, ctx) -> {
            if (Mining646.market == null || !(ctx.player() instanceof ServerPlayer sp)) return;
            sendAccount(sp, Mining646.market.withdraw(sp, v.item, v.cents));
        });
        r.playToServer(Trade.T, Trade.C, (v, ctx) -> {
            if (Mining646.market == null || !(ctx.player() instanceof ServerPlayer sp)) return;
            sendAccount(sp, Mining646.market.trade(sp, v.stock, v.buy, v.cents));
        });
        r.playToClient(Snapshot.T, Snapshot.C, (v, ctx) -> ClientMarket.snapshot(v));
        r.playToClient(Tick.T, Tick.C, (v, ctx) -> ClientMarket.tick(v));
        r.playToClient(Account.T, Account.C, (v, ctx) -> ClientMarket.account(v));
    }
}
