/*
 * Holds the settings for one screen's action bar: buttons, texts, a center image, visibility
 * flags, progress, search and a clear button, plus an optional user or group. The secondary
 * constructors give presets: a title only, a user with a click handler, or a group, each keeping
 * the other defaults. Nested Image, Text, Search and Button types carry resource ids and
 * callbacks. Unless overridden, the left button is a back arrow that calls the current activity's
 * onBackPressed.
 */
package co.teltarex.co.view

import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.getDp
import co.teltarex.co.model.Group
import co.teltarex.co.model.User

class ActionBarParams(
  var leftButton: Image? = Image.createBack(),
  var rightButton: Image? = null,
  var leftText: Text? = null,
  var rightText: Text? = null,
  var centerText: Text? = null,
  var centerImage: Image? = null,
  var actionBarVisible: Boolean = true,
  var translucentActionBar: Boolean = false,
  val statusBarVisible: Boolean = !translucentActionBar,
  var rightButton1: Image? = null,
  var rightButton2: Image? = null,
  var ignoreParams: Boolean = false,
  var progress: Pair<Int, Int>? = null,
  var textColor: Int? = null,
  var search: Search? = null,
  var clearButton: Button? = null,
  var leftButtonGone: Boolean? = null,
  var entityMargin: Int = getDp(-8),
  var hasBottomDivider: Boolean = false,
  var ignoreBottomPadding: Boolean = false
) {

  /**
   * Unlike user, group has a public setter and no paired callback.
   */
  var group: Group? = null
  var user: User? = null
    /**
     * The private setters mean user and onUserClick change only through setUser, clearUser or the
     * user constructor, which always set or clear them as a pair.
     */
    private set
  var onUserClick: ((User) -> Unit)? = null
    private set

  constructor(title: String) : this(
    centerText = Text(title)
  )

  constructor(
    user: User,
    onUserClick: (User) -> Unit,
    rightButton: Image? = null
  ) : this(rightButton = rightButton) {
    this.user = user
    this.onUserClick = onUserClick
  }

  constructor(group: Group, rightButton: Image? = null) : this(rightButton = rightButton) {
    this.group = group
  }

  fun setUser(user: User, onUserClick: (User) -> Unit) {
    this.user = user
    this.onUserClick = onUserClick
  }

  fun clearUser() {
    this.user = null
    this.onUserClick = null
  }

  data class Image(
    var srcResourceId: Int,
    var onClick: () -> Unit = {},
    val changeSrcResId: (((Int) -> Unit) -> Unit)? = null,
    val padding: Int? = null
  ) {
    companion object {

      /**
       * Uses padding 8, while the close and back factories leave padding null.
       */
      fun createMenu(onClick: () -> Unit): Image =
        Image(
          R.drawable.ic_menu_dots_circle,
          { onClick() },
          padding = 8
        )

      // Without a custom handler, closing falls back to the current activity's back navigation
      fun createClose(onClick: (() -> Unit)? = null): Image =
        Image(
          R.drawable.ic_close,
          { if (onClick == null || onClick() == null) (App.currentActivity.get() as BaseActivity?)?.onBackPressed() }
        )

      /**
       * Produces the default leftButton for every ActionBarParams that does not pass its own.
       */
      fun createBack(onClick: (() -> Unit)? = null): Image =
        Image(
          R.drawable.ic_arrow_left,
          { if (onClick == null || onClick() == null) (App.currentActivity.get() as BaseActivity?)?.onBackPressed() }
        )

    }
  }

  data class Text(
    var text: String,
    var textColor: Int = colorFromAttrId(R.attr.textColorPrimary),
    var backgroundResourceId: Int? = null,
    var fontResId: Int = R.font.sofia_pro_semibold,
    var onClick: () -> Unit = {},
    val changeText: (((Text) -> Unit) -> Unit)? = null,
    val textSize: Float? = null,
    val typeface: Int? = null
  )

  data class Search(
    var text: String,
    val searchHint: String?,
    var editable: Boolean = true,
    val onSearch: ((String) -> Unit)?,
    val onTextChange: ((String) -> Unit)?,
    val onSearchClick: (() -> Unit)?
  )

  data class Button(
    val onClick: () -> Unit
  )
}
