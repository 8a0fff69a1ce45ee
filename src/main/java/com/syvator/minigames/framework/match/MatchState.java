package com.syvator.minigames.framework.match;

/**
 * Represents the possible states of a minigame match.
 */
public enum MatchState {
    /**
     * Initial state when the match is created but not yet started.
     */
    WAITING,
    
    /**
     * Transition state when the match is preparing to start.
     */
    STARTING,
    
    /**
     * The match is actively in progress.
     */
    IN_PROGRESS,
    
    /**
     * The match has ended and is in the process of cleanup.
     */
    ENDING
}
