/*
 * Lists the reasons a user, group or item can be reported, and each reason supplies its display
 * label through IHasName. Each constant overrides named with a string resource resolved by
 * stringFromResId. That lookup runs once, when the enum class is first initialized, so later
 * resource changes don't alter the labels. The three enums share string resources, which keeps the
 * wording of a reason the same across every report target.
 */
package co.teltarex.co.model

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.interfaces.IHasName

class Report  {
    enum class User : IHasName {
        INAPPROPRIATE_MESSAGES {
            override val named = R.string.report_type_inappropriate_messages.stringFromResId()
        },
        INAPPROPRIATE_PHOTOS {
            override val named = R.string.report_type_inappropriate_photos.stringFromResId()
        },
        BAD_OFFLINE_BEHAVIOUR {
            override val named = R.string.report_type_bad_offline_behaviour.stringFromResId()

        },
        FEELS_LIKE_SPAM {
            override val named = R.string.report_type_feels_like_spam.stringFromResId()

        },
        OTHER {
            override val named = R.string.report_type_other.stringFromResId()

        }
    }

    /**
     * Groups can only be reported as spam or as other.
     */
    enum class Group : IHasName {
        FEELS_LIKE_SPAM {
            override val named = R.string.report_type_feels_like_spam.stringFromResId()

        },
        OTHER {
            override val named = R.string.report_type_other.stringFromResId()

        }
    }

    /**
     * Items reuse the photo, spam and other labels from User.
     */
    enum class Item : IHasName {
        INAPPROPRIATE_PHOTOS {
            override val named = R.string.report_type_inappropriate_photos.stringFromResId()
        },
        FEELS_LIKE_SPAM {
            override val named = R.string.report_type_feels_like_spam.stringFromResId()

        },
        OTHER {
            override val named = R.string.report_type_other.stringFromResId()

        }
    }
}
