/*
 * Drives the whole mod through one Minecraft client that is booted once and shared by every test,
 * so each test works on a fresh world joined by name. Ticks advance everything in order: queued
 * input, the integrated server, the client's packets, the client tick and the rendered frame.
 * open() and click() copy a player's route: a key press opens the market, and clicks land on the
 * centre of a hit box that the last frame recorded. A hit is found by id and scaled from GUI units
 * to window pixels. Tests read the results from server fields and from the static ClientMarket
 * state.
 */
package com.bralerex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the game stand-in loads and runs it, driven through keys, clicks and ticks. */
class GameTest {
    /**
     * Shared by all tests as the game directory, so every world is created under its saves folder.
     */
    @TempDir static Path dir;
    static Minecraft mc;
    static List<String> mods;
    /**
     * Counts the worlds that open() has joined, so each call gets a new name and starts from a new
     * market instead of loading the save of an earlier test.
     */
    static int worlds;

    @BeforeAll
    static void boot() throws Exception {
        // The constructor also sets the static instance that Minecraft.getInstance() returns to
        // the mod.
        mc = new Minecraft(dir.toFile());
        // Returns the ids of the loaded mods, which the first test checks.
        mods = ModLoader.load(mc);
    }

    /**
     * Each runTick handles input, steps the server unless a pausing screen is open, delivers
     * packets, posts the client tick and renders, which rebuilds the screen's hits.
     */
    static void ticks(int n) { for (int i = 0; i < n; i++) mc.runTick(); }

    static void until(BooleanSupplier done) {
        // Gives up after 300 ticks, 15 seconds at twenty a second, and the assert then fails the
        // test instead of letting it spin.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) mc.runTick();
        assertTrue(done.getAsBoolean());
    }

    /**
     * With a screen open the press goes to that screen; with none it queues a click on every
     * mapping bound to that code, which a later client tick consumes.
     */
    static void key(int code) { mc.keyboardHandler.keyPress(1L, new KeyEvent(code, 0, 0)); }

    /** A fresh world with the market open and its state arrived. */
    static MarketScreen open(long cash) {
        // join leaves the previous world first, posting its stopping event, so one world is live
        // at a time.
        mc.join("world-" + ++worlds);
        // Cash is in cents and is set on the server account before the market opens, so the first
        // account packet already carries it.
        Mining646.market.account(mc.player.getUUID()).cash = cash;
        // Skips the first-open help overlay, which hides the tabs (see the help test).
        MarketScreen.helpSeen = true;
        // Drops client history left by an earlier world, so the wait below is met by this world's
        // state.
        ClientMarket.hist = null;
        key(77);
        // The screen appears on the tick that consumes the key click, but its data comes from the
        // server later, so both must hold.
        until(() -> mc.gui.screen() instanceof MarketScreen && ClientMarket.ready());
        return (MarketScreen) mc.gui.screen();
    }

    /** Presses a button on the middle of a hit of the last frame, then lets the server answer. */
    static void click(String id, int button) {
        MarketScreen s = (MarketScreen) mc.gui.screen();
        // Hits come from the last rendered frame; a state change needs a tick before its new hits
        // can be clicked.
        MarketScreen.Hit h = s.hits.stream().filter(x -> x.id().equals(id)).findFirst().orElseThrow(() -> new AssertionError("no hit " + id));
        // Hit coordinates are GUI units, and uiScale turns them into window pixels; the mouse
        // handler scales them back when it reports the press.
        SelfTest.moveTo((h.x() + h.w() / 2.0) * s.uiScale, (h.y() + h.h() / 2.0) * s.uiScale);
        // Action 1 is a press; button 0 is a left click and 1 a right click.
        mc.mouseHandler.onButton(1L, new MouseButtonInfo(button, 0), 1);
        // One tick lets the request pass through the server tick and its answer through the packet
        // queue, which runTick handles in that order.
        ticks(1);
    }

    static boolean hit(String id) { return ((MarketScreen) mc.gui.screen()).hits.stream().anyMatch(h -> h.id().equals(id)); }

    @Test
    void loadingRegistersPayloadsAndTheKey() {
        // Exactly one mod is loaded.
        assertEquals(List.of("mining646"), mods);
        for (String s : List.of("open", "deposit", "withdraw", "trade"))
            assertEquals("1", PayloadRegistrar.TO_SERVER.get(Identifier.fromNamespaceAndPath("mining646", s)).version());
        for (String s : List.of("snapshot", "tick", "account"))
            assertEquals("1", PayloadRegistrar.TO_CLIENT.get(Identifier.fromNamespaceAndPath("mining646", s)).version());
        assertTrue(mc.keyMappings.contains(ClientEvents.OPEN));
        assertTrue(mc.keyCategories.contains(ClientEvents.OPEN.category));
    }

    @Test
    void serverStepsEvery100TicksAndARestartContinues() {
        // A new world's market starts with a full history, so its tick begins at HIST.
        mc.join("steps");
        Market m = Mining646.market;
        assertEquals(Market.HIST, m.tick);
        key(77);
        // No step during the first 99 server ticks; the 100th makes one.
        ticks(99);
        assertEquals(Market.HIST, m.tick);
        ticks(1);
        assertEquals(Market.HIST + 1, m.tick);
        assertEquals(m.tick, ClientMarket.tick);
        // latest() holds four floats per stock (open, high, low, close), so index 6 * 4 + 3 is
        // stock 6's close, which the client reports as its price.
        assertEquals(ClientMarket.price(6), m.latest()[6 * 4 + 3]);

        m.account(mc.player.getUUID()).cash = 4321;
        m.news.clear(); // the step above may have brought a headline of its own
        m.news.add("Old news");
        float[] latest = m.latest();
        // Joining the same name stops the server, which saves the market, then starts a new one
        // that loads it.
        mc.join("steps");
        Market again = Mining646.market;
        assertNotSame(m, again);
        assertEquals(m.tick, again.tick);
        assertArrayEquals(latest, again.latest());
        assertEquals(List.of("Old news"), again.news());
        assertEquals(4321, again.account(mc.player.getUUID()).cash);
    }

    @Test
    void theKeyOpensAndClosesTheScreenAndEscClosesIt() {
        open(0);
        // With the screen open the press reaches the screen, which closes it.
        key(77);
        assertNull(mc.gui.screen());
        // With no screen the press only queues a click, so a tick is needed before the screen
        // shows.
        key(77);
        ticks(1);
        assertInstanceOf(MarketScreen.class, mc.gui.screen());
        // This code goes to the open screen and closes it with no tick.
        key(256);
        assertNull(mc.gui.screen());
    }

    @Test
    void clientAppliesTheNextTickAndResyncsOnAGap() {
        open(5000);
        Market m = Mining646.market;
        assertEquals(m.tick, ClientMarket.tick);
        assertEquals(5000, ClientMarket.cash);
        long t = m.tick;
        // Waits for the next broadcast step, which the client applies in place.
        until(() -> ClientMarket.tick == t + 1);
        assertEquals(m.latest()[3], ClientMarket.price(0));
        // A step that no client hears of: the next broadcast skips one.
        m.step();
        // The server's step is now two ahead of the client, which notices the gap and stops being
        // ready until it has full state again.
        until(() -> !ClientMarket.ready());
        // One more tick brings that state, and the client matches the server again.
        ticks(1);
        assertTrue(ClientMarket.ready());
        assertEquals(m.tick, ClientMarket.tick);
        assertEquals(m.latest()[3], ClientMarket.price(0));
    }

    @Test
    void helpShowsOnTheFirstOpeningAndClosesByButtonOrBeside() {
        // Closes the screen, so the next key press builds a new one that checks helpSeen again.
        open(0).onClose();
        MarketScreen.helpSeen = false;
        key(77);
        // One tick opens the screen and the next renders the help hits.
        ticks(2);
        MarketScreen s = (MarketScreen) mc.gui.screen();
        assertTrue(s.help);
        // Tabs are not clickable while help covers them.
        assertFalse(hit("tab:CASH"));
        click("help:close", 0);
        assertFalse(s.help);
        assertTrue(MarketScreen.helpSeen);
        click("help:open", 0);
        assertTrue(s.help);
        // Window pixel (2, 2) lies outside the help panel; the press is handled at once, so no
        // tick is needed.
        SelfTest.moveTo(2, 2);
        mc.mouseHandler.onButton(1L, new MouseButtonInfo(0, 0), 1);
        assertFalse(s.help);
    }

    @Test
    void investTabSelectsScrollsAndTrades() {
        // 100_000 cents is 1,000.00 cr.
        MarketScreen s = open(100_000);
        click("stock:4", 0);
        assertEquals(4, s.sel);
        // A wheel move of -1 scrolls the list down by one.
        mc.mouseHandler.onScroll(1L, 0, -1);
        assertEquals(1, s.scroll);
        click("tf:0", 0);
        assertEquals(0, s.tf);
        click("amt:2", 0);
        // The 100.00 cr buy takes 10_000 cents, leaving 90_000.
        click("confirm", 0);
        assertEquals("Bought DIAM for 100.00 cr", ClientMarket.msg);
        assertEquals(90_000, ClientMarket.cash);
        assertTrue(ClientMarket.shares[4] > 0);
        click("side:sell", 0);
        // This amount sells the whole holding, since shares drop to 0.
        click("amt:7", 0);
        click("confirm", 0);
        assertTrue(ClientMarket.msg.startsWith("Sold DIAM for "));
        assertEquals(0, ClientMarket.shares[4]);
    }

    @Test
    void portfolioTabChartsSellsAllAndPointsToInvestWhenEmpty() {
        MarketScreen s = open(100_000);
        click("stock:9", 0);
        // Buys stock 9 at whatever amount is selected by default.
        click("confirm", 0);
        click("tab:PORTFOLIO", 0);
        click("chart:9", 0);
        assertEquals(MarketScreen.Tab.INVEST, s.tab);
        click("tab:PORTFOLIO", 0);
        click("sellall:9", 0);
        assertEquals(0, ClientMarket.shares[9]);
        assertTrue(ClientMarket.msg.startsWith("Sold QRTZ for "));
        // The next frame shows the empty portfolio and its goto:invest hit.
        ticks(1);
        click("goto:invest", 0);
        assertEquals(MarketScreen.Tab.INVEST, s.tab);
    }

    @Test
    void payInTakesTheStackOnALeftClickAndOneItemOnARightClick() {
        MarketScreen s = open(0);
        // Ten diamonds in slot 0 and a full dirt stack in slot 9.
        mc.player.getInventory().add(0, new ItemStack(Items.DIAMOND, 10));
        mc.player.getInventory().add(9, new ItemStack(Items.DIRT, 64));
        s.tab = MarketScreen.Tab.CASH;
        // Changing the tab by field needs a frame before the slot hits exist.
        ticks(1);
        // A right click pays one dirt at 25 cents, leaving 63.
        click("slot:9", 1);
        assertEquals(25, ClientMarket.cash);
        assertEquals(63, mc.player.getInventory().getItem(9).getCount());
        // A left click pays the whole stack: 10 × 12_000 = 120_000 cents, shown as 1,200.00 cr.
        click("slot:0", 0);
        assertEquals(25 + 120_000, ClientMarket.cash);
        assertEquals(0, MarketTest.count(mc.player.getInventory(), Items.DIAMOND));
        assertEquals("Deposited 10 item(s): +1,200.00 cr", ClientMarket.msg);
    }

    @Test
    void cashOutPaysWholeItemsAndKeepsTheRest() {
        MarketScreen s = open(25_000);
        s.tab = MarketScreen.Tab.CASH;
        ticks(1);
        // The result shows item 3 to be diamonds, at 12_000 cents each.
        click("witem:3", 0);
        click("wamt:0", 0);
        // At this amount no cash-out button is drawn.
        assertFalse(hit("cashout"));
        click("wamt:7", 0);
        // 25_000 cents buys two whole diamonds for 24_000, and the 1_000 left stays as cash.
        click("cashout", 0);
        assertEquals(2, MarketTest.count(mc.player.getInventory(), Items.DIAMOND));
        assertEquals(1000, ClientMarket.cash);
        assertEquals("Withdrew 2 item(s): -240.00 cr", ClientMarket.msg);
    }

    @Test
    @SuppressWarnings("unchecked")
    void eachPayloadSurvivesItsRegisteredCodec() {
        // One nonzero entry per array, so a codec that drops or shifts entries fails the array
        // comparisons.
        float[][] hist = new float[Market.N][Market.HIST * 4];
        hist[19][1919] = 7.5f;
        float[] ohlc = new float[Market.N * 4];
        ohlc[79] = 3.25f;
        double[] sh = new double[Market.N];
        sh[19] = 0.125;
        // Includes edge values such as a -1 withdraw amount, negative cash and a large trade
        // amount.
        List<CustomPacketPayload> all = List.of(new Net.Open(), new Net.Deposit(35, 64), new Net.Withdraw("diamond", -1),
                new Net.Trade(19, false, 1_000_000), new Net.Snapshot(481, hist, List.of("a", "b")),
                new Net.Tick(482, ohlc, "news"), new Net.Account(-5, sh, sh, "msg"));
        for (CustomPacketPayload p : all) {
            // A payload is found in the server-bound table first, then in the client-bound one.
            var e = PayloadRegistrar.TO_SERVER.getOrDefault(p.type().id(), PayloadRegistrar.TO_CLIENT.get(p.type().id()));
            var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) e.codec();
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, p);
            CustomPacketPayload back = codec.decode(buf);
            // Record equals compares array fields by reference, so payloads that hold arrays are
            // checked field by field; the others are checked with equals.
            if (back instanceof Net.Snapshot s) {
                assertEquals(481, s.tick());
                assertArrayEquals(hist[19], s.data()[19]);
                assertEquals(List.of("a", "b"), s.news());
            } else if (back instanceof Net.Tick t) {
                assertEquals(482, t.tick());
                assertArrayEquals(ohlc, t.ohlc());
                assertEquals("news", t.headline());
            } else if (back instanceof Net.Account a) {
                assertEquals(-5, a.cash());
                assertArrayEquals(sh, a.shares());
                assertArrayEquals(sh, a.invested());
                assertEquals("msg", a.msg());
            } else {
                assertEquals(p, back);
            }
        }
        // A headline longer than the reader's cap does not decode.
        var tick = (StreamCodec<RegistryFriendlyByteBuf, Net.Tick>) PayloadRegistrar.TO_CLIENT.get(Net.Tick.T.id()).codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        tick.encode(buf, new Net.Tick(1, ohlc, "x".repeat(257)));
        assertThrows(RuntimeException.class, () -> tick.decode(buf));
    }

    @Test
    void candlesBucketOnAbsoluteMultiplesOfTheInterval() {
        float[] hb = new float[480 * 4];
        for (int j = 0; j < 480; j++) {
            hb[4 * j] = j;
            hb[4 * j + 1] = j + 10;
            hb[4 * j + 2] = j - 10;
            hb[4 * j + 3] = j + 1;
        }
        // Ticks 521 to 1000: 521 alone ends bucket 519-521, then 522-524 ... 999-1000.
        List<float[]> c = MarketScreen.candles(hb, 1000, 3);
        // One candle for tick 521, 159 full buckets from 522 to 998, and the partial 999-1000 make
        // 161.
        assertEquals(161, c.size());
        assertArrayEquals(new float[] { 0, 10, -10, 1 }, c.get(0));
        // Bars 1 to 3 give open 1, high 3 + 10, low 1 - 10 and close 3 + 1.
        assertArrayEquals(new float[] { 1, 13, -9, 4 }, c.get(1));
        // The last bucket holds only bars 478 and 479.
        assertArrayEquals(new float[] { 478, 489, 468, 480 }, c.get(160));
        assertEquals(480, MarketScreen.candles(hb, 1000, 1).size());
        // With the latest tick 5, the bars cover -474 to 5, and bucketing on multiples of 12
        // rounds down to -480, giving buckets -480 through 0: 41.
        assertEquals(41, MarketScreen.candles(hb, 5, 12).size());
    }

    @Test
    void equityCountsHoldingsOnlyOnceHistoryArrived() {
        open(12_345);
        ClientMarket.shares[2] = 2;
        // 12_345 cents is 123.45 cr; equity adds shares at the client's price.
        assertEquals(123.45 + 2 * ClientMarket.price(2), ClientMarket.equity(), 1e-9);
        ClientMarket.hist = null;
        // With no history, holdings count for nothing and equity is cash alone.
        assertEquals(123.45, ClientMarket.equity(), 1e-9);
    }

    @Test
    void selfTestPassesEveryCheckAndTakesSixScreenshots(@TempDir Path game) throws Exception {
        // Runs the game's main class in a new JVM with the same classpath and a separate game
        // directory; the selftest property starts the built-in checks.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dm646.selftest", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", game.toString())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The collected output is the failure message, so a failing run shows its log.
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("M646TEST DONE"), out);
        // Splitting on the marker and subtracting one counts its occurrences, because DONE is
        // printed after the last one.
        assertEquals(5, out.split("M646TEST PASS").length - 1, out);
        assertFalse(out.contains("M646TEST FAIL"), out);
        String[] shots = new File(game.toFile(), "m646test/screenshots").list();
        assertEquals(6, shots.length);
        // The self-test world saved its market on the way out.
        assertTrue(new File(game.toFile(), "saves/test-world-1/mining646_market.dat").exists());
    }
}
