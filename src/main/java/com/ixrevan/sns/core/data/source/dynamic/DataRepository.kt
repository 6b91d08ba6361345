/*
 * Nested holders for applicant, required documents and config data, each wrapping a nullable value
 * read back through an accessor. Data groups three wrappers, and its applicant and
 * requiredDocuments wrappers may themselves be null.
 */
package com.ixrevan.sns.core.data.source.dynamic

import com.ixrevan.sns.core.data.model.Document

class DataRepository {
    class Value<T>(private val data: T?) { fun data() = data }

    class Applicant(private val actionId: String?) { fun actionId() = actionId }

    class RequiredDocuments(private val documents: List<Document>) { fun documents() = documents }

    class Data(
        private val applicant: Value<Applicant>?,
        private val requiredDocuments: Value<RequiredDocuments>?,
        private val config: Value<Any>,
    ) {
        fun applicant() = applicant
        fun requiredDocuments() = requiredDocuments
        fun config() = config
    }
}
