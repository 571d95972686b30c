package se.synenia.prenly.domain.model.net;

/**
 * Result of a repository call that returns no data: success, or the error it failed with.
 */
public final class ApiEmptyResponse {
    public final Throwable error;

    private ApiEmptyResponse(Throwable error) {
        this.error = error;
    }

    public static ApiEmptyResponse success() {
        return new ApiEmptyResponse(null);
    }

    /**
     * failure(null) yields a response that reports success.
     */
    public static ApiEmptyResponse failure(Throwable error) {
        return new ApiEmptyResponse(error);
    }

    /**
     * Decided by error alone; there is no payload to check.
     */
    public boolean indicatesSuccess() {
        return error == null;
    }
}
