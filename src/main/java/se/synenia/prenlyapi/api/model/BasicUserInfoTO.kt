/*
 * Carries the user's basic profile, which Jackson reads and writes through the no-argument
 * constructor and the setters. Every field is nullable and stays null when the JSON leaves it out.
 * When the object is written, null fields and empty strings are left out.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class BasicUserInfoTO : Serializable {

    @JsonProperty("user_id")
    var userId: String? = null

    @JsonProperty("customer_number")
    var customerNumber: String? = null

    @JsonProperty("email")
    var email: String? = null

    @JsonProperty("telephone")
    var telephone: String? = null

    @JsonProperty("firstname")
    var firstname: String? = null

    @JsonProperty("surname")
    var surname: String? = null
}
