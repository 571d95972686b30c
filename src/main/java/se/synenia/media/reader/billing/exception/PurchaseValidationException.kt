package se.synenia.media.reader.billing.exception

/** The content server did not accept a store purchase. */
class PurchaseValidationException(message: String?, cause: Throwable? = null) : Exception(message, cause)
