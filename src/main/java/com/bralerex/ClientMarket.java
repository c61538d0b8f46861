/*
 * Holds the client's copy of market and account data. A snapshot packet replaces the whole price
 * history and headline list. Each tick packet shifts one new candle onto every stock's history.
 * Account packets overwrite cash and holdings. A tick whose number is not exactly one above the
 * cached one clears the history and asks for a fresh snapshot, so ready() stays false until it
 * arrives. price and equity read hist as HIST candles of four floats per stock, newest last.
 */
package com.bralerex;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Client-side market cache, updated by incoming packets. */
public final class ClientMarket {
    public static long tick = -1;
    public static float[][] hist;
    public static long cash;
    public static final double[] shares = new double[Market.N];
    public static final double[] invested = new double[Market.N]; // cents
    public static final List<String> news = new ArrayList<>();
    public static String msg = "";
    public static long msgAt;
    /** When the current tick arrived. */
    public static long tickAt;

    static void snapshot(Net.Snapshot s) {
        tick = s.tick();
        hist = s.data();
        tickAt = System.currentTimeMillis();
        news.clear();
        news.addAll(s.news());
    }

    static void tick(Net.Tick t) {
        if (hist == null || t.tick() != tick + 1) {
            // Out of sync: drop the cache and ask the server for a fresh snapshot.
            hist = null;
            ClientPacketDistributor.sendToServer(new Net.Open());
            return;
        }
        for (int i = 0; i < Market.N; i++) {
            float[] h = hist[i];
            // Drops the oldest candle by shifting everything four floats left. The next line
            // writes stock i's candle from the flat packet array, at offset i*4, into the last
            // slot.
            System.arraycopy(h, 4, h, 0, Market.HIST * 4 - 4);
            System.arraycopy(t.ohlc(), i * 4, h, Market.HIST * 4 - 4, 4);
        }
        tick = t.tick();
        tickAt = System.currentTimeMillis();
        if (!t.headline().isEmpty()) {
            news.add(0, t.headline());
            while (news.size() > 12) news.remove(news.size() - 1);
        }
    }

    static void account(Net.Account a) {
        cash = a.cash();
        System.arraycopy(a.shares(), 0, shares, 0, Market.N);
        System.arraycopy(a.invested(), 0, invested, 0, Market.N);
        if (!a.msg().isEmpty()) {
            msg = a.msg();
            msgAt = System.currentTimeMillis();
        }
    }

    public static boolean ready() { return hist != null; }

    /**
     * The last float of the newest candle is the close.
     */
    public static float price(int i) { return hist[i][Market.HIST * 4 - 1]; }

    public static double equity() {
        double e = cash / 100.0;
        if (hist != null) for (int i = 0; i < Market.N; i++) e += shares[i] * price(i);
        return e;
    }
}
