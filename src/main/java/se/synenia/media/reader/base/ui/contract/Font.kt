/*
 * Loads a bundled TTF typeface from the app assets by font family and weight.
 */
package se.synenia.media.reader.base.ui.contract

import android.content.Context
import android.graphics.Typeface

/** The app's typefaces, read from assets/fonts/<name>-<Weight>.ttf. */
enum class Font(private val assetName: String) {
    LATO("Lato");

    /**
     * Any weight other than BOLD maps to the Regular file: LATO with BOLD reads
     * fonts/Lato-Bold.ttf, and LATO with REGULAR reads fonts/Lato-Regular.ttf.
     */
    fun getTypeface(context: Context, weight: FontWeight): Typeface =
        Typeface.createFromAsset(context.assets, "fonts/$assetName-${if (weight == FontWeight.BOLD) "Bold" else "Regular"}.ttf")
}
