package com.bralerex;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Autopilot: pass `-Dm646.selftest` and it creates a test world,
 * deposits seeded diamonds via a slot click, buys and sells by pushing mouse
 * events through MouseHandler, moves the mouse around so
 * hover panels render in the screenshots, and grabs framebuffer PNGs along the way.
 */
@EventBusSubscriber(modid = "mining646", value = Dist.CLIENT)
public class SelfTest {
    /**
     * Read once at class load; with the property absent every tick returns immediately.
     */
    static final boolean ON = System.getProperty("m646.selftest") != null;
    /**
     * t counts client ticks since the last reset; step selects the current stage of the script.
     */
    static int t, step;
    /**
     * Kept so later steps can read the screen's hit list, tab and uiScale.
     */
    static MarketScreen scr;

    @SubscribeEvent
    static void tick(ClientTickEvent.Post e) {
        if (!ON) return;
        Minecraft mc = Minecraft.getInstance();
        t++;
        if (step == 0) {
            // After 60 ticks on the title screen the test world is requested; resetting t makes
            // the next branch wait 40 ticks for the following screen.
            if (t > 60 && mc.gui.screen() instanceof TitleScreen) {
                CreateWorldScreen.testWorld(mc, () -> {});
                t = 0;
            } else if (t > 40 && mc.gui.screen() != null && !(mc.gui.screen() instanceof TitleScreen)) {
                // world creation dialog/screen: click any "create" button by its text
                for (GuiEventListener c : mc.gui.screen().children()) {
                    // Only visible, active widgets are considered, and the break ensures at most
                    // one press per tick.
                    if (c instanceof AbstractWidget w && w.visible && w.active) {
                        String m = w.getMessage().getString();
                        if (m.startsWith("Create New World") || m.equals("Proceed") || m.equals("Yes")) {
                            clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
                            Mining646.LOG.info("M646TEST pressed '{}'", m);
                            t = 0;
                            break;
                        }
                    }
                }
            }
            // world loaded and no screen open: seed the inventory
            if (mc.player != null && mc.gui.screen() == null && t > 100) {
                IntegratedServer srv = mc.getSingleplayerServer();
                UUID id = mc.player.getUUID();
                // The inventory is changed on the integrated server's own thread via execute; the
                // client sees it only once the inventory sync arrives.
                srv.execute(() -> {
                    var p = srv.getPlayerList().getPlayer(id);
                    p.getInventory().add(0, new ItemStack(Items.DIAMOND, 64)); // seed 64 diamonds = 7,680 credits
                });
                step = 1; t = 0;
            }
            return;
        }
        // Gives the synced inventory 20 ticks to reach the client before the screen opens.
        if (step == 1 && t < 20) return; // let the inventory packet arrive
        if (step == 1) { // open the market screen directly
            scr = new MarketScreen();
            mc.gui.setScreen(scr);
            step = 2; t = 0;
            return;
        }
        if (t < 25) return;
        t = 0;
        // step++ moves to the next case after this one runs, so each action fires exactly once, 25
        // ticks apart.
        switch (step++) {
            case 2 -> shot("01_help");                          // welcome screen on first open
            case 3 -> click("help:close");
            case 4 -> shot("02_invest_empty");
            case 5 -> click("goto:cash");                       // the pay-in shortcut button
            case 6 -> { check(scr.tab == MarketScreen.Tab.CASH, "pay-in shortcut button");  click("slot:0"); } // deposit all diamonds
            // Cash is in cents: 768000 is 7,680 credits, so each diamond is worth 120 credits.
            case 7 -> { check(ClientMarket.cash == 768000, "deposit 64 diamonds -> 7,680 cr (cash=" + ClientMarket.cash + ")"); shot("03_cash_after_deposit"); }
            case 8 -> click("tab:INVEST");
            case 9 -> click("stock:4");                         // DIAM
            case 10 -> click("tf:1");
            case 11 -> click("amt:5");                          // 5K credits
            case 12 -> click("confirm");                        // buy
            case 13 -> {
                // 768000 minus 500000 leaves 268000, so the 5K amount button spends 5,000 credits.
                check(ClientMarket.shares[4] > 0 && ClientMarket.cash == 268000,
                        "buy 5K of DIAM (shares=" + ClientMarket.shares[4] + ")");
                hover("stock:2");                               // so a hover panel shows in the next shot
            }
            case 14 -> shot("04_invest_bought");
            case 15 -> click("tab:PORTFOLIO");
            case 16 -> shot("05_portfolio");
            case 17 -> click("sellall:4");
            // The sale only has to bring cash back above 700000 cents, not to the full 768000.
            case 18 -> { check(ClientMarket.shares[4] == 0 && ClientMarket.cash > 700000, "sell all DIAM (cash=" + ClientMarket.cash + ")"); click("tab:CASH"); }
            case 19 -> click("witem:3");                        // diamonds
            case 20 -> click("wamt:7");                         // max
            case 21 -> click("cashout");
            case 22 -> {
                int d = 0;
                // Counts diamonds across the first 36 inventory slots.
                for (int i = 0; i < 36; i++) if (mc.player.getInventory().getItem(i).is(Items.DIAMOND)) d += mc.player.getInventory().getItem(i).getCount();
                // Under 12000 cents is less than 120 credits, the value of a single diamond, so
                // nearly all cash must have been paid out.
                check(d > 50 && ClientMarket.cash < 12000, "cash out to diamonds (got " + d + ", cash left " + ClientMarket.cash + ")");
                shot("06_cash_out");
            }
            case 23 -> { scr.onClose(); Mining646.LOG.info("M646TEST DONE"); }
            // After this step the default branch does nothing while the client shuts down.
            case 24 -> mc.stop();
            default -> {}
        }
    }

    static void check(boolean ok, String what) { Mining646.LOG.info("M646TEST {} {}", ok ? "PASS" : "FAIL", what); }

    /**
     * Linear scan by id; a missing id is logged as a FAIL and returns null, which callers treat as
     * skip.
     */
    static MarketScreen.Hit find(String id) {
        for (var h : scr.hits) if (h.id().equals(id)) return h;
        Mining646.LOG.info("M646TEST FAIL no hit '{}'", id);
        return null;
    }

    /** Move the cursor to a GUI position by dispatching through MouseHandler in screen coordinates. */
    static void moveTo(double gx, double gy) {
        Minecraft mc = Minecraft.getInstance();
        Window w = mc.getWindow();
        // Converts GUI-scaled coordinates to window pixels; for example GUI x 100 with screen
        // width 1920 and scaled width 480 gives 400.
        double sx = gx * w.getScreenWidth() / w.getGuiScaledWidth();
        double sy = gy * w.getScreenHeight() / w.getGuiScaledHeight();
        mc.mouseHandler.onMove(w.handle(), sx, sy, 0, 0);
        mc.mouseHandler.onMove(w.handle(), sx, sy, 0, 0); // twice: first sample only seeds pos
    }

    static void clickAt(double gx, double gy) {
        moveTo(gx, gy);
        Minecraft mc = Minecraft.getInstance();
        long h = mc.getWindow().handle();
        // Button 0 with no modifiers, pressed (1) then released (0), forming one left click at the
        // moved position.
        mc.mouseHandler.onButton(h, new MouseButtonInfo(0, 0), 1);
        mc.mouseHandler.onButton(h, new MouseButtonInfo(0, 0), 0);
    }

    static void hover(String id) {
        var h = find(id);
        // Hit rectangles are in the screen's own units, so their centre is multiplied by uiScale
        // to get GUI coordinates.
        if (h != null) moveTo((h.x() + h.w() / 2.0) * scr.uiScale, (h.y() + h.h() / 2.0) * scr.uiScale);
    }

    static void click(String id) {
        var h = find(id);
        if (h == null) return;
        clickAt((h.x() + h.w() / 2.0) * scr.uiScale, (h.y() + h.h() / 2.0) * scr.uiScale);
        Mining646.LOG.info("M646TEST clicked {}", id);
    }

    static void shot(String name) {
        var mc = Minecraft.getInstance();
        // Screenshot.grab writes into a screenshots folder under the directory it is given, so
        // this folder is created up front; the callback logs once the image is saved.
        new File(mc.gameDirectory, "m646test/screenshots").mkdirs();
        Screenshot.grab(new File(mc.gameDirectory, "m646test"), "m646_" + name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, c -> Mining646.LOG.info("M646TEST shot {}", name));
    }
}
