package se.synenia.prenly.domain.model.net;

/**
 * Result of a repository call: either data or the error that prevented it.
 */
public final class DataResult<T> {
    public final T data;
    public final Throwable error;

    private DataResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> DataResult<T> success(T data) {
        return new DataResult<>(data, null);
    }

    /**
     * failure(null) yields a result that reports success with null data.
     */
    public static <T> DataResult<T> failure(Throwable error) {
        return new DataResult<>(null, error);
    }

    public T getData() {
        return data;
    }

    /**
     * Decided by error alone. success(null) succeeds with null data, so check data separately.
     */
    public boolean indicatesSuccess() {
        return error == null;
    }
}
