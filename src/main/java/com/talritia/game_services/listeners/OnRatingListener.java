/*
 * Receives the outcome of the review flow that showRating starts.
 */
package com.talritia.game_services.listeners;

public interface OnRatingListener {
    void onRatingSuccess();
    void onRatingFailed();
}
