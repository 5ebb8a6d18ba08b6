package com.meldaro.diaries.entities

import com.j256.ormlite.field.DatabaseField

/**
 * A note of a profile: a title and up to four photos. A set photo field marks that the photo file
 * exists under dataDir/notes/<note id>/ as photo1.jpg to photo4.jpg.
 */
data class Note(
    @DatabaseField var title: String? = null,
    @DatabaseField(columnName = "profile_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var profile: Profile? = null,
    @DatabaseField(columnName = "photo_first") var photoFirst: String? = null,
    @DatabaseField(columnName = "photo_second") var photoSecond: String? = null,
    @DatabaseField(columnName = "photo_third") var photoThird: String? = null,
    @DatabaseField(columnName = "photo_fourth") var photoFourth: String? = null
) : Entity()
