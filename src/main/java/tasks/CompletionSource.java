package tasks;

/**
 * Completed once, with a result or with an exception; later completions are ignored.
 */
public class CompletionSource {

    public Object result;
    public Exception exception;
    public boolean complete;

    public synchronized void setResult(Object result) {
        // Only the first completion counts; a result after an exception is dropped too.
        if (!complete) {
            this.result = result;
            complete = true;
        }
    }

    public synchronized void setException(Exception exception) {
        if (!complete) {
            this.exception = exception;
            complete = true;
        }
    }
}
