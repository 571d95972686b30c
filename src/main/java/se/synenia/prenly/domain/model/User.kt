package se.synenia.prenly.domain.model

data class User(
    val userId: String,
    val customerNumber: String?,
    val email: String,
    val telephone: String,
    val firstname: String,
    val surname: String,
    val marketingCloudSubscriberKey: String?,
)
