package se.synenia.prenlyapi.api.model.request

/**
 * A point in the past as a number of days before today; sent as that number.
 */
class Duration private constructor(private val days: Int) {
    /**
     * offset(30) sends "30"; there is no range check, so offset(-1) sends "-1".
     */
    override fun toString(): String = days.toString()

    companion object {
        @JvmStatic
        fun offset(days: Int) = Duration(days)
    }
}
