package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.User

/** Posted after the user's details were fetched and stored. */
data class UserInfoUpdatedEvent(val user: User)
