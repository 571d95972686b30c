package se.synenia.media.reader.pushmessages

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * What the app knows of the push message a notification came from: put in the notification's
 * intent (extra "push_message_metadata") for the open analytics and, for a custom tab message, the
 * tab's base URL.
 */
class PushMessageMetadata(
    val uid: String,
    val sentAt: Long,
    val title: String?,
    val body: String?,
    val customTabBaseUri: Uri?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel.
        parcel.writeString(uid)
        parcel.writeLong(sentAt)
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(customTabBaseUri?.toString())
    }

    /**
     * No file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PushMessageMetadata> {
        /**
         * A missing uid reads back as "" rather than failing, and a missing Uri stays null.
         */
        override fun createFromParcel(parcel: Parcel): PushMessageMetadata =
            PushMessageMetadata(
                parcel.readString() ?: "",
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()?.let(Uri::parse),
            )

        override fun newArray(size: Int): Array<PushMessageMetadata?> = arrayOfNulls(size)
    }
}
