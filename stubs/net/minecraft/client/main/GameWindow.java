// Part of the game stand-in (see README): a plain window that shows the frame and forwards the mouse and keys.
package net.minecraft.client.main;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;

/**
 * Shows the frame in a fixed-size Swing window and forwards AWT input as GLFW-style calls.
 */
class GameWindow extends JPanel {
    final Minecraft mc;

    GameWindow(Minecraft mc) {
        this.mc = mc;
        long h = mc.getWindow().handle();
        setPreferredSize(new java.awt.Dimension(mc.getWindow().getScreenWidth(), mc.getWindow().getScreenHeight()));
        MouseAdapter mouse = new MouseAdapter() {
            @Override public void mouseMoved(MouseEvent e) { mc.execute(() -> mc.mouseHandler.onMove(h, e.getX(), e.getY(), 0, 0)); }
            @Override public void mouseDragged(MouseEvent e) { mouseMoved(e); }
            @Override public void mousePressed(MouseEvent e) { button(e, 1); }
            @Override public void mouseReleased(MouseEvent e) { button(e, 0); }
            // Swing counts a notch towards the user as positive, GLFW as negative.
            @Override public void mouseWheelMoved(MouseWheelEvent e) { mc.execute(() -> mc.mouseHandler.onScroll(h, 0, -e.getPreciseWheelRotation())); }

            void button(MouseEvent e, int action) {
                // Every button but left and right becomes 2, though GLFW numbers extra mouse
                // buttons separately.
                int b = SwingUtilities.isLeftMouseButton(e) ? 0 : SwingUtilities.isRightMouseButton(e) ? 1 : 2;
                mc.execute(() -> {
                    mc.mouseHandler.onMove(h, e.getX(), e.getY(), 0, 0);
                    mc.mouseHandler.onButton(h, new MouseButtonInfo(b, 0), action);
                });
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        JFrame f = new JFrame("Mining 646 (game stand-in)");
        // Only presses reach the game, with no modifiers, where GLFW also reports releases,
        // repeats and modifier keys.
        f.addKeyListener(new KeyAdapter() {
            // Letters and digits have the same codes in AWT and GLFW; Esc is 256 in GLFW.
            @Override public void keyPressed(KeyEvent e) {
                int key = e.getKeyCode() == KeyEvent.VK_ESCAPE ? 256 : e.getKeyCode();
                mc.execute(() -> mc.keyboardHandler.keyPress(h, new net.minecraft.client.input.KeyEvent(key, 0, 0)));
            }
        });
        f.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) { mc.execute(mc::stop); }
        });
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        f.setResizable(false);
        f.add(this);
        f.pack();
        f.setVisible(true);
        mc.gameRenderer.onFrame = this::repaint;
    }

    @Override
    protected void paintComponent(Graphics g) {
        synchronized (mc.gameRenderer) {
            g.drawImage(mc.gameRenderer.mainRenderTarget(), 0, 0, null);
        }
    }
}
