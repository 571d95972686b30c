package se.synenia.prenly.domain.model

fun TitleGroup.getTitles(titles: Collection<Title>): List<Title> {
    return getTitles(titles, TitleGroup.TitleType.all)

}

fun TitleGroup.getTitles(titles: Collection<Title>, titleType: TitleGroup.TitleType): List<Title> {
    val titlesInGroup = filterAndSortTitles(titles)

    return when (titleType) {
        // Titles are matched on the literal type strings "standard" and "insert"; any other type
        // only appears when titleType is all.
        TitleGroup.TitleType.main -> titlesInGroup.filter { "standard" == it.type }
        TitleGroup.TitleType.insert -> titlesInGroup.filter { "insert" == it.type }
        else -> titlesInGroup

    }

}

/**
 * Returns the titles whose ids are in the titleIds of this group, in the order of titleIds.
 *
 */
private fun TitleGroup.filterAndSortTitles(rawTitles: Collection<Title>): List<Title> {
    // Ids with no matching title are dropped, and a repeated id yields that title again; with
    // duplicate title ids the first match wins.
    return titleIds.mapNotNull { titleId ->
        rawTitles.find { it.id == titleId }
    }
}
