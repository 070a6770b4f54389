/*
 * Mutable holder for one level's number, unlock flag and star count.
 */
package com.seldabex.solfeador;

public class LevelInfo {
    public boolean unlocked;
    public int numStars;
    public int level;
}
