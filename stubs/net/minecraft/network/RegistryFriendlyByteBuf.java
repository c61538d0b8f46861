// Stand-in for the game's RegistryFriendlyByteBuf (see README): the calls the codecs make, over a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf {
    final ByteBuf buf;

    public RegistryFriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        buf.writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if (b >= 0) return v;
        }
    }

    public void writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        buf.writeBytes(b);
    }

    /** Fails on a string of more than max characters. */
    public String readUtf(int max) {
        int n = readVarInt();
        if (n > max * 3) throw new IllegalStateException("String of " + n + " bytes, more than " + max + " characters");
        String s = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > max) throw new IllegalStateException("String of " + s.length() + " characters, more than " + max);
        return s;
    }

    public void writeLong(long v) { buf.writeLong(v); }
    public long readLong() { return buf.readLong(); }
    public void writeBoolean(boolean v) { buf.writeBoolean(v); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public void writeFloat(float v) { buf.writeFloat(v); }
    public float readFloat() { return buf.readFloat(); }
    public void writeDouble(double v) { buf.writeDouble(v); }
    public double readDouble() { return buf.readDouble(); }
}
