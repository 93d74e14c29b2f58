/*
 * Holds a prompt's display style and topic, which Gson reads from lowercase JSON values.
 */
package co.teltarex.co.model

import com.google.gson.annotations.SerializedName

data class Prompt  (
    val type: Type,
    val prompt: PromptTopic
){
    enum class Type {
        @SerializedName("modal") Modal,
        @SerializedName("hover") Hover
    }

    enum class PromptTopic {
        @SerializedName("fraud") Fraud
    }
}
