/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): the states of a consent toggle. */
package io.didomi.sdk.view.mobile

class DidomiToggle private constructor() {
    /** The ordinals index the label lists of the preferences texts. */
    enum class State { DISABLED, ENABLED, UNKNOWN }
}
