/*
 * Draws a full-screen client market interface and turns clicks into trade, deposit and withdraw
 * packets for the server. Each frame, extractRenderState scales the layout to fit the window,
 * draws the top bar and the active tab, then the bottom bar and the optional help overlay. While
 * drawing, every clickable element is recorded as a Hit in a fresh list, which replaces the
 * published hits at the end of the frame. mouseClicked later walks that list from the end to find
 * the clicked target. All market numbers come from ClientMarket's static state and Market's
 * per-stock metadata.
 */
package com.bralerex;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The Mining 646 stock market. Flat 2D UI drawn on the GUI layer. */
public class MarketScreen extends Screen {

	// ---- theme --------------------------------------------------------
	static final int BG = 0xFF0A1018;
	static final int CARD = 0xFF111B27;
	static final int CARD2 = 0xFF172433;
	static final int EDGE = 0xFF233448;
	static final int GRID = 0xFF18273A;
	static final int TXT = 0xFFEAF1F8;
	static final int DIM = 0xFF8397AD;
	static final int FAINT = 0xFF56687D;
	static final int ACC = 0xFF2DD4C4;
	static final int ACC_DK = 0xFF0F3B3A;
	/**
	 * UP and DOWN mark gains and losses everywhere (tint, candle bodies, BUY/SELL); GOLD is reused
	 * for the Metals sector, the news toast and the cash-out side.
	 */
	static final int UP = 0xFF2EBD85;
	static final int DOWN = 0xFFF6465D;
	static final int GOLD = 0xFFF5C451;
	static final int BLUE = 0xFF4C8DFF;

	// Candle intervals: one candle is built from this many ticks (1 tick = 5s)
	static final int[] TFS = { 1, 3, 6, 12 };
	/**
	 * Parallel to TFS, so an index picks both the candle width and its label; for example index 2
	 * means 6 ticks of 5s, shown as "30s".
	 */
	static final String[] TF_NAMES = { "5s", "15s", "30s", "1m" };

	// Trade amount presets, in cents. -1 = max
	static final long[] PRESETS = { 1_000L, 5_000L, 10_000L, 50_000L, 100_000L, 500_000L, 1_000_000L, -1L };
	/**
	 * Parallel to PRESETS: 1_000 cents is shown as "10" credits, and the last entry's -1 becomes
	 * "MAX".
	 */
	static final String[] PRESET_NAMES = { "10", "50", "100", "500", "1K", "5K", "10K", "MAX" };

	/**
	 * Caps how many candles drawChart shows even when the plot is wide enough for more.
	 */
	static final int VISIBLE = 60; // max candles on screen
	/**
	 * Height in scaled units of the top bar; the tabs lay out their content below TOP + 6.
	 */
	static final int TOP = 30;
	/**
	 * Height of the news bar at the bottom; content areas end at height - NEWS - 6.
	 */
	static final int NEWS = 14;

	// ---- ui state -----------------------------------------------------
	/** A click target. */
	public record Hit(String id, int x, int y, int w, int h, Runnable left, Runnable right) { }

	/**
	 * The click targets from the last finished frame. Each frame builds a new list and assigns it
	 * here in one step, so mouseClicked always reads one frame's complete list.
	 */
	public volatile List<Hit> hits = List.of();
	/**
	 * Filled by hit() during the current frame and published to hits only when drawing finishes.
	 */
	private List<Hit> building = new ArrayList<>();

	enum Tab { INVEST, PORTFOLIO, CASH }
	public Tab tab = Tab.INVEST;
	/**
	 * Index into Market's stocks, used by the list, chart and order ticket. Row clicks and the
	 * Portfolio "Chart" button set it.
	 */
	public int sel; // selected stock
	/**
	 * Index into TFS and TF_NAMES; the default of 2 selects 30s candles.
	 */
	public int tf = 2; // chart interval index
	/**
	 * First visible row of the stock list. mouseScrolled can push it out of range; drawList clamps
	 * it before drawing.
	 */
	public int scroll; // stock list scroll
	/**
	 * Index into ItemValues.WITHDRAW for the item that cash-out pays in.
	 */
	public int wItem; // selected withdraw item index
	public boolean buy = true;
	/**
	 * Starts from the static flag, so after the overlay has been dismissed once, later instances
	 * of the screen open without it.
	 */
	public boolean help = !helpSeen; // show once per session
	static boolean helpSeen;

	/**
	 * Must equal one of the PRESETS values for its button to show as selected; -1 makes the order
	 * value the full cash (buy) or the full position value (sell).
	 */
	long amt = 10_000L; // invest-tab amount, cents (-1 = max)
	/**
	 * Capped by the player's cash in drawCash before it becomes an item count.
	 */
	long wAmt = 10_000L; // cash-tab payout, cents (-1 = max)

	// mouse position: mx/my in the scaled gui space, realMx/realMy unscaled; refreshed every frame
	int mx, my, realMx, realMy;
	/** Scale applied to the whole layout when drawing. */
	public float uiScale = 1f;

	// button feedback
	String flashId = "";
	/**
	 * Millisecond timestamp of the last click, paired with flashId to briefly highlight the
	 * clicked button or inventory slot.
	 */
	long flashAt;

	public MarketScreen() {
		super(Component.literal("Mining 646"));
	}

	/**
	 * Each time the screen is initialised, an Open packet asks the server for a snapshot; until
	 * ClientMarket.ready() is true, the render path shows only a connecting message.
	 */
	@Override
	protected void init() {
		// Ask the server for a fresh snapshot whenever the screen opens
		send(new Net.Open());
	}

	/**
	 * Returning false means opening the screen does not pause a single-player game, so market
	 * ticks keep arriving while it is open.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	// ---- helpers ------------------------------------------------------
	static void send(CustomPacketPayload p) {
		// Packets are silently dropped when there is no client connection, so callers never have
		// to check for one.
		if (Minecraft.getInstance().getConnection() != null) {
			ClientPacketDistributor.sendToServer(p);
		}
	}

	/**
	 * Two decimals with comma grouping in the US locale, for example 12345.6 becomes "12,345.60";
	 * pct always shows a sign, as in "+1.50%".
	 */
	static String cr(double v) { return String.format(Locale.US, "%,.2f", v); }
	static String pct(double v) { return String.format(Locale.US, "%+.2f%%", v); }
	/**
	 * A change of exactly zero counts as a gain and gets the UP colour.
	 */
	static int tint(double v) { return v >= 0 ? UP : DOWN; }

	void txt(GuiGraphicsExtractor g, String s, int x, int y, int c) {
		g.text(font, s, x, y, c, false);
	}

	void txtR(GuiGraphicsExtractor g, String s, int xr, int y, int c) {
		g.text(font, s, xr - font.width(s), y, c, false);
	}

	void txtC(GuiGraphicsExtractor g, String s, int cx, int y, int c) {
		g.text(font, s, cx - font.width(s) / 2, y, c, false);
	}

	/** Draw word-wrapped text and return the y after the last line. */
	int wrap(GuiGraphicsExtractor g, String s, int x, int y, int w, int c) {
		for (FormattedCharSequence line : font.split(Component.literal(s), w)) {
			g.text(font, line, x, y, c, false);
			y += 10;
		}
		return y;
	}

	/**
	 * Tested against the scaled mouse position from the current frame, so rectangles use the same
	 * units as the layout; the right and bottom edges are exclusive.
	 */
	boolean over(int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	/** Cut the corners off a rectangle. */
	static void round(GuiGraphicsExtractor g, int x, int y, int w, int h, int c) {
		g.fill(x + 1, y, x + w - 1, y + h, c);
		g.fill(x, y + 1, x + w, y + h - 1, c);
	}

	/**
	 * Inner area is drawn 1 unit inside the border, so the EDGE colour shows as a 1-unit frame.
	 */
	static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		round(g, x, y, w, h, EDGE);
		round(g, x + 1, y + 1, w - 2, h - 2, CARD);
	}

	/**
	 * Adds d to each RGB channel, clamps to 0..255 and forces full opacity; for example mix(c,
	 * -110) gives the dark badge background behind a sector-coloured ticker.
	 */
	static int mix(int c, int d) {
		int r = Math.max(0, Math.min(255, ((c >> 16) & 255) + d));
		int gg = Math.max(0, Math.min(255, ((c >> 8) & 255) + d));
		int b = Math.max(0, Math.min(255, (c & 255) + d));
		return 0xFF000000 | (r << 16) | (gg << 8) | b;
	}

	/** Register a click target for this frame. */
	void hit(String id, int x, int y, int w, int h, Runnable left, Runnable right) {
		building.add(new Hit(id, x, y, w, h, left, right));
	}

	/**
	 * A null action makes the button inert: no hover highlight and no click target. For 160 ms
	 * after a click on the same id it draws brighter and shifts its label down by 1 unit.
	 */
	void button(GuiGraphicsExtractor g, String id, int x, int y, int w, int h, String label, int bg, int fg, Runnable r) {
		boolean ov = r != null && over(x, y, w, h);
		boolean flash = id.equals(flashId) && System.currentTimeMillis() - flashAt < 160;
		round(g, x, y, w, h, flash ? mix(bg, 60) : ov ? mix(bg, 28) : bg);
		if (ov) round(g, x, y + h - 1, w, 1, mix(bg, 60));
		txtC(g, label, x + w / 2, y + (h - 8) / 2 + (flash ? 1 : 0), fg);
		if (r != null) hit(id, x, y, w, h, r, null);
	}

	/**
	 * Plots one pixel per step along the longer axis with integer interpolation, so the line has
	 * no gaps. With equal endpoints n is 0 and a single pixel is drawn.
	 */
	void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int c) {
		int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int i = 0; i <= n; i++) {
			int x = n == 0 ? x0 : x0 + (x1 - x0) * i / n;
			int y = n == 0 ? y0 : y0 + (y1 - y0) * i / n;
			g.fill(x, y, x + 1, y + 1, c);
		}
	}

	/**
	 * Any sector not listed falls back to a neutral grey.
	 */
	static int sectorColor(int i) {
		return switch (Market.sector(i)) {
			case "Tech" -> 0xFFB07CFF;
			case "Energy" -> 0xFFE0823D;
			case "Metals" -> GOLD;
			case "Biotech" -> BLUE;
			case "Materials" -> 0xFF7DDB5B;
			case "Transport" -> 0xFFF0A0D0;
			case "Finance" -> 0xFF4FD67A;
			case "Industrial" -> 0xFF8C9BAD;
			case "Defence" -> 0xFFE05A5A;
			case "Retail" -> 0xFFC9A36B;
			case "Luxury" -> 0xFF5BD8F0;
			default -> 0xFF9AA8B8;
		};
	}

	/** Aggregate {@code k} ticks into one OHLC candle each. */
	static List<float[]> candles(float[] hb, long lastTick, int k) {
		List<float[]> out = new ArrayList<>();
		long t0 = lastTick - (Market.HIST - 1);
		long curB = Long.MIN_VALUE;
		float[] cur = null;
		for (int j = 0; j < Market.HIST; j++) {
			long b = Math.floorDiv(t0 + j, k);
			float o = hb[4 * j], h = hb[4 * j + 1], l = hb[4 * j + 2], c = hb[4 * j + 3];
			if (b != curB) {
				cur = new float[] { o, h, l, c };
				out.add(cur);
				curB = b;
			} else {
				cur[1] = Math.max(cur[1], h);
				cur[2] = Math.min(cur[2], l);
				cur[3] = c;
			}
		}
		return out;
	}

	// ---- rendering ----------------------------------------------------
	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// Draw the UI at a fixed *physical* size so the panels never overflow
		// the screen when the player turns their gui scale up. Everything is
		// laid out in these scaled units.
		uiScale = pickScale();
		int rw = width, rh = height;
		// width and height are temporarily replaced with the scaled size so the draw methods can
		// lay out against them; the finally block restores the real values.
		width = (int) Math.ceil(rw / uiScale);
		height = (int) Math.ceil(rh / uiScale);
		realMx = mouseX;
		realMy = mouseY;
		mx = (int) (mouseX / uiScale);
		my = (int) (mouseY / uiScale);
		// A new list each frame, so targets from the previous frame never carry over.
		building = new ArrayList<>();
		g.pose().pushMatrix();
		g.pose().scale(uiScale, uiScale);
		try {
			g.fill(0, 0, width, height, BG);
			drawTop(g);
			if (!ClientMarket.ready()) {
				txtC(g, "Connecting to the Mining 646 exchange...", width / 2, height / 2 - 4, DIM);
			} else {
				switch (tab) {
					case INVEST -> drawInvest(g);
					case PORTFOLIO -> drawPortfolio(g);
					case CASH -> drawCash(g);
				}
			}
			drawBottom(g);
			if (help) drawHelp(g);
		} finally {
			g.pose().popMatrix();
			width = rw;
			height = rh;
			hits = building;
		}
	}

	/** Largest scale where the layout still fits even in a 620x350 window. */
	static float pickScale() {
		Window win = Minecraft.getInstance().getWindow();
		int scale = win.getGuiScale();
		int fbW = win.getGuiScaledWidth() * scale;
		int fbH = win.getGuiScaledHeight() * scale;
		int fit = Math.max(1, Math.min(fbW / 620, fbH / 350));
		return Math.min(1f, fit / (float) scale);
	}

	/**
	 * Tab buttons are laid out left to right from x = 118, each 18 units wider than its label. The
	 * running x then decides whether there is room for the equity summary.
	 */
	void drawTop(GuiGraphicsExtractor g) {
		g.fill(0, 0, width, TOP, CARD);
		g.fill(0, TOP - 1, width, TOP, EDGE);
		// logo: a cut-out upward candle
		int lx = 8, ly = 7;
		for (int i = 0; i < 8; i++) g.fill(lx + 8 - i, ly + i, lx + 9 + i, ly + i + 1, ACC);
		for (int i = 0; i < 8; i++) g.fill(lx + 1 + i, ly + 8 + i, lx + 16 - i, ly + 9 + i, mix(ACC, -50));
		g.fill(lx + 8, ly + 4, lx + 9, ly + 12, BG); // wick up
		g.fill(lx + 6, ly + 6, lx + 11, ly + 7, BG); // open mark
		txt(g, "MINING", 30, 7, TXT);
		txt(g, "646", 30 + font.width("MINING "), 7, ACC);
		txt(g, "invest your loot", 30, 17, FAINT);

		// tabs
		int x = 118;
		String[] names = { "Invest", "Portfolio", "Pay in / Cash out" };
		for (Tab t : Tab.values()) {
			String n = names[t.ordinal()];
			int w = font.width(n) + 18;
			boolean on = tab == t;
			button(g, "tab:" + t.name(), x, 7, w, 16, n, on ? ACC : CARD2, on ? BG : DIM, () -> tab = t);
			x += w + 4;
		}
		button(g, "help:open", x, 7, 16, 16, "?", CARD2, GOLD, () -> help = true);

		// portfolio summary on the right
		if (ClientMarket.ready() && width - x > 150) {
			String eq = cr(ClientMarket.equity()) + " cr";
			txtR(g, eq, width - 10, 6, TXT);
			txtR(g, "Total", width - 14 - font.width(eq), 6, FAINT);
			String c = "Cash " + cr(ClientMarket.cash / 100.0);
			txtR(g, c, width - 10, 17, DIM);
		}
	}

	void drawBottom(GuiGraphicsExtractor g) {
		int y = height - NEWS;
		g.fill(0, y, width, height, CARD);
		g.fill(0, y, width, y + 1, EDGE);
		long now = System.currentTimeMillis();
		// tick LED
		boolean blink = (now / 500) % 2 == 0;
		// Whole seconds left in the 5-second tick, counted from ClientMarket.tickAt and held at 0
		// if the next update is late.
		long left = Math.max(0, 5 - (now - ClientMarket.tickAt) / 1000);
		g.fill(6, y + 5, 10, y + 9, blink ? UP : mix(UP, -80));
		txt(g, "LIVE " + left + "s", 13, y + 3, DIM);
		int nx = 60;
		g.fill(nx - 4, y + 1, nx - 3, height, EDGE);
		String s = ClientMarket.news.isEmpty() ? "No news yet. Markets are calm."
				: String.join("      " + "\u2022" + "      ", ClientMarket.news);
		int tw = font.width(s);
		int avail = width - nx;
		// The ticker moves 1 unit every 30 ms and wraps after tw + avail units. Because it is
		// drawn at width - off, the text enters at the right edge and has fully left the news area
		// before it starts again.
		int off = (int) ((now / 30) % (tw + avail));
		// The scissor clips the scrolling text to the news area, right of the LED and divider.
		g.enableScissor(nx, y + 1, width, height);
		txt(g, s, width - off, y + 3, DIM);
		g.disableScissor();
		// The latest server message shows as a toast above the news bar for 3.5 seconds after
		// msgAt.
		if (!ClientMarket.msg.isEmpty() && now - ClientMarket.msgAt < 3500) {
			int w = font.width(ClientMarket.msg) + 20;
			int tx = (width - w) / 2, ty = height - NEWS - 26;
			round(g, tx, ty, w, 18, GOLD);
			round(g, tx + 1, ty + 1, w - 2, 16, 0xFF2A2412);
			txtC(g, ClientMarket.msg, width / 2, ty + 5, GOLD);
		}
	}

	// ---- INVEST tab ---------------------------------------------------
	void drawInvest(GuiGraphicsExtractor g) {
		int y0 = TOP + 6;
		int bot = height - NEWS - 6;
		int h = bot - y0;
		// Both side columns take a share of the width clamped to a fixed range, and the chart gets
		// whatever remains after the 24 units of gaps.
		int lw = Math.max(120, Math.min(170, width * 22 / 100));
		int rw = Math.max(132, Math.min(172, width * 24 / 100));
		drawList(g, 6, y0, lw, h);
		drawChart(g, 6 + lw + 6, y0, width - lw - rw - 24, h);
		drawTicket(g, width - 6 - rw, y0, rw, h);
	}

	void drawList(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		card(g, x, y, w, h);
		txt(g, "MARKETS", x + 8, y + 7, DIM);
		txtR(g, "20 stocks", x + w - 8, y + 7, FAINT);

		int top = y + 20;
		int rowH = 22;
		// 24 units are taken for the header and padding; for example h = 200 gives (200 - 24) / 22
		// = 8 rows.
		int rows = (h - 24) / rowH;
		// clamp scroll
		scroll = Math.max(0, Math.min(scroll, Market.N - rows));
		for (int r = 0; r < rows && r + scroll < Market.N; r++) {
			int i = r + scroll;
			int ry = top + r * rowH;
			boolean on = i == sel;
			boolean ov = over(x + 2, ry, w - 4, rowH);
			if (on) {
				round(g, x + 3, ry, w - 6, rowH - 1, CARD2);
				g.fill(x + 3, ry + 3, x + 5, ry + rowH - 4, ACC);
			} else if (ov) {
				round(g, x + 3, ry, w - 6, rowH - 1, mix(CARD, 8));
			}
			double p = ClientMarket.price(i);
			// Change is measured against the open of the oldest tick in the history, so the
			// percentage covers the whole stored window, not the selected timeframe.
			double p0 = ClientMarket.hist[i][0];
			double chg = (p / p0 - 1) * 100;
			int bc = sectorColor(i);
			round(g, x + 8, ry + 3, 30, 15, mix(bc, -110));
			txtC(g, Market.ticker(i), x + 23, ry + 7, bc);
			String nm = Market.name(i);
			int nameW = w - 100;
			// Names too wide for the column are cut 6 units short and given ".." so the ellipsis
			// fits.
			if (font.width(nm) > nameW) nm = font.plainSubstrByWidth(nm, nameW - 6) + "..";
			txt(g, nm, x + 42, ry + 7, ClientMarket.shares[i] > 0 ? TXT : DIM);
			txtR(g, cr(p), x + w - 8, ry + 3, TXT);
			txtR(g, pct(chg), x + w - 8, ry + 12, tint(chg));
			// The row index is copied into the effectively final i, so each lambda selects its own
			// stock.
			hit("stock:" + i, x + 2, ry, w - 4, rowH, () -> sel = i, null);
		}
		// scrollbar
		if (rows < Market.N) {
			int trackH = rows * rowH;
			// Thumb height is proportional to the visible share of the list, with a minimum of 10,
			// and its offset follows scroll over the scrollable range.
			int bh = Math.max(10, trackH * rows / Market.N);
			int by = top + (trackH - bh) * scroll / Math.max(1, Market.N - rows);
			g.fill(x + w - 3, top, x + w - 2, top + trackH, GRID);
			g.fill(x + w - 3, by, x + w - 2, by + bh, FAINT);
		}
	}

	void drawChart(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		card(g, x, y, w, h);
		float[] hb = ClientMarket.hist[sel];
		List<float[]> all = candles(hb, ClientMarket.tick, TFS[tf]);

		// header
		int axisW = 50;
		int pw = w - 16 - axisW;
		// Each candle gets a slot at least 2 units wide; n is then limited by the candles
		// available, VISIBLE and how many slots fit, but is never below 2.
		int slot = Math.max(2, pw / VISIBLE);
		int n = Math.max(2, Math.min(Math.min(VISIBLE, all.size()), pw / slot));
		// Only the newest n candles are kept, so the chart always ends at the current tick.
		List<float[]> cs = all.subList(all.size() - n, all.size());

		float[] last = cs.get(cs.size() - 1);
		double first = cs.get(0)[0];
		double price = last[3];
		// The header change runs from the open of the first visible candle to the latest close, so
		// it changes with the timeframe and chart width.
		double chg = (price / first - 1) * 100;

		int bc = sectorColor(sel);
		round(g, x + 8, y + 7, 34, 15, mix(bc, -110));
		txtC(g, Market.ticker(sel), x + 25, y + 11, bc);
		String ptxt = cr(price) + " cr";
		String ctxt = pct(chg);
		int nameW = w - 58 - Math.max(font.width(ptxt), font.width(ctxt)) - 8;
		String nm = font.width(Market.name(sel)) > nameW
				? font.plainSubstrByWidth(Market.name(sel), nameW - 6) + ".."
				: Market.name(sel);
		txt(g, nm, x + 48, y + 7, TXT);
		txt(g, Market.sector(sel), x + 48, y + 17, FAINT);
		txtR(g, ptxt, x + w - 10, y + 7, TXT);
		txtR(g, ctxt, x + w - 10, y + 17, tint(chg));

		// timeframes
		int bx = x + 8, by = y + 30;
		for (int i = 0; i < TFS.length; i++) {
			int ii = i;
			button(g, "tf:" + i, bx, by, 26, 13, TF_NAMES[i], i == tf ? ACC : CARD2, i == tf ? BG : DIM, () -> tf = ii);
			bx += 28;
		}
		// legend
		if (bx + 60 < x + w) {
			g.fill(bx + 6, by + 6, bx + 14, by + 7, GOLD);
			txt(g, "SMA 10", bx + 17, by + 3, FAINT);
		}

		// plot area
		int px = x + 8;
		int py = y + 50, ph = h - 50 - 22;
		// Stops after the header and timeframe buttons when the plot area would be too small to
		// draw in.
		if (pw < 40 || ph < 30) return;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (float[] c : cs) {
			lo = Math.min(lo, c[2]);
			hi = Math.max(hi, c[1]);
		}
		// 8% of the range is added above and below; the 0.1%-of-price floor keeps hi above lo when
		// every candle is flat.
		double pad = Math.max((hi - lo) * 0.08, price * 0.001);
		lo -= pad;
		hi += pad;

		// grid and axis
		for (int i = 0; i <= 4; i++) {
			// Five grid lines from hi at the top to lo at the bottom, each labelled with its price
			// on the right-hand axis.
			int gy = py + (ph - 1) * i / 4;
			g.fill(px, gy, px + pw, gy + 1, GRID);
			txt(g, cr(hi - (hi - lo) * i / 4), px + pw + 5, gy - 4, FAINT);
		}

		// candles, right-aligned to now
		int bw = Math.max(1, slot - (slot > 3 ? 2 : 1));
		// x0 is chosen so the last candle ends at the plot's right edge, leaving any spare width
		// on the left.
		int x0 = px + pw - n * slot;
		for (int i = 0; i < n; i++) {
			float[] c = cs.get(i);
			int cx = x0 + i * slot;
			int mid = cx + bw / 2;
			int col = c[3] >= c[0] ? UP : DOWN;
			int yH = yOf(c[1], lo, hi, py, ph), yL = yOf(c[2], lo, hi, py, ph);
			int yO = yOf(c[0], lo, hi, py, ph), yC = yOf(c[3], lo, hi, py, ph);
			g.fill(mid, yH, mid + 1, yL + 1, col); // wick
			// Forces the body to be at least 1 unit tall, so a candle whose open equals its close
			// still shows.
			int t = Math.min(yO, yC), b = Math.max(Math.max(yO, yC), t + 1);
			g.fill(cx, t, cx + bw, b, col); // body
		}

		// 10-candle moving average
		int lx = -1, ly0 = 0;
		// The average starts at the tenth candle, because each point needs the closes of itself
		// and the 9 before it; with fewer than 10 candles nothing is drawn.
		for (int i = 9; i < n; i++) {
			double s = 0;
			for (int k = i - 9; k <= i; k++) s += cs.get(k)[3];
			int sx = x0 + i * slot + bw / 2;
			int sy = yOf(s / 10.0, lo, hi, py, ph);
			// lx starts at -1, so the first point only sets the start of the line.
			if (lx >= 0) line(g, lx, ly0, sx, sy, GOLD);
			lx = sx;
			ly0 = sy;
		}

		// last-price line
		int ly = yOf(price, lo, hi, py, ph);
		int lc = last[3] >= last[0] ? UP : DOWN;
		// Dashed line across the plot: 2 units drawn in every 5, coloured by the last candle's
		// direction.
		for (int xx = px; xx < px + pw; xx += 5) g.fill(xx, ly, xx + 2, ly + 1, lc);
		round(g, px + pw + 1, ly - 5, axisW - 2, 11, lc);
		txt(g, cr(price), px + pw + 4, ly - 3, BG);

		// hover
		if (over(px, py, pw, ph)) {
			int idx = (mx - x0) / slot;
			if (idx >= 0 && idx < n) {
				float[] c = cs.get(idx);
				int cx = x0 + idx * slot + bw / 2;
				g.fill(cx, py, cx + 1, py + ph, 0x55FFFFFF);
				g.fill(px, my, px + pw, my + 1, 0x40FFFFFF);
				// Reverses yOf for the mouse row to label the crosshair with the price under the
				// cursor.
				double pv = hi - (hi - lo) * (my - py) / (ph - 1);
				round(g, px + pw + 1, my - 5, axisW - 2, 11, 0xFF3A4C63);
				txt(g, cr(pv), px + pw + 4, my - 3, TXT);
				String tip = String.format(Locale.US, "O %.2f  H %.2f  L %.2f  C %.2f  %s",
						c[0], c[1], c[2], c[3], pct((c[3] / c[0] - 1) * 100));
				int tw = font.width(tip) + 8;
				round(g, px + 2, py + 2, tw, 12, 0xE0141F2D);
				txt(g, tip, px + 6, py + 4, c[3] >= c[0] ? UP : DOWN);
			}
		} else {
			txt(g, "Hover the chart for prices", px + 4, py + 4, FAINT);
		}

		// position footer
		double sh = ClientMarket.shares[sel];
		int sy = y + h - 15;
		if (sh > 0) {
			double val = sh * price;
			// invested is kept in cents; dividing by 100 puts it in the same credit units as price
			// times shares.
			double inv = ClientMarket.invested[sel] / 100.0;
			txt(g, String.format(Locale.US, "You own %.3f shares  \u2022  worth %s cr  \u2022  ", sh, cr(val)), px, sy, DIM);
			int ox = px + font.width(String.format(Locale.US, "You own %.3f shares  \u2022  worth %s cr  \u2022  ", sh, cr(val)));
			// A "+" is added only for gains because cr already puts a "-" on losses.
			txt(g, (val >= inv ? "+" : "") + cr(val - inv) + " (" + pct((val / inv - 1) * 100) + ")", ox, sy, tint(val - inv));
		} else {
			String tip = "Green candle = price went up, red = went down. Each candle is " + TF_NAMES[tf] + ".";
			// Falls back to a shorter hint when the full sentence is wider than the card.
			if (font.width(tip) > w - 16) tip = "Green = up, red = down. 1 candle = " + TF_NAMES[tf];
			txt(g, tip, px, sy, FAINT);
		}
	}

	/**
	 * Maps a price to a row: hi lands on py and lo on py + ph - 1. Callers keep hi above lo
	 * through the padding.
	 */
	static int yOf(double v, double lo, double hi, int py, int ph) {
		return py + (int) Math.round((hi - v) / (hi - lo) * (ph - 1));
	}

	void drawTicket(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		card(g, x, y, w, h);
		int ix = x + 8, iw = w - 16;
		int rx = x + w - 8;
		txt(g, "PLACE ORDER", ix, y + 7, DIM);
		txtR(g, Market.ticker(sel), rx, y + 7, sectorColor(sel));

		// BUY / SELL toggle
		int half = (iw - 2) / 2;
		button(g, "side:buy", ix, y + 20, half, 18, "BUY", buy ? UP : CARD2, buy ? BG : DIM, () -> buy = true);
		button(g, "side:sell", ix + half + 2, y + 20, iw - half - 2, 18, "SELL", !buy ? DOWN : CARD2, !buy ? BG : DIM, () -> buy = false);

		double price = ClientMarket.price(sel);
		double cash = ClientMarket.cash / 100.0;
		double sh = ClientMarket.shares[sel];

		txt(g, buy ? "How much to invest?" : "How much to sell?", ix, y + 45, TXT);
		int bw = (iw - 6) / 4;
		for (int i = 0; i < PRESETS.length; i++) {
			// Eight presets in a 4-column grid, so index i goes to column i % 4 and row i / 4.
			int bx = ix + (i % 4) * (bw + 2);
			int by = y + 57 + (i / 4) * 17;
			long v = PRESETS[i];
			boolean on = amt == v;
			button(g, "amt:" + i, bx, by, bw, 15, PRESET_NAMES[i], on ? ACC : CARD2, on ? BG : TXT, () -> amt = v);
		}

		// MAX (-1) means all cash when buying or the whole position value when selling; otherwise
		// the preset is converted from cents to credits.
		double value = amt < 0 ? (buy ? cash : sh * price) : amt / 100.0;
		double avail = buy ? cash : sh * price;
		int ry = y + 96;
		txt(g, "Order value", ix, ry, DIM);
		txtR(g, cr(value) + " cr", rx, ry, TXT);
		txt(g, "Shares", ix, ry + 11, DIM);
		txtR(g, String.format(Locale.US, "~%.4f", value / price), rx, ry + 11, TXT);
		txt(g, buy ? "Your cash" : "You own", ix, ry + 22, DIM);
		txtR(g, buy ? cr(cash) + " cr" : cr(sh * price) + " cr", rx, ry + 22, TXT);

		// Both values must be above 0.004, so anything that shows as 0.00 leaves the confirm
		// button disabled.
		boolean can = avail > 0.004 && value > 0.004;
		// The side, amount and stock are copied at draw time so the Trade packet carries exactly
		// what this frame displayed.
		final boolean b = buy;
		final long a = amt;
		final int s = sel;
		String label = can
				? (buy ? "Buy " : "Sell ") + Market.ticker(sel)
				: (buy ? "No cash yet" : "Nothing to sell");
		button(g, "confirm", ix, ry + 38, iw, 22, label,
				can ? (buy ? UP : DOWN) : CARD2, can ? BG : FAINT,
				can ? () -> send(new Net.Trade(s, b, a)) : null);
		// Shown when the chosen preset is more than the player has.
		if (can && value > avail + 0.004) txt(g, "(capped at what you have)", ix, ry + 63, FAINT);

		// no cash yet? point there
		int cy = ry + 76;
		g.fill(ix, cy, rx, cy + 1, EDGE);
		// With no cash and no shares at all, the position section is swapped for a shortcut to the
		// Cash tab, and the method ends early.
		if (cash <= 0.004 && !anyShares()) {
			wrap(g, "You have no credits yet. Turn items into credits first:", ix, cy + 8, iw, DIM);
			button(g, "goto:cash", ix, cy + 32, iw, 18, "Pay in items \u2192", GOLD, BG, () -> tab = Tab.CASH);
			return;
		}

		txt(g, "YOUR POSITION", ix, cy + 7, DIM);
		if (sh > 0) {
			double val = sh * price;
			double inv = ClientMarket.invested[sel] / 100.0;
			txt(g, "Shares", ix, cy + 19, DIM);
			txtR(g, String.format(Locale.US, "%.4f", sh), rx, cy + 19, TXT);
			txt(g, "Avg cost", ix, cy + 30, DIM);
			// Average cost per share is total invested credits divided by shares held.
			txtR(g, cr(inv / sh), rx, cy + 30, TXT);
			txt(g, "Value", ix, cy + 41, DIM);
			txtR(g, cr(val), rx, cy + 41, TXT);
			txt(g, "Return", ix, cy + 52, DIM);
			txtR(g, pct((val / inv - 1) * 100), rx, cy + 52, tint(val - inv));
		} else {
			txt(g, "You don't own " + Market.ticker(sel) + " yet.", ix, cy + 19, FAINT);
		}
	}

	/**
	 * True if any stock has a positive share count; used with the cash check to decide if the
	 * player has nothing at all.
	 */
	static boolean anyShares() {
		for (double s : ClientMarket.shares) if (s > 0) return true;
		return false;
	}

	// ---- PORTFOLIO tab ------------------------------------------------
	void drawPortfolio(GuiGraphicsExtractor g) {
		int x = 6, y = TOP + 6, w = width - 12;
		int bot = height - NEWS - 6;

		// stats
		double eq = ClientMarket.equity();
		double cash = ClientMarket.cash / 100.0;
		double inv = 0, val = 0;
		// Only positions with shares count toward invested cost and market value, so the return
		// figure ignores stocks that have been sold out.
		for (int i = 0; i < Market.N; i++) {
			if (ClientMarket.shares[i] > 0) {
				inv += ClientMarket.invested[i] / 100.0;
				val += ClientMarket.shares[i] * ClientMarket.price(i);
			}
		}
		String[] lab = { "Total value", "Cash", "Invested", "Return" };
		String[] vals = { cr(eq) + " cr", cr(cash), cr(inv),
				(val - inv >= 0 ? "+" : "") + cr(val - inv) + (inv > 0 ? "  " + pct((val / inv - 1) * 100) : "") };
		int[] cols = { TXT, TXT, TXT, tint(val - inv) };
		int cw = (w - 18) / 4;
		for (int i = 0; i < 4; i++) {
			int cx = x + i * (cw + 6);
			card(g, cx, y, cw, 34);
			txt(g, lab[i], cx + 8, y + 7, DIM);
			txt(g, vals[i], cx + 8, y + 19, cols[i]);
		}

		// allocation bar
		int ay = y + 42;
		card(g, x, ay, w, 30);
		txt(g, "ALLOCATION", x + 8, ay + 6, DIM);
		int bx = x + 8, bw = w - 16, by = ay + 18;
		g.fill(bx, by, bx + bw, by + 6, GRID);
		// Segment widths are fractions of equity; the 0.01 floor avoids dividing by zero when
		// equity is 0.
		double tot = Math.max(eq, 0.01);
		int cx = bx;
		int cwid = (int) Math.round(cash / tot * bw);
		g.fill(cx, by, cx + cwid, by + 6, FAINT);
		cx += cwid;
		int lx = x + 90;
		txt(g, "\u25a0 cash", lx, ay + 6, FAINT);
		lx += font.width("\u25a0 cash") + 8;
		for (int i = 0; i < Market.N; i++) {
			if (ClientMarket.shares[i] > 0) {
				int ww = (int) Math.round(ClientMarket.shares[i] * ClientMarket.price(i) / tot * bw);
				// Stock segments are clipped to the bar's right end, since rounded widths can add
				// up to more than bw.
				g.fill(cx, by, Math.min(bx + bw, cx + ww), by + 6, sectorColor(i));
				cx += ww;
				// Legend entries stop once they come within 40 units of the card's right edge.
				if (lx < x + w - 40) {
					txt(g, "\u25a0 " + Market.ticker(i), lx, ay + 6, sectorColor(i));
					lx += font.width("\u25a0 " + Market.ticker(i)) + 8;
				}
			}
		}

		// holdings table
		int ty = ay + 38;
		card(g, x, ty, w, bot - ty);
		String[] head = { "Stock", "Shares", "Avg cost", "Price", "Value", "Return" };
		// Column positions as fractions of inner, which is the width left after reserving 150
		// units for the Chart and Sell all buttons.
		double[] colF = { 0, 0.26, 0.38, 0.50, 0.62, 0.75 };
		int inner = w - 150;
		for (int i = 0; i < head.length; i++) txt(g, head[i], x + 10 + (int) (inner * colF[i]), ty + 8, DIM);
		g.fill(x + 6, ty + 20, x + w - 6, ty + 21, EDGE);

		int row = 0;
		for (int i = 0; i < Market.N; i++) {
			double sh = ClientMarket.shares[i];
			if (sh <= 0) continue;
			int ry = ty + 25 + row * 20;
			// Rows that would run past the card bottom are skipped, so long portfolios are cut
			// off.
			if (ry > bot - 22) break;
			double p = ClientMarket.price(i);
			double v = sh * p;
			double c = ClientMarket.invested[i] / 100.0;
			if (over(x + 4, ry - 2, w - 8, 19)) round(g, x + 4, ry - 2, w - 8, 19, CARD2);
			int bc = sectorColor(i);
			round(g, x + 10, ry, 30, 14, mix(bc, -110));
			txtC(g, Market.ticker(i), x + 25, ry + 3, bc);
			// Names are cut with no ellipsis to fit between the ticker badge and the Shares
			// column.
			String nm = font.plainSubstrByWidth(Market.name(i), (int) (inner * 0.26) - 40);
			txt(g, nm, x + 44, ry + 3, TXT);
			int[] cxs = new int[6];
			for (int k = 0; k < 6; k++) cxs[k] = x + 10 + (int) (inner * colF[k]);
			txt(g, String.format(Locale.US, "%.4f", sh), cxs[1], ry + 3, TXT);
			txt(g, cr(c / sh), cxs[2], ry + 3, TXT);
			txt(g, cr(p), cxs[3], ry + 3, TXT);
			txt(g, cr(v), cxs[4], ry + 3, TXT);
			txt(g, pct((v / c - 1) * 100), cxs[5], ry + 3, tint(v - c));

			int ii = i;
			button(g, "chart:" + i, x + w - 136, ry - 1, 56, 15, "Chart", CARD2, TXT, () -> {
				sel = ii;
				tab = Tab.INVEST;
			});
			button(g, "sellall:" + i, x + w - 76, ry - 1, 66, 15, "Sell all", DOWN, BG,
					() -> send(new Net.Trade(ii, false, -1)));
			row++;
		}
		// Shown only when no stock has a positive share count.
		if (row == 0) {
			txtC(g, "No stocks yet.", x + w / 2, ty + 40, DIM);
			txtC(g, "Pay in some items, then buy a stock from the Invest tab.", x + w / 2, ty + 52, FAINT);
			button(g, "goto:invest", x + w / 2 - 50, ty + 68, 100, 18, "Go to Invest", ACC, BG, () -> tab = Tab.INVEST);
		}
	}

	// ---- CASH tab -----------------------------------------------------
	void drawCash(GuiGraphicsExtractor g) {
		Minecraft mc = Minecraft.getInstance();
		int y = TOP + 6, bot = height - NEWS - 6, h = bot - y;
		int lw = (width - 18) / 2;
		int lx = 6, rx = lx + lw + 6, rw = width - rx - 6;

		// ---- deposit (the user's inventory) ----
		card(g, lx, y, lw, h);
		txt(g, "PAY IN", lx + 10, y + 8, ACC);
		// The grid starts below however many lines the wrapped instruction needs.
		int ty = wrap(g, "Click an item to turn the whole stack into credits. Right-click to pay in just one.",
				lx + 10, y + 21, lw - 20, DIM);

		// main inventory, three rows then the hotbar
		int gx = lx + 10, gy = ty + 6;
		ItemStack hover = ItemStack.EMPTY;
		if (mc.player != null) {
			for (int r = 0; r < 4; r++) {
				for (int c = 0; c < 9; c++) {
					// Rows 0 to 2 show main inventory slots 9 to 35 and row 3 shows hotbar slots 0
					// to 8, drawn 5 units lower. For example r = 1, c = 4 gives slot 9 + 9 + 4 =
					// 22.
					int slot = r == 3 ? c : 9 + r * 9 + c;
					int sx = gx + c * 20;
					int sy = gy + r * 20 + (r == 3 ? 5 : 0);
					ItemStack st = mc.player.getInventory().getItem(slot);
					boolean ov = over(sx, sy, 18, 18);
					boolean flash = ("slot:" + slot).equals(flashId) && System.currentTimeMillis() - flashAt < 200;
					round(g, sx, sy, 18, 18, flash ? GOLD : (ov && !st.isEmpty() ? ACC : EDGE));
					g.fill(sx + 1, sy + 1, sx + 17, sy + 17, ov ? CARD2 : 0xFF0D1621);
					if (!st.isEmpty()) {
						g.item(st, sx + 1, sy + 1);
						g.itemDecorations(font, st, sx + 1, sy + 1);
						if (ov) hover = st;
						// Left click requests a deposit of 64 from the slot and right click 1;
						// empty slots register no target.
						hit("slot:" + slot, sx, sy, 18, 18, () -> send(new Net.Deposit(slot, 64)), () -> send(new Net.Deposit(slot, 1)));
					}
				}
			}
		}
		if (!hover.isEmpty()) {
			long u = ItemValues.unitCents(hover);
			// Tooltips get the unscaled mouse position, not the scaled mx/my used for layout.
			g.setTooltipForNextFrame(font, List.of(
					hover.getHoverName(),
					Component.literal("Worth " + cr(u / 100.0) + " cr each"),
					Component.literal("Click: pay in all " + hover.getCount() + " for "
							+ cr(u * hover.getCount() / 100.0) + " cr"),
					Component.literal("Right-click: pay in 1")),
					Optional.empty(), realMx, realMy);
		}

		// 80 units cover the four 20-unit rows, including the hotbar's extra 5.
		int by = gy + 80 + 14;
		round(g, lx + 10, by, Math.min(lw - 20, 180), 26, ACC_DK);
		txt(g, "Your cash", lx + 16, by + 4, DIM);
		txt(g, cr(ClientMarket.cash / 100.0) + " cr", lx + 16, by + 14, ACC);

		// ---- withdraw ----
		card(g, rx, y, rw, h);
		txt(g, "CASH OUT", rx + 10, y + 8, GOLD);
		txt(g, "1. Choose what to get paid in", rx + 10, y + 21, DIM);
		// Number of 24-unit item tiles that fit per row, at least 1.
		int perRow = Math.max(1, (rw - 20) / 24);
		for (int i = 0; i < ItemValues.WITHDRAW.size(); i++) {
			String id = ItemValues.WITHDRAW.get(i);
			ItemStack st = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)));
			int sx = rx + 10 + (i % perRow) * 24, sy = y + 33 + (i / perRow) * 24;
			boolean on = wItem == i;
			boolean ov = over(sx, sy, 22, 22);
			round(g, sx, sy, 22, 22, on ? GOLD : (ov ? DIM : EDGE));
			g.fill(sx + 1, sy + 1, sx + 21, sy + 21, on ? 0xFF2A2412 : CARD2);
			g.item(st, sx + 3, sy + 3);
			int ii = i;
			hit("witem:" + i, sx, sy, 22, 22, () -> wItem = ii, null);
			if (ov) {
				g.setTooltipForNextFrame(font, List.of(st.getHoverName(), Component.literal(cr(ItemValues.unitCents(st) / 100.0) + " cr each")),
						Optional.empty(), realMx, realMy);
			}
		}
		// Rounds the row count up so the amount section starts below a partly filled last row.
		int ay = y + 33 + ((ItemValues.WITHDRAW.size() + perRow - 1) / perRow) * 24 + 6;
		txt(g, "2. Choose how many credits", rx + 10, ay, DIM);
		int bw = Math.min(40, (rw - 26) / 4);
		for (int i = 0; i < PRESETS.length; i++) {
			int bx = rx + 10 + (i % 4) * (bw + 2);
			int bby = ay + 12 + (i / 4) * 17;
			long v = PRESETS[i];
			boolean on = wAmt == v;
			button(g, "wamt:" + i, bx, bby, bw, 15, PRESET_NAMES[i], on ? GOLD : CARD2, on ? BG : TXT, () -> wAmt = v);
		}
		String sid = ItemValues.WITHDRAW.get(wItem);
		ItemStack sst = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(sid)));
		long unit = ItemValues.unitCents(sst);
		// The chosen amount is capped at the current cash; MAX uses all of it.
		long cents = wAmt < 0 ? ClientMarket.cash : Math.min(wAmt, ClientMarket.cash);
		// Whole items only, at most 4096. For example 12,345 cents of cash, a 10,000-cent preset
		// and a 500-cent unit give cents = 10,000 and count 20, shown as 100.00 cr.
		long count = Math.min(cents / unit, 4096);
		int qy = ay + 50;
		txt(g, "3. Confirm", rx + 10, qy, DIM);
		g.item(sst, rx + 10, qy + 12);
		txt(g, "You get " + count + " x " + sst.getHoverName().getString(), rx + 32, qy + 13, TXT);
		txt(g, "for " + cr(count * unit / 100.0) + " cr", rx + 32, qy + 23, DIM);

		final long wa = wAmt;
		boolean can = count > 0;
		button(g, "cashout", rx + 10, qy + 38, Math.min(rw - 20, 170), 20, can ? "Cash out" : "Not enough credits",
				can ? GOLD : CARD2, can ? BG : FAINT,
				can ? () -> send(new Net.Withdraw(sid, wa)) : null);
		txt(g, "Items are worth the same going in and out.", rx + 10, bot - 14, FAINT);
	}

	// ---- help overlay -------------------------------------------------
	void drawHelp(GuiGraphicsExtractor g) {
		// swallow clicks behind the overlay
		building = new ArrayList<>();
		// Dims everything drawn before the overlay; the earlier hits were already thrown away
		// above.
		g.fill(0, 0, width, height, 0xC0050A10);

		String[][] steps = {
				{ "1", "PAY IN", "Open \"Pay in / Cash out\" and click items in your inventory. They turn into credits (cr)." },
				{ "2", "INVEST", "In \"Invest\", pick a stock on the left, choose BUY, pick an amount, then press the green Buy button." },
				{ "3", "WATCH", "Prices change every 5 seconds. Green candles went up, red went down. News can make prices jump." },
				{ "4", "CASH OUT", "Choose SELL to sell your shares, then cash out your credits as diamonds, gold, emeralds..." },
		};
		int w = Math.min(340, width - 20);
		int h = 72;
		for (String[] st : steps) {
			// Height is 72 units of fixed header and footer plus, for each step, 16 units and 10
			// per wrapped line. This matches how far the step loop below moves sy, so the box fits
			// its text.
			h += 16 + 10 * font.split(Component.literal(st[2]), w - 48).size();
		}
		int x = (width - w) / 2, y = Math.max(4, (height - h) / 2);
		round(g, x - 1, y - 1, w + 2, h + 2, ACC);
		round(g, x, y, w, h, CARD);
		txtC(g, "Welcome to MINING 646", x + w / 2, y + 10, TXT);
		txtC(g, "Turn your loot into a stock portfolio", x + w / 2, y + 21, DIM);
		txt(g, "M / Esc closes", x + 8, y + h - 12, FAINT);

		int sy = y + 38;
		for (String[] s : steps) {
			round(g, x + 12, sy, 16, 16, ACC);
			txtC(g, s[0], x + 20, sy + 4, BG);
			txt(g, s[1], x + 36, sy, ACC);
			// wrap returns the y below the step text; adding 6 gives the gap before the next step.
			sy = wrap(g, s[2], x + 36, sy + 10, w - 48, DIM) + 6;
		}
		button(g, "help:close", x + w / 2 - 60, y + h - 26, 120, 18, "Let's go!", ACC, BG, () -> {
			help = false;
			helpSeen = true;
		});
		// Covers the whole screen, so a click anywhere closes the overlay and nothing under it is
		// reached.
		hit("help:bg", 0, 0, width, height, () -> {
			help = false;
			helpSeen = true;
		}, null);
		// hits are checked from the end, so keep the close button above the background catcher
		Collections.swap(building, building.size() - 1, building.size() - 2);
	}

	// ---- input --------------------------------------------------------
	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
		List<Hit> hs = hits;
		// Searched from the newest target to the oldest, so elements drawn later (on top) win
		// overlapping clicks.
		for (int i = hs.size() - 1; i >= 0; i--) {
			Hit h = hs.get(i);
			double ex = e.x() / uiScale, ey = e.y() / uiScale;
			if (ex >= h.x && ex < h.x + h.w && ey >= h.y && ey < h.y + h.h) {
				Runnable r = e.button() == 0 ? h.left : (e.button() == 1 ? h.right : null);
				// A target with no handler for this button still takes the click, so it does not
				// reach the screen behind, but gives no sound or flash.
				if (r == null) return true;
				flashId = h.id;
				flashAt = System.currentTimeMillis();
				Minecraft.getInstance().getSoundManager()
						.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
				r.run();
				return true;
			}
		}
		return super.mouseClicked(e, dbl);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double sx, double sy) {
		if (tab == Tab.INVEST && !help) {
			// Scrolling up (positive sy) moves the list toward the top; drawList clamps the value
			// on the next frame. While help is open, scrolling is ignored.
			scroll -= (int) Math.signum(sy);
			return true;
		}
		return super.mouseScrolled(x, y, sx, sy);
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		// The key bound to ClientEvents.OPEN also closes the screen, before the default key
		// handling runs.
		if (ClientEvents.OPEN.matches(e)) {
			onClose();
			return true;
		}
		return super.keyPressed(e);
	}
}
