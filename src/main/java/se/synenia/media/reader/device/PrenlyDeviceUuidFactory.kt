/*
 * The DeviceUuidFactory made from a Context; it declares no members.
 */
package se.synenia.media.reader.device

import android.content.Context

class PrenlyDeviceUuidFactory(context: Context) : DeviceUuidFactory
