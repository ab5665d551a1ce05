// Stand-in for Crashlytics Answers (not served here): a rating event.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putRating(int rating) {
        attributes.put("rating", rating);
        return this;
    }

    public RatingEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }
}
