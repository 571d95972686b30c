package se.synenia.prenlyapi.api

/**
 * What the REST client is built from: the server's base URL (ending in "/"; the REST paths are
 * under "api/" and JSON-RPC is "jsonrpc" below it) and the context-token set-up.
 */
interface PrenlyApiConfiguration {
    /**
     * Must end in "/", or Retrofit's baseUrl throws an IllegalArgumentException when the client is
     * built.
     */
    val baseUrl: String
    val contextTokenInfo: ContextTokenInfo
}
