package se.synenia.media.reader.web.model

/**
 * Payload of a request from the page.
 */
interface JsBridgeRequestData
