package com.talritia.game_services.rating;

import android.app.Activity;
import android.os.Build;

import com.talritia.game_services.listeners.OnRatingListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RatingHandler {

    /**
     * True on API 21 (Lollipop) and up. showRating itself does not check this.
     */
    public boolean canBeHandled(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    public void showRating(Activity activity, OnRatingListener listener){
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The listener must be non-null, because both the success path and the failure path call
        // it.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);

                // Success means only that the review flow completed.
                flow.addOnCompleteListener(task1 -> {
                    listener.onRatingSuccess();
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            } else {
                // Requesting the review flow failed.
                listener.onRatingFailed();
            }
        });
    }
}
