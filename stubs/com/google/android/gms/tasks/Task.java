// Stand-in for Google Play services' Task: a finished call, holding its result or its exception.
// Only the members the app and the sign-in stand-in call.
package com.google.android.gms.tasks;

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The library has these as Tasks.forResult and Tasks.forException, not on Task.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<TResult>(null, exception);
    }

    /**
     * The result; a failure of the given type is thrown as it is, any other failure as an
     * IllegalStateException.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null)
            return result;
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        // Library throws RuntimeExecutionException here instead.
        throw new IllegalStateException("The task failed", exception);
    }
}
