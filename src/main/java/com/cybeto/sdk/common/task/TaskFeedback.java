package com.cybeto.sdk.common.task;

/**
 * Progress of an asynchronous task; every call comes on the main thread.
 */
public interface TaskFeedback<T> {

    void onStart();

    void onCancel();

    /**
     * DefaultPublisher calls onResults and then onFinish with the same value. onError replaces
     * both.
     */
    void onResults(T results);

    void onFinish(T result);

    void onError(Exception e);
}
