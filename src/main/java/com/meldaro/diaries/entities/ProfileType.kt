/*
 * Lists the pet kinds a profile can have, each with a drawable, a title string resource and an
 * optional property string, and gives each kind its avatar file names.
 */
package com.meldaro.diaries.entities

import android.content.Context
import com.meldaro.diaries.pets.R

enum class ProfileType(val imageRes: Int, val titleRes: Int, val userProperty: String?) {
    Dog(R.drawable.ava_dog_3, R.string.tutorial_type_1, "pet_dog"),
    Cat(R.drawable.ava_cat_4, R.string.tutorial_type_2, "pet_cat"),
    Fish(R.drawable.ava_fish, R.string.tutorial_type_3, "pet_fish"),
    Bird(R.drawable.ava_parrot, R.string.tutorial_type_4, "pet_bird"),
    Rodent(R.drawable.ava_hamster_2, R.string.tutorial_type_5, "pet_rodent"),
    /**
     * Other is the only kind with no property string.
     */
    Other(R.drawable.ava_default, R.string.tutorial_type_6, null);

    companion object {
        /**
         * Returns all six kinds in declaration order as a new list, so callers may add or remove
         * entries without affecting the enum.
         */
        fun valuesForEditor(): MutableList<ProfileType> {
            return ProfileType.values().toMutableList()
        }
    }

    /**
     * Builds a new list on each call. The five named kinds get fixed file names, for example five
     * for Cat and two for Bird, while Other, the only kind left for else, reads the
     * profile_avatars string array.
     */
    fun getAvas(context: Context): List<String> {
        val avas: MutableList<String> = mutableListOf()
        when (this) {
            Cat -> {
                avas.addAll(arrayListOf("ava_cat.png", "ava_cat_2.png", "ava_cat_3.png", "ava_cat_4.png", "ava_cat_5.png"))
            }
            Dog -> {
                avas.addAll(arrayListOf("ava_dog.png", "ava_dog_2.png", "ava_dog_3.png", "ava_dog_4.png"))
            }
            Bird -> {
                avas.addAll(arrayListOf("ava_bird.png", "ava_parrot.png"))
            }
            Rodent -> {
                avas.addAll(arrayListOf("ava_hamster.png", "ava_hamster_2.png", "ava_mouse.png", "ava_jerboa.png"))
            }
            Fish -> {
                avas.addAll(arrayListOf("ava_fish.png", "ava_fish_2.png", "ava_fish_3.png"))
            }
            else -> {
                avas.addAll(context.resources.getStringArray(R.array.profile_avatars))
            }
        }
        return avas
    }
}
