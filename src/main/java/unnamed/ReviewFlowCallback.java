/*
 * Reacts to the review service's launch-flow reply. It hands the pending TaskCompletionSource to
 * the client's connector for release and then logs the event. The callback keeps the client,
 * logger and task source it was built with.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ReviewFlowCallback extends ReviewServiceCallback {
    public final PlayLogger logger;
    public final ReviewClient reviewFlowDetailsHolder;
    public final TaskCompletionSource taskSource;

    public ReviewFlowCallback(ReviewClient reviewFlowDetailsHolder, PlayLogger reviewJob, TaskCompletionSource taskCompletionSource) {
        this.reviewFlowDetailsHolder = reviewFlowDetailsHolder;
        this.logger = reviewJob;
        this.taskSource = taskCompletionSource;
    }

    @Override // unnamed.ReviewServiceCallback
    public void onGetLaunchReviewFlowInfo(Bundle bundle) {
        // The connector may be absent, in which case nothing is released but the event is still
        // logged.
        ServiceConnector connector = this.reviewFlowDetailsHolder.connector;
        if (connector != null) {
            connector.release(this.taskSource);
        }
        this.logger.log("onGetLaunchReviewFlowInfo");
    }
}
