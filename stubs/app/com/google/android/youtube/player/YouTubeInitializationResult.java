/*
 * Stand-in for YouTubeInitializationResult of the YouTube Android Player API,
 * which no package registry serves. The stand-in player never fails to start.
 */
package com.google.android.youtube.player;

/**
 * No constants, unlike the library's enum.
 */
public enum YouTubeInitializationResult {
}
