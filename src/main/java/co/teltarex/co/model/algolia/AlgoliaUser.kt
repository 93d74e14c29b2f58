package co.teltarex.co.model.algolia

import co.teltarex.co.model.Location
import co.teltarex.co.model.User

data class AlgoliaUser(
        val id: String,
        val name: String,
        val username: String,
        val thumbnail: String,
        val isFollowed: Boolean,
        val location: Location
): FromAlgoliaConvertible<User> {

    /**
     * Maps the search record onto the app model: thumbnail becomes pictureUrl, and username
     * becomes nickname.
     */
    override fun convertFromAlgolia(): User = User(
            userId = id,
            name = name,
            location = location,
            nickname = username,
            pictureUrl = thumbnail,
            isFollowed = isFollowed
    )

}
