// Stand-in for the game's Prediction (see README).
package net.minecraft.util;

public enum Prediction { SERVER_ONLY }
