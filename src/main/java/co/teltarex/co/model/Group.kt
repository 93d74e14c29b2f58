/*
 * Parcelable group model holding identity, display fields, counts and the current user's
 * membership flags, with Group's properties deriving share links, share texts and first-image URLs
 * on each read. The nested enums give string-resource labels for privacy and post-notification
 * choices. Privacy maps to and from the boolean public field, and each enum constant's id is its
 * ordinal as text.
 */
package co.teltarex.co.model

import android.os.Parcelable
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.model.interfaces.IHasDescription
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasIdIHasName
import co.teltarex.co.model.interfaces.IShareable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Group(override val id: String = "",
                 var name: String = "",
                 val images: List<String>? = null,
                 val thumbnails: Array<String> = emptyArray(),
                 var description: String? = null,
                 var public: Boolean = false,
                 val itemsCount: Int = 0,
                 val memberCount: Int = 0,
                 val requestsCount: Int = 0,
                 val notificationCount: Int = 0,
                 val isAdmin: Boolean = false,
                 var requestedJoin: Boolean = false,
                 var joined: Boolean = false,
                 var isInvited: Boolean = false,
                 var postNotifications: Int = 0,
                 var location: Location? = null,
                 val shortToken: String = "",
                 var newCategory: Category = Category(),
                 var isBlocked: Boolean = false
) : IHasId, IShareable, Parcelable {
    /**
     * Length limits exposed as compile-time constants so callers can check a title or description
     * before saving.
     */
    companion object {
        const val titleMaxLength = 70
        const val descriptionMaxLength = 1500
    }

    /**
     * Recomputed on every read from shortToken, so an empty token still yields a URL built from
     * "".
     */
    override val shareUrl: String get() = App.API.getShareGroupUrl(shortToken)

    /**
     * Passes both name and the freshly built shareUrl as format arguments of the share text
     * resource.
     */
    override val shareText: String get() = R.string.share_text_group.stringFromResId(name, shareUrl)

    override val emailSubject: String get() = R.string.share_text_email_subject.stringFromResId(name)

    /**
     * Only the first thumbnail counts; an empty array gives "" rather than null.
     */
    val thumbnailUrl: String
        get() = thumbnails.firstOrNull() ?: ""

    /**
     * Covers both a null list and an empty list by falling back to "".
     */
    val pictureUrl: String
        get() = images?.firstOrNull() ?: ""

    /**
     * memberCount is passed twice, as the plural quantity and as the format argument.
     */
    val membersText: String
        get() = R.plurals.member.stringQuantityFromResId(memberCount, memberCount)

    /**
     * Labels and descriptions are stored properties, read once when each constant is created, not
     * on every access.
     */
    enum class Privacy : IHasIdIHasName, IHasDescription {
        CLOSED {
            // Ids come from ordinal, so CLOSED is "0" and PUBLIC is "1"; reordering constants
            // changes them.
            override val id: String = ordinal.toString()
            override val named: String = R.string.groups_create_closed.stringFromResId()
            override val description: String = R.string.groups_create_closed_description.stringFromResId()
        },
        PUBLIC {
            override val id: String = ordinal.toString()
            override val named: String = R.string.groups_create_public.stringFromResId()
            override val description: String = R.string.groups_create_public_description.stringFromResId()
        };

        // Inverse of fromBoolean: only PUBLIC gives true, matching the public field.
        fun toBoolean(): Boolean {
            return this == PUBLIC
        }

        companion object {
            fun fromBoolean(isPublic: Boolean): Privacy = if (isPublic) PUBLIC else CLOSED
        }
    }

    /**
     * Ids likewise follow declaration order, "0" for ALL through "3" for OFF.
     */
    enum class PostNotification : IHasIdIHasName {
        ALL {
            override val id: String = ordinal.toString()
            override val named = R.string.group_post_notifications_all.stringFromResId()
        },
        ITEMS {
            override val id: String = ordinal.toString()
            override val named = R.string.group_post_notifications_items.stringFromResId()
        },
        REQUESTS {
            override val id: String = ordinal.toString()
            override val named = R.string.group_post_notifications_requests.stringFromResId()
        },
        OFF {
            override val id: String = ordinal.toString()
            override val named = R.string.group_post_notifications_off.stringFromResId()
        }
    }
}
