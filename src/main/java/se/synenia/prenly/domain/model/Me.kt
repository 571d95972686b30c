/*
 * Holds the signed-in flag, user profile, optional global event data and favorites together.
 */
package se.synenia.prenly.domain.model

data class Me(
    val isLoggedIn: Boolean,
    val user: User,
    val globalEventData: Map<String, String>?,
    val favorites: Favorites,
)
