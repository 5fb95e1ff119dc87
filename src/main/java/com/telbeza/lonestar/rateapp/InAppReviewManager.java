/*
 * Runs the Play in-app review in two asynchronous steps: requestReviewFlow obtains a ReviewInfo,
 * and its completion listener passes that ReviewInfo to launchReviewFlow over the caller's
 * activity.
 */
package com.telbeza.lonestar.rateapp;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.telbeza.lonestar.logger.FileLogger;

/**
 * Asks Play for an in-app review. The flow is requested first and launched over the given
 * activity only when the request succeeds; a failed request is logged and nothing is shown.
 */
public class InAppReviewManager {

    private final Context mContext;
    private final ReviewManager mReviewManager;

    public InAppReviewManager(Context context) {
        mContext = context;
        // The review manager is created once here and reused for every startReview call.
        mReviewManager = ReviewManagerFactory.create(context);
    }

    public void startReview(final Activity activity) {
        mReviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            // The listener is added without an executor, so Play services run it on the main
            // thread; the activity must still be showing by then.
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    mReviewManager.launchReviewFlow(activity, task.getResult());
                } else if (task.getException() != null) {
                    // Reached only for a failed task that carries an exception; a failed task
                    // without one logs nothing.
                    FileLogger.log(mContext, task.getException().toString());
                }
            }
        });
    }
}
