package com.app.uicomponent.fontmanger

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.collection.SimpleArrayMap

/**
 * This manager represents a central point which does all operations related
 * to fonts in the single place.
 */
class FontManager {

    //region Fields

    /**
     * Cache of the typefaces loaded so far, keyed by their asset path.
     */
    private val typefaceCache = SimpleArrayMap<String, Typeface>()

    //endregion

    //region AccessModifiers

    /**
     * This method try to load the target font.
     * @param context current context either from view or application.
     * @param name the name or the path of the font.
     * @return created [Typeface], or null if it could not be loaded.
     */
    fun loadTypeface(context: Context, name: String): Typeface? {
        // The check, the load and the put run under one lock, so two threads asking for an
        // uncached name never both create and store it.
        synchronized(typefaceCache) {
            if (!typefaceCache.containsKey(name)) {
                try {
                    val typefaceExtracted = Typeface.createFromAsset(context.assets, name)
                    typefaceCache.put(name, typefaceExtracted)
                } catch (e: Exception) {
                    // A failed load is not cached, so every later call for the same name tries the
                    // asset again and returns null again.
                    return null
                }
            }
            // Repeated calls for one name return the same cached Typeface object.
            return typefaceCache[name]
        }
    }

    /**
     * This method changes the proper font of the text view and apply the base font
     * defined by this manager.
     * note: this class caches the typeface, so you do not need to worry to create
     * font every time.
     * @param textView target text view.
     * @param context current view context.
     */
    fun applyFont(textView: TextView, context: Context) {
        // If the font cannot be loaded, null is passed straight to the TextView.
        val typeface = loadTypeface(context, FONT_PATH)
        textView.typeface = typeface
    }

    //endregion

    //region Companion

    /**
     * get singleton instance of FontManager.
     */
    companion object {
        /**
         * this constant represents the default font path and name.
         */
        const val FONT_PATH = "fonts/DINAlternate_Bold.ttf"

        /**
         * Reading this creates the single FontManager when SingletonHolder is first touched.
         */
        val instance = SingletonHolder.instance
    }

    //endregion

    /**
     * this class hold 1 instance of fontManager.
     */
    private object SingletonHolder {
        //creates only 1 instance of fontManger.
        val instance = FontManager()
    }
}
