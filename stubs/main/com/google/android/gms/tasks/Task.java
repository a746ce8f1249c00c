// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
// A finished task: its result, or the exception it failed with.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }
}
