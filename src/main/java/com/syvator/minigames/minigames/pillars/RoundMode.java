package com.syvator.minigames.minigames.pillars;

/**
 * Represents different round modes in Pillars of Fortune.
 */
public enum RoundMode {
    /**
     * The constant names form config keys under pillars.modes, so renaming one changes its config
     * path.
     */
    NORMAL,
    RISING_LAVA,
    LOW_GRAVITY,
    SHUFFLE
}
