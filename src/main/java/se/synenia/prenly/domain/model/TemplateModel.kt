package se.synenia.prenly.domain.model

import java.io.Serializable

/**
 * Base class for models that carry a free-form map of template data.
 */
abstract class TemplateModel : Serializable {
    abstract var _templateData: MutableMap<String, Any?>?

    fun getTemplateData(): Map<String, Any?>? {
        return _templateData
    }

    /**
     * Updates this TemplateModel with the data from the pOther model.
     */
    fun update(pOther: TemplateModel) {
        // When the other model has no data this one is left untouched, even if its own map is
        // null.
        val otherData = pOther._templateData ?: return
        if (this._templateData == null) this._templateData = HashMap<String, Any?>()

        // Keys present in both maps take the other model's value, and keys only here are kept; a
        // null value is copied in as null.
        for (key in otherData.keys) {
            val value = otherData[key]
            _templateData!![key] = value
        }
    }
}
