/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): consent choices and statuses. */
package io.didomi.sdk.consent.model

data class ConsentChoices(val enabled: Set<String>, val disabled: Set<String>)

enum class ConsentStatus { ENABLE, DISABLE }
