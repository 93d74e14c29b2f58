/*
 * Declares the Retrofit endpoints for chat: listing conversations and eligible users, reading and
 * sending messages, marking conversations seen, deleting them, and fetching or acknowledging
 * prompts for a userId. List calls page with skip and limit query parameters. Text messages and
 * image messages post to the same messages path but in different encodings: form fields for text
 * and multipart for images.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.Conversation
import co.teltarex.co.model.MessagesRespond
import co.teltarex.co.model.Prompt
import co.teltarex.co.model.SentMessage
import co.teltarex.co.model.User
import co.teltarex.co.net.Result
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitMessageService {
    @GET("conversations/eligibleUsers")
    fun getNewChatUsers(
            @Query("skip") skip: Int,
            @Query("limit") limit: Int
    ): Call<Result<List<User>>>

    /**
     * Messages are looked up by userId rather than by a conversation id.
     */
    @GET("messages")
    fun getMessages(
            @Query("userId") userId: String,
            @Query("skip") skip: Int,
            @Query("limit") limit: Int
    ): Call<Result<MessagesRespond>>

    /**
     * Marks one conversation seen by userId; markAsSeenAll takes no parameters and sends no body.
     */
    @FormUrlEncoded
    @POST("conversations/seen")
    fun markAsSeen(@Field("userId") userId: String): Call<Result<Unit>>

    @POST("conversations/seenAll")
    fun markAsSeenAll(): Call<Result<Unit>>

    /**
     * Multipart way of sending: every entry of imagePart is added as its own part, and receiverId
     * and attachmentType go as named text parts that the caller must already have wrapped as
     * RequestBody.
     */
    @Multipart
    @POST("messages")
    fun sendMessageImages(
            @Part imagePart: List<MultipartBody.Part>,
            @Part(value = "receiverId") receiverId: RequestBody,
            @Part(value = "attachmentType") type: RequestBody
    ): Call<Result<SentMessage>>

    /**
     * Form way of sending: Retrofit omits attachmentItemId or type from the body when it is null,
     * while receiverId and message are always sent.
     */
    @FormUrlEncoded
    @POST("messages")
    fun sendMessage(
            @Field("receiverId") receiverId: String,
            @Field("attachmentItemId") attachmentItemId: String?,
            @Field("attachmentType") type: String?,
            @Field("message") message: String
    ): Call<Result<SentMessage>>

    /**
     * conversationId goes into the path without percent-encoding, and no body fields are sent.
     */
    @POST("conversations/{conversationId}/delete")
    fun deleteConversation(
            @Path(value = "conversationId", encoded = true)
            conversationId: String
    ): Call<Result<Unit>>

    @POST("conversations/deleteAll")
    fun deleteAll(): Call<Result<Unit>>

    @GET("conversations")
    fun getConversations(
            @Query("skip") skip: Int,
            @Query("limit") limit: Int
    ): Call<Result<List<Conversation>>>

    @GET("messages/prompts")
    fun getPrompt(
            @Query("userId") userId: String
    ): Call<Result<Prompt>>

    /**
     * promptIgnore and promptSeen send the same three form fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("messages/prompts/ignore")
    fun promptIgnore(
            @Field("type") type: String,
            @Field("prompt") prompt: String,
            @Field("userId") userId: String
    ): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("messages/prompts/seen")
    fun promptSeen(
            @Field("type") type: String,
            @Field("prompt") prompt: String,
            @Field("userId") userId: String
    ): Call<Result<Unit>>
}
