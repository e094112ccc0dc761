package stubs.store;

import android.app.Activity;

/**
 * STAND-IN for the app store's billing service (Google Play billing), which cannot be had here.
 * A purchase through it does not reach any store: it answers UNPAID, so nothing is ever bought.
 * Only a test's own call to {@link #setAnswer(Answer)} makes it answer otherwise.
 */
public final class StoreStandIn {

    public enum Answer {
        /**
         * The store took the payment.
         */
        PAID,
        /**
         * No payment was made.
         */
        UNPAID,
        /**
         * The reader left the store's purchase screen.
         */
        CANCELLED
    }

    private static volatile Answer _answer = Answer.UNPAID;

    private StoreStandIn() {
    }

    /**
     * For tests only: the answer every later purchase gets.
     */
    public static void setAnswer(Answer answer) {
        _answer = answer == null ? Answer.UNPAID : answer;
    }

    /**
     * Runs the store's purchase flow for the product from the activity, and returns its outcome.
     */
    public static Answer purchase(String productId, Activity activity) {
        return _answer;
    }
}
