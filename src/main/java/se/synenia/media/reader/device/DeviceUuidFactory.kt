/*
 * A type with no members, used only to name a device identifier provider.
 */
package se.synenia.media.reader.device

interface DeviceUuidFactory
