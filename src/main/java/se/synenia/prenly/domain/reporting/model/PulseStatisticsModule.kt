/*
 * A statistics module whose nullable config holds a required client id, a nullable subscription
 * name and a nullable mapping from four consent kinds to lists of purpose strings.
 */
package se.synenia.prenly.domain.reporting.model

data class PulseStatisticsModule(val config: Config?) : StatisticsModule {
    data class Config(
        val clientId: String,
        val subscriptionName: String?,
        val consentPurposeMapping: ConsentPurposeMapping?,
    )

    data class ConsentPurposeMapping(
        val analytics: List<String>,
        val marketing: List<String>,
        val advertisement: List<String>,
        val personalization: List<String>,
    )
}
