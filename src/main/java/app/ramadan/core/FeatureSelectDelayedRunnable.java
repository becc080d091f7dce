package app.ramadan.core;

import com.cynonix.ramadanassistant.FeatureSelectActivity;

/**
 * Posted by the landing screen after its creation: launches the in-app review flow.
 */
public class FeatureSelectDelayedRunnable implements Runnable {

    private final FeatureSelectActivity activity;

    public FeatureSelectDelayedRunnable(FeatureSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reviewManager.launchReviewFlow();
    }
}
