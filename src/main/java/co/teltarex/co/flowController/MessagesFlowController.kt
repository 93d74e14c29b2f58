/*
 * Routes the messaging screens: starting a chat, showing a conversation, attaching items or
 * images, and opening user, item, gallery and report flows. The controller passes itself as the
 * navigable to each screen it opens. Results from the item picker and the image flow are handed to
 * the most recent ConversationFragment found in the back stack. It holds no state of its own, so
 * parceling it stores nothing.
 */
package co.teltarex.co.flowController

import co.teltarex.co.R
import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.alerts.messages.AddItemToConversationFragment
import co.teltarex.co.fragment.alerts.messages.AddItemToConversationListFragment
import co.teltarex.co.fragment.alerts.messages.ConversationFragment
import co.teltarex.co.fragment.alerts.messages.NewMessageFragment
import co.teltarex.co.fragment.item.SwipeGalleryFragment
import co.teltarex.co.model.Item
import co.teltarex.co.utils.Navigation

import kotlinx.android.parcel.Parcelize

@Parcelize
class MessagesFlowController : IFlowController, NewMessageFragment.Navigable, ConversationFragment.Navigable,
        AddItemToConversationFragment.Navigable, GetImagesFlowController.Navigable {

    /**
     * A user picked on this screen comes back through newMessageFragmentDidSelectUser.
     */
    fun startNewChat() {
        Navigation.switchFragmentInActivity(
                activity,
                NewMessageFragment::class,
                this,
                Navigation.Animation.VERTICAL
        )
    }

    fun startChat(userId: String) {
        Navigation.switchFragmentInActivity(
                activity,
                ConversationFragment::class,
                ConversationFragment.Param(userId),
                this
        )
    }

    /**
     * Pops the new-message screen first, so the conversation takes its place and Back skips it.
     */
    override fun newMessageFragmentDidSelectUser(newMessageFragment: NewMessageFragment, userId: String) {
        Navigation.pop(activity)
        startChat(userId)
    }

    override fun conversationFragmentGetImages(conversationFragment: ConversationFragment) {
        // Passing this controller as the last argument routes the finished image selection to
        // getImagesFlowControllerDidFinish.
        GetImagesFlowController(
                3,
                stringFromResId(R.string.messages_gallery_hint),
                null,
                null,
                stringFromResId(R.string.get_images_gallery_confirm),
                stringFromResId(R.string.get_images_gallery_confirm),
                null,
                this
        ).start()
    }

    /**
     * The picked item returns through addItemToConversationFragmentDidSelectItem.
     */
    override fun conversationFragmentAddItem(conversationFragment: ConversationFragment, userId: String) {
        Navigation.switchFragmentInActivity(
                activity,
                AddItemToConversationFragment::class,
                AddItemToConversationFragment.Param(userId),
                this,
                Navigation.Animation.VERTICAL
        )
    }

    override fun conversationFragmentDidSelectUser(conversationFragment: ConversationFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun conversationFragmentDidSelectItem(conversationFragment: ConversationFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    /**
     * Pops the conversation screen once it has been deleted.
     */
    override fun conversationFragmentDidDelete(conversationFragment: ConversationFragment) {
        Navigation.pop(activity)
    }

    override fun conversationFragmentOnViewImages(conversationFragment: ConversationFragment, images: List<String>, index: Int) {
        Navigation.switchFragmentInActivity(
                activity,
                SwipeGalleryFragment::class,
                SwipeGalleryFragment.Param(images, index),
                this,
                Navigation.Animation.VERTICAL
        )
    }

    override fun conversationFragmentOnReport(conversationFragment: ConversationFragment, userId: String) {
        ReportFlowController().reportUser(userId)
    }

    /**
     * Hands the item to the latest ConversationFragment while the picker is still on top, then
     * pops the picker. If no conversation is in the stack, the item is dropped but the picker is
     * still popped.
     */
    override fun addItemToConversationFragmentDidSelectItem(addItemToConversationFragment: AddItemToConversationFragment, item: Item) {
        val previousConversationFragment =
                Navigation.getLast(ConversationFragment::class, activity) as ConversationFragment?
        previousConversationFragment?.onGetItem(item)
        Navigation.pop(activity)
    }

    override fun addItemToConversationListFragmentAddItem(addItemToConversationListFragment: AddItemToConversationListFragment) {
        AddItemFlowController().start()
    }

    /**
     * Nothing is popped here; the cache keys only reach the latest ConversationFragment, if one
     * exists.
     */
    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        val previousConversationFragment =
                Navigation.getLast(ConversationFragment::class, activity) as ConversationFragment?
        previousConversationFragment?.onGetImages(cacheKeys)
    }

}
