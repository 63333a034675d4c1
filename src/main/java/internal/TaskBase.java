package internal;

import tasks.CompletionSource;

/**
 * A task run once; an exception it throws completes its source with that exception.
 */
public abstract class TaskBase implements Runnable {

    public final CompletionSource source;

    public TaskBase(CompletionSource source) {
        this.source = source;
    }

    public abstract void execute();

    /**
     * Final, so subclasses put their work in execute and cannot bypass the exception handling.
     */
    @Override
    public final void run() {
        // Only RuntimeException is caught; an Error still reaches the running thread.
        try {
            execute();
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }
}
