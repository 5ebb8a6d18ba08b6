/*
 * A persisted category that links to its parent and renders itself indented by its depth, so a
 * flat list shows the tree.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DatabaseField

data class Category(
    @DatabaseField var name: String? = null,
    @DatabaseField(columnName = "parent_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var parent: Category? = null,
    @DatabaseField var comment: String? = null,
    @DatabaseField var position: Int = -1
) : Entity() {

    val nameWithPaddings: String
        get() {
            var res = name ?: ""
            var p = parent
            // Adds two tabs per saved ancestor and stops at the first ancestor still marked isNew;
            // a child of two saved categories gets four tabs.
            while (p != null && !p.isNew) {
                res = "\t\t$res"
                p = p.parent
            }
            return res
        }

    override fun toString(): String = nameWithPaddings
}
