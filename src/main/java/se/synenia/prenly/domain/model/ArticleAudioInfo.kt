package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** Present on an article that has audio; its fields are not read by the app. */
@Serializable
class ArticleAudioInfo : java.io.Serializable
