/*
 * Seeds a new database with one default profile and a tree of categories read from a raw JSON
 * resource chosen by the stored locale. populate creates the profile first. loadCategoriesJson
 * then resolves and parses the resource, addCategoriesRecursive flattens the nested array into one
 * list, and the DAO creates those categories. Any loading or parsing error is logged and replaced
 * by an empty array, so no categories are created. updateDefaultProfileNames overwrites the name
 * of every profile with the current localized default string.
 */
package com.meldaro.diaries.db

import android.content.Context
import com.meldaro.diaries.R
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.util.Prefs
import com.meldaro.util.LocaleUtils
import org.json.JSONArray
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale

object DefaultDataInitializer {

    private fun loadCategoriesJson(context: Context): JSONArray {
        return try {
            val lang = Prefs.INSTANCE.getLocale(context)?.lowercase(Locale.getDefault())
            // getIdentifier returns 0 when no raw resource matches the lowercased locale, so for
            // example "de" looks up raw/de.
            var id = context.resources.getIdentifier(lang, "raw", context.packageName)
            if (id == 0) {
                // A Russian-fallback language with no file of its own tries the ru resource before
                // the default language.
                if (LocaleUtils.isRussianFallbackLanguage(lang)) {
                    id = context.resources.getIdentifier("ru", "raw", context.packageName)
                }
                if (id == 0) {
                    id = context.resources.getIdentifier(context.getString(R.string.default_lang), "raw", context.packageName)
                }
            }
            // An id that is still 0 makes openRawResource throw, and the catch below handles that.
            val stream: InputStream = context.resources.openRawResource(id)
            val text = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8)).use { it.readText() }
            JSONArray(text)
        } catch (e: Exception) {
            // Reading, decoding and JSON errors all end here, and populate then creates no
            // categories.
            Logger.INSTANCE.logError(e, null)
            JSONArray()
        }
    }

    /**
     * Depth-first: each category is appended before its "sub" children, so a parent always
     * precedes its descendants in out, and each child holds the parent object.
     */
    private fun addCategoriesRecursive(array: JSONArray, out: ArrayList<Category>, parent: Category?) {
        val len = array.length()
        for (i in 0..len) {
            // Entries that are not objects or lack "category" are skipped together with their
            // whole subtree.
            val obj = array.optJSONObject(i) ?: continue
            val name = obj.opt("category") ?: continue
            val category = Category(name as String, parent)
            out.add(category)
            val sub = obj.optJSONArray("sub")
            if (sub != null) {
                addCategoriesRecursive(sub, out, category)
            }
        }
    }

    fun populate(databaseHelper: DatabaseHelper) {
        databaseHelper.getDao(Profile::class.java).create(Profile(databaseHelper.currentContext().getString(R.string.default_profile_name), null))

        val dao = databaseHelper.getDao(Category::class.java)
        val json = loadCategoriesJson(databaseHelper.currentContext())
        val categories = ArrayList<Category>()
        addCategoriesRecursive(json, categories, null)
        // Insertion follows list order, which puts every parent ahead of its children.
        dao.create(categories)
    }

    /**
     * Renames every profile returned by getProfiles, including profiles whose names the user
     * changed.
     */
    fun updateDefaultProfileNames(databaseHelper: DatabaseHelper) {
        for (profile in databaseHelper.getProfiles()) {
            profile.name = databaseHelper.currentContext().getString(R.string.default_profile_name)
            databaseHelper.updateEntity(profile, Profile::class.java)
        }
    }
}
