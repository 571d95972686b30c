package unnamed

/** Keeps the item being played across service restarts. */
interface AudioQueueStorage {
    /**
     * Null when nothing is stored; AudioQueue saves null once no item is current.
     */
    fun loadCurrentItem(): CurrentlyPlayedItemStorageModel?

    fun saveCurrentItem(item: CurrentlyPlayedItemStorageModel?)
}
