/*
 * Holds one notification's fields for passing between components, either as a Parcelable or as a
 * string-keyed map. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR hands parcels to that constructor, so the two must change together.
 */
package app.notification.dto

import android.os.Parcel
import android.os.Parcelable

data class NotificationDto (

    val id: Int,

    val key: String,

    val packageName: String,

    val postTime: Long,

    val tag: String,

    val groupKey: String,

    val category: String,

    val title: String,

    val text: String,

    val appName: String,

    val appIcon: ByteArray?

) : Parcelable {
    /**
     * Each readString()!! relies on writeToParcel having written a non-null string, which the
     * non-null properties ensure; createByteArray gives back null when a null icon was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createByteArray()
    ) {
    }

    /**
     * Keys match the property names, and appIcon goes in as the raw byte array or null.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "key" to key,
        "packageName" to packageName,
        "postTime" to postTime,
        "tag" to tag,
        "groupKey" to groupKey,
        "category" to category,
        "title" to title,
        "text" to text,
        "appName" to appName,
        "appIcon" to appIcon
    )

    // appIcon is left out of the comparison.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rejects null and any other type before the cast below.
        if (javaClass != other?.javaClass) return false

        other as NotificationDto

        if (id != other.id) return false
        if (key != other.key) return false
        if (packageName != other.packageName) return false
        if (postTime != other.postTime) return false
        if (tag != other.tag) return false
        if (groupKey != other.groupKey) return false
        if (category != other.category) return false
        if (title != other.title) return false
        if (text != other.text) return false
        return appName == other.appName
    }

    // Hashes the same fields as equals, so equal DTOs land alike in hashed collections.
    override fun hashCode(): Int =
        listOf(id, key, packageName, postTime, tag, groupKey, category, title, text, appName).hashCode()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(key)
        parcel.writeString(packageName)
        parcel.writeLong(postTime)
        parcel.writeString(tag)
        parcel.writeString(groupKey)
        parcel.writeString(category)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(appName)
        parcel.writeByteArray(appIcon)
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationDto> {

            override fun createFromParcel(parcel: Parcel): NotificationDto {
                return NotificationDto(parcel)
            }

            override fun newArray(size: Int): Array<NotificationDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
