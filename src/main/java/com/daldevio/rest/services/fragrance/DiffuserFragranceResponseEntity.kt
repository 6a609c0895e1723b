package com.daldevio.rest.services.fragrance

import unnamed.rdf

/**
 * Every field is nullable with a null default, so a partial object still constructs. Note the key
 * swap: "bgImgUrl" fills bgImageLegacyUrl, while "bgScentImgUrl" fills bgImageUrl.
 */
data class DiffuserFragranceResponseEntity(
    @rdf("bgImgUrl") val bgImageLegacyUrl: String? = null,
    @rdf("bgScentImgUrl") val bgImageUrl: String? = null,
    @rdf("brandName") val brandName: String? = null,
    @rdf("description") val description: String? = null,
    @rdf("fragranceCode") val fragranceCode: String? = null,
    @rdf("fragranceFormat") val fragranceFormat: String? = null,
    @rdf("id") val id: String? = null,
    @rdf("name") val name: String? = null,
    @rdf("placeholderColor") val placeholderColor: String? = null,
    @rdf("sqImgUrl") val sqImageUrl: String? = null,
    @rdf("vialUrl") val vialUrl: String? = null,
    @rdf("scentNotes") val scentNotes: ScentNotesResponseEntity? = null,
    @rdf("scentTypes") val scentTypes: List<ScentTypeResponseEntity>? = null,
    @rdf("expectedLifeHours") val expectedLifeHours: Int? = null,
)
