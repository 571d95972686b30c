package unnamed

/** Whether a feature has consent, with a readable account of why (for debugging). */
data class DebugConsentResult(val hasConsent: Boolean, val hasConsentDescription: String)
