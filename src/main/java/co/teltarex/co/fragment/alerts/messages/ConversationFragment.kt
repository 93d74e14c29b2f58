/*
 * Shows a one-to-one chat with the user named in Param: it pages message history from
 * IMessageService, sends text, image and item messages, takes in pushed messages, and shows fraud
 * prompts. setupUI wires the list, the input row and the clicks. The first load waits for the
 * enter transition to end. Later, onResume refreshes the list, and scrolling near the top fetches
 * older pages. The isLoading and initialDataLoaded flags keep these loads from overlapping or
 * repeating. All navigation goes out through Navigable, and the fragment also serves as the
 * adapter's Navigable.
 */
package co.teltarex.co.fragment.alerts.messages

import android.os.Parcelable
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.teltarex.co.Analytics
import co.teltarex.co.MessageEvent
import co.teltarex.co.R
import co.teltarex.co.adapter.ConversationAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.afterTextChanged
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.formattedString
import co.teltarex.co.extension.fullText
import co.teltarex.co.extension.serverTime
import co.teltarex.co.extension.setBottomMargin
import co.teltarex.co.extension.setTopMargin
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.RequiredUserLoginAccessNavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Attachment
import co.teltarex.co.model.Item
import co.teltarex.co.model.Message
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Prompt
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IMessageService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_conversation.*
import kotlinx.android.synthetic.main.fragment_conversation.view.*
import java.util.Date

/**
 * Adapter callbacks for image taps, item taps and resend requests arrive here and are forwarded or
 * handled locally.
 */
class ConversationFragment : BaseFragment<ConversationFragment.Navigable, ConversationFragment.Param>(),
    ConversationAdapter.Navigable {

    /**
     * Stops a second fraud dialog from stacking; it is cleared only by the dialog's dismiss
     * callback.
     */
    private var isFraudDialogVisible: Boolean = false
    /**
     * Set from each getMessages response and null until the first one succeeds, so until then the
     * delete action in the menu does nothing.
     */
    internal var conversationId: String? = null
    override val layoutResourceId: Int = R.layout.fragment_conversation
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(rightButton = ActionBarParams.Image.createMenu { openDialog() })
    }

    /**
     * Footer telling the reader that the other user deleted the conversation; setUser attaches it
     * only when the user is marked deleted.
     */
    private val footer =
        BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.TextCenteredFooter::class) {
            it.views.tvText.setTopMargin(0.dp)
            it.views.tvText.setBottomMargin(32.dp)
            it.views.tvText.text = stringFromResId(R.string.user_deleted_conversation)
        }

    internal val messageService: IMessageService by lazy { Service.get(IMessageService::class.java) }
    private val userManager: IUserManager by lazy { Manager.get(IUserManager::class.java) }
    /**
     * Throws if the fragment was created without a Param.
     */
    private val otherUserId: String get() = param!!.otherUserId
    /**
     * Stays false until the first successful load; it decides whether onResume refreshes and
     * whether a load scrolls to the newest message and builds the toolbar.
     */
    private var initialDataLoaded: Boolean = false
    /**
     * Allows one getMessages request at a time; both callbacks reset it before checking the view,
     * so a late response never blocks later loads.
     */
    private var isLoading = false
    private var otherUser: User? = null
    internal val adapter: ConversationAdapter by lazy { ConversationAdapter(otherUserId, this) }

    override fun onEnterTransitionAnimationEnd() {
        super.onEnterTransitionAnimationEnd()
        // Guarded so that a repeated transition end does not fetch the first page again.
        if (!initialDataLoaded) getData(false)
    }

    override fun setupUI() {
        super.setupUI()
        setupRV()
        setupBottomView()
        setupOnClickListeners()
        Analytics.log(MessageEvent(otherUserId))
    }

    override fun onResume() {
        super.onResume()
        // Before the first load finishes, onResume does nothing, so it cannot duplicate the load
        // started by the transition.
        if (initialDataLoaded) {
            getData(true)
        }
    }

    override fun conversationAdapterOnViewImages(conversationAdapter: ConversationAdapter, images: List<String>, index: Int) {
        navigable.conversationFragmentOnViewImages(this, images, index)
    }

    override fun conversationAdapterOnItem(conversationAdapter: ConversationAdapter, itemId: String) {
        navigable.conversationFragmentDidSelectItem(this, itemId)
    }

    override fun conversationAdapterOnResendMessage(conversationAdapter: ConversationAdapter, message: Message) {
        // resending = true keeps the failed message in its row instead of appending a second copy.
        send(message, true)
    }

    private fun setAsSeen() {
        // Both callbacks are empty, so success or failure of marking seen is ignored.
        messageService.markAsSeen(otherUserId, Response({}, {}))
    }

    private fun setupToolbar() {
        // Does nothing until getData has stored otherUser; tapping the user opens the profile only
        // when that user is not deleted.
        otherUser?.run {
            actionBarParams.setUser(this) {
                if (it.deleted.not()) navigable.conversationFragmentDidSelectUser(this@ConversationFragment, it.id)
            }
            baseActivity.updateToolbar(actionBarParams)
        }
    }

    private fun getData(refresh: Boolean) {
        if (isLoading) return
        isLoading = true
        // Paging uses the current row count as the offset. For example, 40 shown messages and a
        // scroll near the top give skip = 40. A refresh or an empty list gives 0, which restarts
        // from the newest messages and also fetches prompts.
        val skip = if (refresh) 0 else adapter.itemCount
        if (skip == 0) getPrompts()
        // The full-screen indicator appears only while the list is empty, not while older pages
        // load.
        loadingIndicator.visibleOrGone(adapter.itemCount == 0)
        messageService.getMessages(otherUserId, skip, 0, Response({
            isLoading = false
            // The response can arrive after the view is destroyed, so every view access is skipped
            // in that case.
            if (view == null) return@Response
            setUser(it.user)
            conversationId = it.conversationId
            // The page is reversed before it is handed to the adapter, and the refresh flag is
            // passed on to addData.
            adapter.addData(it.messages.reversed(), refresh = refresh)

            if (!initialDataLoaded) {
                // Only the first load jumps to the newest message and builds the toolbar, now that
                // otherUser is known.
                recyclerView.scrollToPosition(adapter.itemCount - 1)
                setupToolbar()
            }
            if (!initialDataLoaded || refresh) {
                // Marks the conversation seen on the first load and on every refresh, but not when
                // older pages are fetched.
                setAsSeen()
            }
            initialDataLoaded = true
            loadingIndicator.visibleOrGone(false)
        }, {
            isLoading = false
            if (view == null) return@Response
            handleError(it)
            loadingIndicator.visibleOrGone(false)
        }))
    }

    private fun setUser(user: User) {
        this@ConversationFragment.otherUser = user
        // A deleted user loses the input row and gains the footer; notifyDataSetChanged makes the
        // footer show. Nothing here removes the footer again.
        if (user.deleted) {
            vInputRoot.visibleOrGone(false)
            adapter.footer = footer
            adapter.notifyDataSetChanged()
        }
    }

    private fun setupRV() {
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // stackFromEnd pins a short conversation to the bottom of the screen, as in a chat.
        linearLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Prefetches once any of the first six positions (0–5) is visible. This callback
                // fires on every scroll step, so duplicate requests are stopped only by the
                // isLoading guard in getData.
                if (layoutManager.findFirstVisibleItemPosition() <= 5) {
                    getData(false)
                }
            }
        })
        // Keep the last message in view when the list gets shorter, e.g. when the keyboard opens
        recyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom < oldBottom) {
                // Posting defers the scroll until the current layout pass ends; the empty check
                // avoids scrolling to position -1.
                recyclerView.postDelayed({
                    if (adapter.itemCount == 0) return@postDelayed
                    recyclerView.scrollToPosition(adapter.itemCount - 1)
                }, 0)
            }
        }
        recyclerView.adapter = adapter
    }

    private fun setupBottomView() {
        vInput.etInput.hint = stringFromResId(R.string.message_chat_hint)
        vInput.etInput.afterTextChanged {
            // The photo and item buttons show only while the input is empty, so an attachment is
            // never combined with typed text.
            vBottomView.ibAddPhoto.visibleOrGone(it.isEmpty())
            vBottomView.ibAddItems.visibleOrGone(it.isEmpty())
        }
    }

    private fun setupOnClickListeners() {
        vBottomView.ibSendMessage.setOnClickListener {
            val message = vBottomView.etInput.fullText
            // Empty input is ignored; otherwise sendMessage also clears the field.
            if (message.isNotEmpty()) sendMessage(message)
        }
        vBottomView.ibAddPhoto.setOnClickListener {
            navigable.conversationFragmentGetImages(this)
        }
        vBottomView.ibAddItems.setOnClickListener {
            navigable.conversationFragmentAddItem(this, otherUserId)
        }
    }

    fun onGetImages(cacheKeys: List<String>) {
        // Results come back while another screen may be on top, so the send is held until this
        // fragment is resumed again.
        lifecycleScope.launchWhenResumed {
            sendMessage(imageKeys = cacheKeys)
        }
    }

    fun onGetItem(item: Item) {
        lifecycleScope.launchWhenResumed {
            sendMessage(item = item)
        }
    }

    private fun getPrompts() {
        messageService.getPrompt(otherUserId, safeResponse {
            if (it == null) return@safeResponse
            when {
                // Only fraud prompts are acted on: Hover shows the inline hint and Modal shows the
                // dialog. A null prompt or any other pair is ignored.
                it.let { it.type to it.prompt } == Prompt.Type.Hover to Prompt.PromptTopic.Fraud -> showFraudHint(it)
                it.let { it.type to it.prompt } == Prompt.Type.Modal to Prompt.PromptTopic.Fraud -> showFraudDialog(it)
            }
        })
    }

    private fun showFraudHint(prompt: Prompt) {
        // The hint is shown at most once while it stays visible.
        if (vHint.isVisible) return
        val moreInfoString = stringFromResId(R.string.messages_fraud_hint_more_info)
        val string = stringFromResId(R.string.messages_fraud_hint, moreInfoString)
        // Only the "more info" part is coloured and clickable, and it opens the same dialog in
        // more-info mode.
        vHint.text = TextUtils.spannable(
            string,
            substring = moreInfoString,
            color = colorFromAttrId(R.attr.textColorPrice)
        ) {
            showFraudDialog(prompt, true)
        }
        vHint.visibleOrGone(visible = true, animated = true)
        // The prompt is reported as seen as soon as the hint appears.
        messageService.promptSeen(prompt, otherUserId, safeResponse {})
    }

    private fun showFraudDialog(prompt: Prompt, openedAsMoreInfo: Boolean = false) {
        if (isFraudDialogVisible) return
        isFraudDialogVisible = true
        Dialogs.show(
            requireContext(),
            stringFromResId(R.string.messages_fraud_dialog_header),
            stringFromResId(R.string.messages_fraud_dialog_description),
            NamedFun(stringFromResId(R.string.messages_fraud_dialog_confirm)) {},
            NamedFun(stringFromResId(R.string.messages_fraud_dialog_cancel)) {
                // Only the cancel button reports the prompt as ignored; the confirm button does
                // nothing.
                messageService.promptIgnore(prompt, otherUserId, safeResponse {})
            },
        ) {
            isFraudDialogVisible = false
        }
        // When opened from the hint, promptSeen was already sent by showFraudHint, so it is not
        // sent twice.
        if (openedAsMoreInfo) return
        messageService.promptSeen(prompt, otherUserId, safeResponse {})
    }

    private fun sendMessage(
        message: String = "", imageKeys: List<String>? = null, item: Item? = null,
    ) {
        // The local copy has an empty id until the server returns one; its timestamp comes from
        // serverTime at creation.
        val messageToSend = Message(
            id = "",
            message = message,
            senderId = userManager.userId,
            receiverId = otherUserId,
            created = formattedString(serverTime(Date())),
        )
        imageKeys?.run {
            messageToSend.attachment = Attachment(images = this)
            // For images, the text is replaced by a plural count; for example, 3 keys select the
            // plural form with the number 3.
            messageToSend.message = stringQuantityFromResId(R.plurals.messages_images_text, size, size)
        }
        item?.run {
            messageToSend.attachment = Attachment(item = this)
            // An item replaces both the attachment and the text; each caller passes only one of
            // images or item.
            messageToSend.message = stringFromResId(R.string.messages_item_sent)
        }
        vBottomView?.etInput?.text?.clear()
        send(messageToSend)
    }

    private fun send(message: Message, resending: Boolean = false) {
        // New messages appear at once at the bottom, before the server answers; resends are
        // already in the list.
        if (!resending) {
            adapter.addData(listOf(message), refresh = true)
            recyclerView?.scrollToPosition(adapter.itemCount - 1)
        }
        message.isSending = true
        // isSending = true with delivered = null marks the row as pending while the request runs.
        message.delivered = null
        adapter.notifyItemChanged(adapter.data.indexOf(message))
        messageService.sendMessage(
            receiverId = otherUserId,
            message = message.message,
            itemId = message.attachment?.item?.id,
            images = message.attachment?.images,
            response = Response({ messageResponse ->
                adapter.data.firstOrNull { (it as Message).id == messageResponse.messageId }?.let {
                    // Another row already carries the id the server returned, so this local copy
                    // is removed to avoid showing the message twice.
                    adapter.removeData(message, animated = false)
                    return@Response
                }
                // On success the server id is adopted, the row is marked delivered, and prompts
                // are fetched again since a new message may trigger one.
                message.id = messageResponse.messageId
                message.isSending = false
                message.delivered = true
                adapter.notifyItemChanged(adapter.data.indexOf(message))
                getPrompts()
            }, {
                message.isSending = false
                // delivered = false marks the row as failed; the adapter's resend callback then
                // calls send with resending = true.
                message.delivered = false
                adapter.notifyItemChanged(adapter.data.indexOf(message))
                handleError(it)
            })
        )
    }

    fun addMessage(message: Message): Boolean {
        // Only messages whose sender matches otherUserId (ignoring case) are accepted; the Boolean
        // tells the caller whether this fragment took the message.
        val correctSender = otherUserId.equals(message.senderId, ignoreCase = true)
        if (correctSender) {
            // Runs on the UI thread because the adapter and RecyclerView are changed here.
            baseActivity.runOnUiThread {
                adapter.addData(listOf(message), refresh = true)
                recyclerView.scrollToPosition(adapter.itemCount - 1)
                setAsSeen()
                getPrompts()
            }
        }
        return correctSender
    }

    internal fun openDialog() {
        val viewProfileNamedFun = NamedFun(stringFromResId(R.string.menu_view_profile)) {
            navigable.conversationFragmentDidSelectUser(this, otherUserId)
        }
        val deleteNamedFunc = NamedFun(stringFromResId(R.string.message_delete)) {
            Dialogs.show(
                context = requireContext(),
                header = stringFromResId(R.string.message_delete),
                description = stringFromResId(R.string.message_delete_question),
                leftButton = NamedFun(stringFromResId(R.string.cancel)) {},
                rightButton = NamedFun(stringFromResId(R.string.delete)) {
                    // Without a conversationId from a prior load, confirming delete does nothing.
                    conversationId?.let {
                        startAsync {
                            messageService.deleteConversation(it, Response({
                                finishAsync()
                                navigable.conversationFragmentDidDelete(this)
                            }, { handleError(it) }))
                        }
                    }
                }
            )
        }
        val reportUserNamedFun = NamedFun(stringFromResId(R.string.menu_report), destructive = true) {
            navigable.conversationFragmentOnReport(this, otherUserId)
        }
        val functions = mutableListOf<NamedFun>()
        // "View profile" is offered only when otherUser is loaded and not deleted; before the
        // first load it is left out.
        if (otherUser?.deleted == false) functions.add(viewProfileNamedFun)
        functions.addAll(listOf(deleteNamedFunc, reportUserNamedFun))
        Dialogs.showListMenu(requireContext(), functions)
    }

    /**
     * Implemented by the host to carry out every navigation this fragment asks for.
     */
    interface Navigable : INavigable, RequiredUserLoginAccessNavigable {
        fun conversationFragmentOnViewImages(
            conversationFragment: ConversationFragment, images: List<String>, index: Int
        )

        fun conversationFragmentDidDelete(conversationFragment: ConversationFragment)
        fun conversationFragmentDidSelectUser(conversationFragment: ConversationFragment, userId: String)
        fun conversationFragmentAddItem(conversationFragment: ConversationFragment, userId: String)
        fun conversationFragmentDidSelectItem(conversationFragment: ConversationFragment, itemId: String)
        fun conversationFragmentGetImages(conversationFragment: ConversationFragment)
        fun conversationFragmentOnReport(conversationFragment: ConversationFragment, userId: String)
    }

    /**
     * Fragment argument holding the id of the other chat participant, which otherUserId reads.
     */
    @Parcelize
    data class Param(val otherUserId: String) : Parcelable
}
