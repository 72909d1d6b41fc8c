/*
 * Stand-in for WorkManager's top-level Result (androidx.work, the pre-1.0 shape the app imports):
 * the member this app calls.
 */
package androidx.work;

public final class Result {
    private static final Result SUCCESS = new Result();

    private Result() {
    }

    public static Result success() {
        return SUCCESS;
    }
}
