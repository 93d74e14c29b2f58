/*
 * Holds a user's profile, which Gson fills using the SerializedName names, and lets that profile
 * be passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * form a matched pair: both walk the fields in the same fixed order. Nullable parts get a 0/1
 * presence flag and arrays are written as a length followed by their elements. Any field added,
 * removed or reordered on one side must be changed identically on the other, or every value read
 * after that point is misaligned. The class also supplies small derived views: the id, a bundle of
 * verification flags and whether this user is the signed-in one.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.toEnum
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.interfaces.IHasId

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Every parameter has a default, so Gson or the Review constructor can build a User with only some
 * fields set. The year of study is kept as a raw Int in _universityYearOfStudy and is exposed
 * through the universityYearOfStudy property.
 */
data class User(
    //Backend
    override var userId: String = "",
    override var name: String = "",
    @SerializedName(value = "nickname", alternate = ["username"])
    override var nickname: String = "",
    override var pictureUrl: String = "",
    override var location: Location = Location.DEFAULT_LOCATION,
    override var isNewAccount: Boolean = false,
    override var university: University? = null,
    override var customUniversity: Boolean = false,
    var email: String = "",
    var isFollowed: Boolean = false,
    var responseRate: Int = 0,
    var itemsCount: Int = 0,
    var favouritesCount: Int = 0,
    var reviewsCount: Int = 0,
    var groupsCount: Int = 0,
    var followersCount: Int = 0,
    var followingCount: Int = 0,
    @SerializedName(value = "verifiedbyfacebook")
    var verifiedByFacebook: Boolean = false,
    @SerializedName(value = "verifiedbyemail")
    var verifiedByEmail: Boolean = false,
    @SerializedName(value = "verifiedbyphone")
    var verifiedByPhone: Boolean = false,
    var waitingForVerifyEmail: Boolean = false,
    var waitingForVerifyPhone: Boolean = false,
    var favouriteNewCategories: Array<Int> = emptyArray(),
    var favouriteQuickFilters: Array<Int> = emptyArray(),
    var notificationSettings: Array<Int> = emptyArray(),
    var isBlocked: Boolean = false,
    var isAdmin: Boolean = false,
    val locationName: String? = null,
    val starRating: Int = 0,
    var phoneCountryCode: String? = null,
    var phone: String? = null,
    val deleted: Boolean = false,
    val created: String = "",
    val myReferralCodeUrl: String = "",
    val lastThreeItems: Array<Item> = emptyArray(),
    val totalItemsCount: Int = 0,
    @SerializedName("universityYearOfStudy") private var _universityYearOfStudy: Int? = null,
    var universityCourse: String? = null,
    var isStudent: Boolean = false
) : UserAbs(), IHasId, Parcelable {

    // Builds a partial User from a review's author data; every field not listed keeps its default.
    // A missing review location falls back to Location.DEFAULT_LOCATION because location is
    // non-null here.
    constructor(review: Review) : this(
        userId = review.userId,
        name = review.userName,
        nickname = review.userNickName,
        pictureUrl = review.userPictureUrl,
        location = review.location ?: Location.DEFAULT_LOCATION,
        isFollowed = review.isFollowed
    )

    // Satisfies IHasId by returning userId, so the two always match.
    override val id: String
        get() = userId

    // Snapshot of the three verified flags, taken when getVerifications is called; later changes
    // to the User are not reflected in it.
    data class Verifications(
        val facebook: Boolean,
        val email: Boolean,
        val phone: Boolean
    ) {
        /**
         * Order is fixed as facebook, email, phone. For example, only email verified gives [false,
         * true, false].
         */
        fun getAsList(): List<Boolean> = listOf(facebook, email, phone)

    }

    // Reading runs the stored Int through toEnum for YearOfStudy and gives null when nothing is
    // stored.
    var universityYearOfStudy: University.YearOfStudy?
        get() = _universityYearOfStudy?.toEnum(University.YearOfStudy::class)
        set(value) {
            // Stores the enum ordinal, so reordering YearOfStudy constants changes which value a
            // stored number stands for. Assigning null clears it.
            _universityYearOfStudy = value?.ordinal
        }

    fun getVerifications() = Verifications(verifiedByFacebook, verifiedByEmail, verifiedByPhone)

    // Compares against the userId held by the IUserManager instance that Manager returns, so the
    // result can change after sign-in or sign-out without this object changing.
    val isMe get() = Manager.get(IUserManager::class.java).userId == userId

    companion object {

        const val usernamePrefix = "@"

        /**
         * JvmField exposes CREATOR as a static field, which is how Android locates a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            // Each argument is evaluated in source order, so this sequence must mirror
            // writeToParcel read for read. The !! calls fail if a null string was read where a
            // non-null field is expected.
            override fun createFromParcel(parcel: Parcel): User = User(
                userId = parcel.readString()!!,
                name = parcel.readString()!!,
                nickname = parcel.readString()!!,
                pictureUrl = parcel.readString()!!,
                location = Location.CREATOR.createFromParcel(parcel),
                isNewAccount = parcel.readInt() != 0,
                university = if (parcel.readInt() != 0) {
                    // Read only when the preceding flag is non-zero, matching the 1 written before
                    // the university's own data.
                    parcelableCreator<University>().createFromParcel(parcel)
                } else {
                    null
                },
                customUniversity = parcel.readInt() != 0,
                email = parcel.readString()!!,
                isFollowed = parcel.readInt() != 0,
                responseRate = parcel.readInt(),
                itemsCount = parcel.readInt(),
                favouritesCount = parcel.readInt(),
                reviewsCount = parcel.readInt(),
                groupsCount = parcel.readInt(),
                followersCount = parcel.readInt(),
                followingCount = parcel.readInt(),
                verifiedByFacebook = parcel.readInt() != 0,
                verifiedByEmail = parcel.readInt() != 0,
                verifiedByPhone = parcel.readInt() != 0,
                waitingForVerifyEmail = parcel.readInt() != 0,
                waitingForVerifyPhone = parcel.readInt() != 0,
                favouriteNewCategories =
                    Array(parcel.readInt()) { parcel.readInt() },
                favouriteQuickFilters =
                    Array(parcel.readInt()) { parcel.readInt() },
                notificationSettings = Array(parcel.readInt()) { parcel.readInt() },
                isBlocked = parcel.readInt() != 0,
                isAdmin = parcel.readInt() != 0,
                locationName = parcel.readString(),
                starRating = parcel.readInt(),
                phoneCountryCode = parcel.readString(),
                phone = parcel.readString(),
                deleted = parcel.readInt() != 0,
                created = parcel.readString()!!,
                myReferralCodeUrl = parcel.readString()!!,
                lastThreeItems = Array(parcel.readInt()) { parcelableCreator<Item>().createFromParcel(parcel) },
                totalItemsCount = parcel.readInt(),
                _universityYearOfStudy = if (parcel.readInt() != 0) parcel.readInt() else null,
                universityCourse = parcel.readString(),
                isStudent = parcel.readInt() != 0
            )

            // Slots start as null; the framework fills them.
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)

        }
    }

    // Returns 0, so no special content such as file descriptors is declared.
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(nickname)
        parcel.writeString(pictureUrl)
        // Location writes its fields inline. The reader therefore calls Location.CREATOR directly
        // with no presence flag, which relies on location being non-null.
        location.writeToParcel(parcel, 0)
        parcel.writeInt(if (isNewAccount) 1 else 0)
        // A presence flag comes before the optional university: 1 then its data, or just 0.
        when {
            university != null -> {
                parcel.writeInt(1)
                university!!.writeToParcel(parcel, 0)
            }
            else -> parcel.writeInt(0)
        }
        parcel.writeInt(if (customUniversity) 1 else 0)
        parcel.writeString(email)
        parcel.writeInt(if (isFollowed) 1 else 0)
        parcel.writeInt(responseRate)
        parcel.writeInt(itemsCount)
        parcel.writeInt(favouritesCount)
        parcel.writeInt(reviewsCount)
        parcel.writeInt(groupsCount)
        parcel.writeInt(followersCount)
        parcel.writeInt(followingCount)
        parcel.writeInt(if (verifiedByFacebook) 1 else 0)
        parcel.writeInt(if (verifiedByEmail) 1 else 0)
        parcel.writeInt(if (verifiedByPhone) 1 else 0)
        parcel.writeInt(if (waitingForVerifyEmail) 1 else 0)
        parcel.writeInt(if (waitingForVerifyPhone) 1 else 0)
        // Each array is written as its length followed by its elements. For example, [3, 7] writes
        // 2, 3, 7, and the reader sizes Array(2) from the first int.
        parcel.writeInt(favouriteNewCategories.size)
        favouriteNewCategories.forEach { parcel.writeInt(it) }
        parcel.writeInt(favouriteQuickFilters.size)
        favouriteQuickFilters.forEach { parcel.writeInt(it) }
        parcel.writeInt(notificationSettings.size)
        notificationSettings.forEach { parcel.writeInt(it) }
        parcel.writeInt(if (isBlocked) 1 else 0)
        parcel.writeInt(if (isAdmin) 1 else 0)
        parcel.writeString(locationName)
        parcel.writeInt(starRating)
        parcel.writeString(phoneCountryCode)
        parcel.writeString(phone)
        parcel.writeInt(if (deleted) 1 else 0)
        parcel.writeString(created)
        parcel.writeString(myReferralCodeUrl)
        // The item count comes first, then each Item's own data in turn. This matches the reader's
        // Array(size) of parcelableCreator<Item>().
        lastThreeItems.apply {
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        }
        parcel.writeInt(totalItemsCount)
        // A stored year of 2 writes 1 then 2, while null writes only 0. The reader checks the flag
        // before deciding whether to read a second int.
        _universityYearOfStudy?.apply {
            parcel.writeInt(1)
            parcel.writeInt(this)
        } ?: run {
            parcel.writeInt(0)
        }
        // A nullable string is written directly, since readString can return null here and
        // universityCourse accepts it.
        parcel.writeString(universityCourse)
        parcel.writeInt(if (isStudent) 1 else 0)
    }
}
