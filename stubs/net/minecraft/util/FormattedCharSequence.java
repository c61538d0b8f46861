// Stand-in for the game's FormattedCharSequence (see README): one line of plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) { }
