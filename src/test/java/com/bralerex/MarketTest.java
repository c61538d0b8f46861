/*
 * Tests Market on its own, with no client or ticks, by calling trade, deposit, withdraw, step,
 * save and load and then checking the account and price fields. Each test gets a new Market and a
 * player with an empty inventory. Cash and trade amounts are in cents, while messages show
 * credits. The shock test fixes the random seed, resets the market to a calm state before every
 * step and regresses log returns on each stock's beta. ItemValues is checked for price by path,
 * price by rarity and which items can be withdrawn.
 */
package com.bralerex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarketTest {
    /**
     * JUnit makes a new instance for each test, so these start fresh every time.
     */
    final Market m = new Market();
    final ServerPlayer p = new ServerPlayer(UUID.randomUUID(), new Inventory());

    /**
     * Sums the counts of the 36 main-inventory slots that hold the item.
     */
    static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < 36; i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void tradeBuysAndSellsAtThePriceWithinCashAndHolding() {
        Market.Account a = m.account(p.getUUID());
        // A new account has no cash and no holdings.
        assertEquals("Not enough cash", m.trade(p, 4, true, 1000));
        assertEquals("You don't own DIAM", m.trade(p, 4, false, 1000));
        // Stock indices 20 and -1 are both rejected.
        assertEquals("Bad stock", m.trade(p, 20, true, 1000));
        assertEquals("Bad stock", m.trade(p, -1, true, 1000));
        a.cash = 100_000;
        // 50_000 cents buys 500.00 cr, which is 500 / price shares at the current price.
        assertEquals("Bought DIAM for 500.00 cr", m.trade(p, 4, true, 50_000));
        assertEquals(500 / m.price[4], a.shares[4], 1e-9);
        assertEquals(50_000, a.cash);
        // More than the cash buys with all of it; MAX (-1) too.
        assertEquals("Bought IRON for 500.00 cr", m.trade(p, 1, true, 90_000));
        assertEquals(0, a.cash);
        // Selling half the value halves the holding and the cost basis.
        assertEquals("Sold DIAM for 250.00 cr", m.trade(p, 4, false, 25_000));
        assertEquals(250 / m.price[4], a.shares[4], 1e-9);
        // The 50_000-cent basis halves to 25_000.
        assertEquals(25_000, a.invested[4], 1e-6);
        // More than the holding sells all of it and clears the basis.
        assertEquals("Sold DIAM for 250.00 cr", m.trade(p, 4, false, 1_000_000));
        assertEquals(0, a.shares[4]);
        assertEquals(0, a.invested[4]);
        // No step has run, so IRON's price is unchanged and selling all of it returns the full
        // 500.00.
        assertEquals("Sold IRON for 500.00 cr", m.trade(p, 1, false, -1));
        assertEquals("Bought COAL for 1,000.00 cr", m.trade(p, 0, true, -1));
        assertEquals(0, a.cash);
    }

    @Test
    void depositPaysTheStackOrOneItem() {
        p.getInventory().add(3, new ItemStack(Items.DIAMOND, 10));
        // Diamonds pay 12_000 cents, 120.00 cr, each.
        assertEquals("Deposited 1 item(s): +120.00 cr", m.deposit(p, 3, 1));
        // Zero or below still takes one; a count above the stack takes the stack.
        assertEquals("Deposited 1 item(s): +120.00 cr", m.deposit(p, 3, 0));
        // Eight remain, so a request for 64 takes the eight: 960.00 cr.
        assertEquals("Deposited 8 item(s): +960.00 cr", m.deposit(p, 3, 64));
        // Ten diamonds at 12_000 cents make 120_000.
        assertEquals(120_000, m.account(p.getUUID()).cash);
        assertEquals("Nothing there", m.deposit(p, 3, 64));
        // Valid slots are 0 to 35.
        assertEquals("Bad slot", m.deposit(p, 36, 1));
        assertEquals("Bad slot", m.deposit(p, -1, 1));
    }

    @Test
    void withdrawPaysWholeItemsKeepsTheRestAndDropsWhatDoesNotFit() {
        Market.Account a = m.account(p.getUUID());
        assertEquals("Item not allowed", m.withdraw(p, "dirt", -1));
        a.cash = 799;
        // Iron costs 800 cents, one more than the cash.
        assertEquals("Not enough cash for one item", m.withdraw(p, "iron_ingot", -1));
        a.cash = 1000;
        // -1 buys as many whole items as cash allows: 1_000 / 800 = 1, leaving 200.
        assertEquals("Withdrew 1 item(s): -8.00 cr", m.withdraw(p, "iron_ingot", -1));
        assertEquals(200, a.cash);
        assertEquals(1, count(p.getInventory(), Items.IRON_INGOT));
        // 36 stacks of 64 fit; the 4096-item cap pays 4096 and the rest drops at the player.
        a.cash = 5000L * 800;
        // 4_000_000 cents would buy 5000, but the 4096 cap applies: 4096 × 8.00 = 32,768.00 cr.
        assertEquals("Withdrew 4096 item(s): -32,768.00 cr", m.withdraw(p, "iron_ingot", -1));
        // The inventory holds 36 × 64 = 2304 in total, counting the earlier one.
        assertEquals(36 * 64, count(p.getInventory(), Items.IRON_INGOT));
        assertEquals(5000L * 800 - 4096L * 800, a.cash);
        a.cash = 30_000;
        // The amount is in cents: 12_000 buys one diamond, leaving 18_000.
        assertEquals("Withdrew 1 item(s): -120.00 cr", m.withdraw(p, "diamond", 12_000));
        assertEquals(18_000, a.cash);
    }

    @Test
    void saveThenLoadContinuesTheMarket(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("mining646_market.dat");
        m.account(p.getUUID()).cash = 4242;
        // 1_000 cents of stock 2 leaves 4_242 - 1_000 = 3_242.
        m.trade(p, 2, true, 1000);
        m.rng.setSeed(646); // a fixed run, so a headline always comes within the 300 steps
        // Steps until a headline appears, so the check on news below compares a non-empty list.
        for (int i = 0; i < 300 && m.news.isEmpty(); i++) m.step();
        m.save(f);
        Market l = Market.load(f);
        assertEquals(m.tick, l.tick);
        assertArrayEquals(m.price, l.price);
        assertArrayEquals(m.hist[7], l.hist[7]);
        assertEquals(m.news(), l.news());
        assertFalse(l.news().isEmpty());
        assertEquals(3242, l.account(p.getUUID()).cash);
        assertArrayEquals(m.account(p.getUUID()).shares, l.account(p.getUUID()).shares);

        // Overwrites the save with an int and a long only.
        try (var o = new DataOutputStream(Files.newOutputStream(f))) { o.writeInt(2); o.writeLong(999); }
        Market fresh = Market.load(f);
        // Load then gives a fresh market at HIST with no accounts rather than throwing.
        assertEquals(Market.HIST, fresh.tick);
        assertTrue(fresh.accounts.isEmpty());
    }

    @Test
    void marketShockMovesTheMarketInItsOwnStep() {
        m.rng.setSeed(646);
        // Retries until three steps have had a market shock; steps without one are skipped.
        for (int shocks = 0; shocks < 3; ) {
            // From a calm market at base prices, the beta-weighted move of a step is its market move.
            m.regime = m.mktMom = 0;
            Arrays.fill(m.mom, 0);
            Arrays.fill(m.vol, 1);
            System.arraycopy(m.base, 0, m.price, 0, Market.N);
            m.step();
            // A step passes half the shock into market momentum, so twice mktMom is the full
            // shock.
            double j = 2 * m.mktMom, bb = 0, br = 0;
            // Zero momentum means the step had no market shock.
            if (j == 0) continue;
            shocks++;
            for (int i = 0; i < Market.N; i++) {
                if (m.mom[i] != 0) continue; // the stock with news of its own
                double b = (double) Market.DEF[i][5];
                bb += b * b;
                // Sums for a least-squares slope through the origin of log returns on beta; br /
                // bb estimates the market move.
                br += b * Math.log(m.price[i] / m.base[i]);
            }
            // Half the shock lands at once, and 0.3 of the half that feeds momentum.
            assertEquals(0.65 * j, br / bb, 0.25 * Math.abs(j));
        }
    }

    @Test
    void itemValuesListedByPathElseByRarity() {
        assertEquals(12_000, ItemValues.unitCents(new ItemStack(Items.DIAMOND)));
        // The price depends on the path alone, so another namespace's diamond still gets 12_000.
        assertEquals(12_000, ItemValues.unitCents(new ItemStack(new Item(Identifier.fromNamespaceAndPath("other", "diamond"), Rarity.EPIC, 64))));
        assertEquals(25, ItemValues.unitCents(new ItemStack(Items.DIRT)));
        // An unlisted EPIC item is expected at 2000.
        assertEquals(2000, ItemValues.unitCents(new ItemStack(new Item(Identifier.withDefaultNamespace("dragon_egg"), Rarity.EPIC, 64))));
        assertEquals(150, ItemValues.unitCents(new ItemStack(new Item(Identifier.withDefaultNamespace("bottle"), Rarity.UNCOMMON, 64))));
        assertEquals(Items.GOLD_INGOT, ItemValues.withdrawable("gold_ingot"));
        // Only listed items can be withdrawn; any other path gives null.
        assertNull(ItemValues.withdrawable("diamond_block"));
    }
}
