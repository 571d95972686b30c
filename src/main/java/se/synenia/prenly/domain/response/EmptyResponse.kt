package se.synenia.prenly.domain.response

/**
 * Success value of calls whose response carries no data.
 */
class EmptyResponse
