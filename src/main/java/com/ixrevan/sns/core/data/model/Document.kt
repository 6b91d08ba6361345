/*
 * Document models and a comparator that orders documents by where their type value sits in the
 * configured type list.
 */
package com.ixrevan.sns.core.data.model

class AppConfig(val documentTypes: List<String>)

class DocumentType(private val value: String) {
    fun value() = value
}

class Document(
    val type: DocumentType,
    val isSubmitted: Boolean,
    val isApproved: Boolean,
    val isReviewing: Boolean,
)

/**
 * indexOf gives -1 for unlisted types, so with the list [SELFIE, IDENTITY] an unlisted type (-1)
 * sorts before SELFIE (0) and IDENTITY (1).
 */
class DocumentComparator(config: AppConfig) :
    Comparator<Document> by compareBy({ config.documentTypes.indexOf(it.type.value()) })
