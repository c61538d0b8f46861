/*
 * Simulates a stock exchange of N fictional companies and the players' accounts on it. Each step
 * draws a market-wide move from a slowly switching drift regime, decaying momentum and rare
 * shocks. It applies that move to each stock through the stock's own beta, adaptive volatility and
 * occasional company event, then appends one open/high/low/close candle to a rolling history.
 * Players turn inventory items into cash with deposit, cash into whitelisted items with withdraw,
 * and cash into fractional shares with trade, all at the current price. Prices, accounts and
 * recent headlines are written to a versioned binary file and read back in the same field order.
 */
package com.bralerex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The fictional exchange. All money is integer cents. Fills use the current price.
 */
public final class Market {
    /**
     * Each step is split into SUB sub-moves, and the history keeps HIST candles of four floats per
     * stock.
     */
    public static final int N = 20, HIST = 480, SUB = 5;

    /** ticker, name, sector, startPrice, sigma (volatility per step), beta (reaction to market) */
    static final Object[][] DEF = {
        {"COAL", "Coal & Co.", "Energy", 42.10, 0.0035, 0.6},
        {"IRON", "Iron Works", "Industrial", 88.40, 0.0030, 0.8},
        {"CPPR", "Copper Cable Corp", "Industrial", 31.75, 0.0040, 1.0},
        {"GOLD", "Gold Reserve", "Metals", 215.00, 0.0028, -0.2},
        {"DIAM", "Diamond Dynamics", "Luxury", 640.00, 0.0055, 1.3},
        {"EMRD", "Emerald Exchange", "Finance", 128.50, 0.0045, 1.1},
        {"NETH", "Netherite Tech", "Tech", 1250.00, 0.0075, 1.6},
        {"RSTN", "Redstone Systems", "Tech", 76.20, 0.0060, 1.4},
        {"LAPS", "Lapis Labs", "Biotech", 54.30, 0.0065, 1.2},
        {"QRTZ", "Quartz Quantum", "Tech", 19.90, 0.0080, 1.5},
        {"CREP", "Creeper Explosives", "Defence", 12.40, 0.0095, 0.9},
        {"ENDR", "Ender Logistics", "Transport", 310.00, 0.0050, 1.0},
        {"VILL", "Villager Trade Inc", "Retail", 65.00, 0.0032, 0.7},
        {"PIGL", "Piglin Bank", "Finance", 158.00, 0.0038, 0.9},
        {"WITH", "Wither Industries", "Defence", 480.00, 0.0085, 1.2},
        {"BLAZ", "Blaze Fuel", "Energy", 27.60, 0.0070, 1.1},
        {"SLIM", "Slime Rubber", "Materials", 9.45, 0.0090, 1.0},
        {"TNTX", "TNT Demolition", "Industrial", 36.80, 0.0075, 1.0},
        {"ELYT", "Elytra Airlines", "Transport", 94.00, 0.0058, 1.3},
        {"ZOMB", "Zombie Foods", "Consumer", 14.20, 0.0034, 0.5},
    };

    public static String ticker(int i) { return (String) DEF[i][0]; }
    public static String name(int i) { return (String) DEF[i][1]; }
    public static String sector(int i) { return (String) DEF[i][2]; }

    static final String[] GOOD = {
        "%s smashes earnings, shares jump", "%s opens huge new mine, investors cheer",
        "Analyst upgrades %s to Strong Buy", "%s wins massive villager contract"};
    static final String[] BAD = {
        "%s hit by creeper blast at HQ", "%s recalls faulty product, shares tumble",
        "Regulators probe %s over price fixing", "%s CEO falls into the void, confidence shaken"};
    static final String[] MKT_UP = {
        "Villager Reserve cuts rates: markets rally", "Record emerald output lifts all boats"};
    static final String[] MKT_DN = {
        "Wither storm spooks investors: markets slide", "Piglin central bank hikes rates: sell-off"};

    public static final class Account {
        public long cash;                         // cents
        public final double[] shares = new double[N];
        public final double[] invested = new double[N]; // cents spent buying
    }

    /**
     * Holds, per stock, the price, a volatility multiplier clamped to 0.5..3, decaying momentum,
     * and the start price that prices are pulled back toward.
     */
    final double[] price = new double[N], vol = new double[N], mom = new double[N], base = new double[N];
    /**
     * Each row holds HIST candles flattened as open, high, low, close, oldest first.
     */
    final float[][] hist = new float[N][HIST * 4];
    final Map<UUID, Account> accounts = new HashMap<>();
    final ArrayDeque<String> news = new ArrayDeque<>();
    final Random rng = new Random();
    public long tick;
    /**
     * regime is a drift added to every market move. mktMom shrinks by 0.7 each step.
     */
    double regime, mktMom;

    public Market() {
        for (int i = 0; i < N; i++) {
            base[i] = (double) DEF[i][3];
            price[i] = base[i];
            vol[i] = 1;
        }
        // Running HIST warm-up steps fills the whole history with simulated candles before anyone
        // sees it. Headlines from the warm-up are then discarded.
        for (int i = 0; i < HIST; i++) step();
        news.clear();
    }

    private Market(DataInputStream in) throws IOException {
        // Fields are read in exactly the order save writes them, and the version must be 1.
        if (in.readInt() != 1) throw new IOException("bad version");
        tick = in.readLong();
        regime = in.readDouble();
        mktMom = in.readDouble();
        for (int i = 0; i < N; i++) {
            // base is not stored in the file and comes from DEF, so editing a start price in DEF
            // moves the reversion target of a saved market.
            base[i] = (double) DEF[i][3];
            price[i] = in.readDouble();
            vol[i] = in.readDouble();
            mom[i] = in.readDouble();
            for (int j = 0; j < HIST * 4; j++) hist[i][j] = in.readFloat();
        }
        int a = in.readInt();
        while (a-- > 0) {
            UUID id = new UUID(in.readLong(), in.readLong());
            Account ac = new Account();
            ac.cash = in.readLong();
            for (int i = 0; i < N; i++) ac.shares[i] = in.readDouble();
            for (int i = 0; i < N; i++) ac.invested[i] = in.readDouble();
            accounts.put(id, ac);
        }
        int n = in.readInt();
        while (n-- > 0) news.add(in.readUTF());
    }

    public static Market load(Path file) {
        if (Files.exists(file)) {
            try (var in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
                return new Market(in);
            } catch (Exception e) {
                Mining646.LOG.warn("Mining 646: could not load market, starting fresh", e);
            }
        }
        return new Market();
    }

    public void save(Path file) {
        // Writing to a sibling .tmp file and then moving it over the target leaves the previous
        // save in place if writing fails partway.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (var o = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            o.writeInt(1);
            o.writeLong(tick);
            o.writeDouble(regime);
            o.writeDouble(mktMom);
            for (int i = 0; i < N; i++) {
                o.writeDouble(price[i]);
                o.writeDouble(vol[i]);
                o.writeDouble(mom[i]);
                for (float f : hist[i]) o.writeFloat(f);
            }
            o.writeInt(accounts.size());
            for (var e : accounts.entrySet()) {
                o.writeLong(e.getKey().getMostSignificantBits());
                o.writeLong(e.getKey().getLeastSignificantBits());
                var ac = e.getValue();
                o.writeLong(ac.cash);
                for (double d : ac.shares) o.writeDouble(d);
                for (double d : ac.invested) o.writeDouble(d);
            }
            o.writeInt(news.size());
            for (String s : news) o.writeUTF(s);
            o.flush();
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Mining646.LOG.error("Mining 646: save failed", e);
        }
    }

    public List<String> news() { return new ArrayList<>(news); }

    public float[] latest() {
        float[] o = new float[N * 4];
        // Packs the newest candle of every stock at offset i*4, the layout ClientMarket expects in
        // a tick packet.
        for (int i = 0; i < N; i++) System.arraycopy(hist[i], hist[i].length - 4, o, i * 4, 4);
        return o;
    }

    public String step() {
        String head = "";
        // About one step in 150 picks a new drift from five fixed values.
        if (rng.nextInt(150) == 0) regime = new double[]{0.0004, 0, -0.0004, 0.0008, -0.0008}[rng.nextInt(5)];
        mktMom *= 0.7;
        // About one step in 300 brings a market-wide shock of 1.5% to 4.5%: half of it lands in
        // this step's market move and half feeds market momentum.
        double j = 0;
        if (rng.nextInt(300) == 0) {
            boolean up = rng.nextBoolean();
            j = (up ? 1 : -1) * (0.015 + rng.nextDouble() * 0.03);
            mktMom += j * 0.5;
            head = (up ? MKT_UP : MKT_DN)[rng.nextInt(2)];
        }
        // The market move is the regime drift, plus 0.3 of momentum, plus half of any shock, plus
        // Gaussian noise with standard deviation 0.0016.
        double mkt = regime + mktMom * 0.3 + j * 0.5 + 0.0016 * rng.nextGaussian();

        int evt = -1;
        double evtJump = 0;
        // About one step in 60, a random stock gets a jump of 3% to 10% either way. If a market
        // shock also happened, this headline replaces the market one.
        if (rng.nextInt(60) == 0) {
            evt = rng.nextInt(N);
            boolean up = rng.nextBoolean();
            evtJump = (up ? 1 : -1) * (0.03 + rng.nextDouble() * 0.07);
            head = String.format((up ? GOOD : BAD)[rng.nextInt(4)], name(evt));
        }

        for (int i = 0; i < N; i++) {
            double sigma = (double) DEF[i][4], beta = (double) DEF[i][5];
            double p = price[i], open = p, hi = p, lo = p;
            // The pull toward base is -0.002*ln(p/base). At twice the base price that is about
            // -0.0014 per step, added to beta times the market move and 0.3 of the stock's
            // momentum.
            double r = -0.002 * Math.log(p / base[i]) + beta * mkt + 0.3 * mom[i];
            if (i == evt) {
                // 60% of the jump lands at once and 40% goes into momentum. Because r is already
                // computed, that momentum first moves the price on the next step.
                p *= 1 + 0.6 * evtJump;
                mom[i] += 0.4 * evtJump;
                hi = Math.max(hi, p);
                lo = Math.min(lo, p);
            }
            mom[i] *= 0.7;
            double s = sigma * vol[i];
            // Per sub-move, drift r/SUB and deviation s/sqrt(SUB) add up to drift r and deviation
            // s over the step. One draw in 33 is scaled by 2.5, and the price never drops below
            // 0.1.
            for (int k = 0; k < SUB; k++) {
                double z = rng.nextGaussian();
                if (rng.nextInt(33) == 0) z *= 2.5;
                p *= Math.exp(r / SUB + s / Math.sqrt(SUB) * z);
                p = Math.max(0.1, p);
                hi = Math.max(hi, p);
                lo = Math.min(lo, p);
            }
            // Volatility tracks the absolute log move measured in sigmas. A move of two sigmas
            // from vol 1 gives 0.9 + 0.2 = 1.1.
            vol[i] = Math.max(0.5, Math.min(3.0, 0.9 * vol[i] + 0.1 * Math.abs(Math.log(p / open)) / sigma));
            price[i] = p;
            float[] h = hist[i];
            System.arraycopy(h, 4, h, 0, h.length - 4);
            int o = h.length - 4;
            h[o] = (float) open;
            h[o + 1] = (float) hi;
            h[o + 2] = (float) lo;
            h[o + 3] = (float) p;
        }
        // Ticks advance by exactly one per step, which the client checks to detect gaps.
        tick++;
        if (!head.isEmpty()) {
            news.addFirst(head);
            while (news.size() > 12) news.removeLast();
        }
        return head;
    }

    public Account account(UUID id) {
        // A player seen for the first time gets an empty account with zero cash.
        return accounts.computeIfAbsent(id, k -> new Account());
    }

    public String deposit(ServerPlayer p, int slot, int count) {
        if (slot < 0 || slot >= 36) return "Bad slot";
        ItemStack st = p.getInventory().getItem(slot);
        if (st.isEmpty()) return "Nothing there";
        // The count is clamped to between 1 and the stack size, so a count of 0 or less still
        // deposits one item.
        int n = Math.max(1, Math.min(count, st.getCount()));
        long unit = ItemValues.unitCents(st);
        // Ten iron ingots at 800 cents each add 8000 cents, shown as 80.00 cr.
        long gain = unit * n;
        account(p.getUUID()).cash += gain;
        st.shrink(n);
        p.containerMenu.broadcastChanges();
        return "Deposited " + n + " item(s): +" + fmt(gain) + " cr";
    }

    public String withdraw(ServerPlayer p, String itemPath, long cents) {
        Item item = ItemValues.withdrawable(itemPath);
        if (item == null) return "Item not allowed";
        Account ac = account(p.getUUID());
        long unit = ItemValues.unitCents(new ItemStack(item));
        // A negative amount means all cash. Otherwise the amount is capped at the balance.
        long amt = cents < 0 ? ac.cash : Math.min(cents, ac.cash);
        // 10,000 cents buys no 12,000-cent diamond, so n is 0 and the request is refused. At most
        // 4096 items come out per call.
        long n = Math.min(amt / unit, 64 * 64); // cap per action
        if (n <= 0) return "Not enough cash for one item";
        ac.cash -= n * unit;
        long left = n;
        int max = item.getDefaultMaxStackSize();
        // Items are handed out in stacks of the item's maximum size.
        while (left > 0) {
            ItemStack out = new ItemStack(item, (int) Math.min(left, max));
            left -= out.getCount();
            p.getInventory().add(out);
            // Whatever add could not place stays in out and is dropped at the player.
            if (!out.isEmpty()) p.drop(out, false, Prediction.SERVER_ONLY);
        }
        p.containerMenu.broadcastChanges();
        return "Withdrew " + n + " item(s): -" + fmt(n * unit) + " cr";
    }

    public String trade(ServerPlayer p, int i, boolean buy, long cents) {
        if (i < 0 || i >= N) return "Bad stock";
        Account ac = account(p.getUUID());
        double px = price[i];
        if (buy) {
            // A negative amount spends all cash.
            long spend = cents < 0 ? ac.cash : Math.min(cents, ac.cash);
            if (spend < 1) return "Not enough cash";
            ac.cash -= spend;
            // 5000 cents at a price of 25.00 buys 2 shares.
            double q = spend / 100.0 / px;
            ac.shares[i] += q;
            ac.invested[i] += spend;
            return "Bought " + ticker(i) + " for " + fmt(spend) + " cr";
        } else {
            double have = ac.shares[i];
            if (have <= 1e-9) return "You don't own " + ticker(i);
            // The requested cents are converted to shares at the current price and capped at
            // holdings. A negative amount sells everything.
            double q = cents < 0 ? have : Math.min(have, cents / 100.0 / px);
            long proceeds = Math.round(q * px * 100);
            // Invested shrinks in proportion to the shares sold, keeping cost per share. Selling 1
            // of 4 shares multiplies invested by 0.75.
            double frac = q / have;
            ac.invested[i] *= 1 - frac;
            ac.shares[i] = have - q;
            // Leftover dust below 1e-9 shares clears the position completely.
            if (ac.shares[i] < 1e-9) { ac.shares[i] = 0; ac.invested[i] = 0; }
            ac.cash += proceeds;
            return "Sold " + ticker(i) + " for " + fmt(proceeds) + " cr";
        }
    }

    static String fmt(long cents) {
        // Uses grouping and two decimals, so 123456 cents prints as 1,234.56.
        return String.format(Locale.US, "%,.2f", cents / 100.0);
    }
}
