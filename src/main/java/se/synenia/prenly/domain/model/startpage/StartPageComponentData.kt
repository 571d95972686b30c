package se.synenia.prenly.domain.model.startpage

/** The issue lists one start-page component shows: up to [limit] issues of [titles], or the given [issueIds]. */
data class StartPageComponentData(
    val titles: List<Int>,
    val limit: Int,
    val issueIds: List<String>,
)
