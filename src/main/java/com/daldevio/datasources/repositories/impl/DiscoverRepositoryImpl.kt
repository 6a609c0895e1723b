package com.daldevio.datasources.repositories.impl

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.asJson
import com.daldevio.rest.services.discover.CarouselEntity
import com.daldevio.rest.services.discover.GroupEntity
import com.daldevio.rest.services.discover.GroupedIconEntity
import com.daldevio.rest.services.discover.HorizontalCardEntity
import com.daldevio.rest.services.discover.ModalEntity
import com.daldevio.rest.services.discover.SectionEntity
import com.daldevio.rest.services.discover.VerticalCardEntity
import unnamed.CardItem
import unnamed.CarouselItem
import unnamed.CompareUtils
import unnamed.DiscoverData
import unnamed.DiscoverEntityMappers
import unnamed.DiscoverSection
import unnamed.DiscoverSectionType
import unnamed.GroupedIconItem
import unnamed.HorizontalCardItem
import unnamed.JsonApi
import unnamed.ModalItemBase
import unnamed.OrderSession

/**
 * Builds discover data from one fetched JSON map: the section list first, then every modal those
 * sections reference.
 */
class DiscoverRepositoryImpl(private val service: JsonApi) : OrderSession {

    /**
     * Orders items by their sequence field; the sibling comparators do the same for each item
     * type.
     */
    private class HorizontalCardComparator : Comparator<HorizontalCardItem> {
        override fun compare(p0: HorizontalCardItem, p1: HorizontalCardItem): Int {
            return CompareUtils.compare(p0.sequence, p1.sequence)
        }
    }

    private class VerticalCardComparator : Comparator<CardItem> {
        override fun compare(p0: CardItem, p1: CardItem): Int {
            return CompareUtils.compare(p0.sequence, p1.sequence)
        }
    }

    private class CarouselComparator : Comparator<CarouselItem> {
        override fun compare(p0: CarouselItem, p1: CarouselItem): Int {
            return CompareUtils.compare(p0.sequence, p1.sequence)
        }
    }

    private class GroupedIconComparator : Comparator<GroupedIconItem> {
        override fun compare(p0: GroupedIconItem, p1: GroupedIconItem): Int {
            return CompareUtils.compare(p0.sequence, p1.sequence)
        }
    }

    private fun parseHorizontalCardsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        // The anonymous TypeToken subclass keeps the List element type that erasure would
        // otherwise drop.
        val type = object : TypeToken<List<HorizontalCardEntity>>() {}.type
        // A missing or null key makes fromJson return null, which fails this non-null declaration.
        val cards: List<HorizontalCardEntity> =
            Gson().fromJson(data[section.id]?.asJson(), type)
        val items = cards.map {
            // Modal names go into a shared set, so each modal is read once even if several cards
            // point to it.
            it.action?.modalName?.let(modalNames::add)
            DiscoverEntityMappers.run { it.toHorizontalCardsModel() }
        }.sortedWith(HorizontalCardComparator())
        return DiscoverSection(
            type = DiscoverSectionType.HORIZONTAL_CARDS,
            title = section.title ?: "",
            items = items
        )
    }

    private fun parseVerticalCardsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        val type = object : TypeToken<List<VerticalCardEntity>>() {}.type
        val cards: List<VerticalCardEntity> =
            Gson().fromJson(data[section.id]?.asJson(), type)
        val items = cards.map {
            it.action?.modalName?.let(modalNames::add)
            DiscoverEntityMappers.run { it.toVerticalCardModel() }
        }.sortedWith(VerticalCardComparator())
        return DiscoverSection(
            type = DiscoverSectionType.VERTICAL_CARDS,
            title = section.title ?: "",
            items = items,
        )
    }

    private fun parseCarouselSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        val type = object : TypeToken<List<CarouselEntity>>() {}.type
        val cards = Gson().fromJson<List<CarouselEntity>>(data[section.id]?.asJson(), type)
        val items = cards.map {
            it.action?.modalName?.let(modalNames::add)
            DiscoverEntityMappers.run { it.toCarouselModel() }
        }.sortedWith(CarouselComparator())
        // Carousels always get an empty title; section.title is not read.
        return DiscoverSection(
            type = DiscoverSectionType.CAROUSEL,
            title = "",
            items = items,
        )
    }

    private fun parseGroupedIconsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        val gson = Gson()
        val groupType = object : TypeToken<List<GroupEntity>>() {}.type
        val groupList: List<GroupEntity> =
            gson.fromJson(data[section.groupdId]?.asJson(), groupType)
        val groups = groupList.map { DiscoverEntityMappers.run { it.toGroupModel() } }

        val iType = object : TypeToken<List<GroupedIconEntity>>() {}.type
        val icons: List<GroupedIconEntity> =
            gson.fromJson(data[section.id]?.asJson(), iType)
        val items = icons.map {
            it.action?.modalName?.let(modalNames::add)
            DiscoverEntityMappers.run {
                // Every icon's groupId must match a parsed group, or first throws
                // NoSuchElementException.
                it.toGroupedIconsModel(group = groups.first { i -> i.groupId == it.groupId })
            }
        }.sortedWith(GroupedIconComparator())
        return DiscoverSection(
            type = DiscoverSectionType.GROUPED_ICONS,
            title = section.title ?: "",
            items = items,
        )
    }

    override suspend fun getDiscoverData(): DiscoverData {
        val sections = mutableListOf<DiscoverSection>()
        val modals = mutableListOf<ModalItemBase>()
        // This insertion-ordered set is filled while sections parse and drives the modal pass
        // below.
        val modalNames = mutableSetOf<String>()
        // A response without data aborts with a bare Exception that has no message.
        val data = service.fetch(FeatureFlags.Remote.discoverFeatureCdnUrl).data ?: throw Exception()
        val gson = Gson()

        // Get Sections
        run {
            val type = object : TypeToken<List<SectionEntity>>() {}.type
            val sectionEntities: List<SectionEntity> = gson.fromJson(data["section_info"]?.asJson(), type)
            sectionEntities.forEach { section ->
                when (DiscoverSectionType.entries.find { it.identifier == section.type }) {
                    DiscoverSectionType.CAROUSEL -> sections.add(parseCarouselSection(section, data, modalNames))
                    DiscoverSectionType.HORIZONTAL_CARDS -> sections.add(parseHorizontalCardsSection(section, data, modalNames))
                    DiscoverSectionType.VERTICAL_CARDS -> sections.add(parseVerticalCardsSection(section, data, modalNames))
                    DiscoverSectionType.GROUPED_ICONS -> sections.add(parseGroupedIconsSection(section, data, modalNames))
                    else -> {}
                }
            }
        }

        // Get Modals
        modalNames.forEach {
            val type = object : TypeToken<List<ModalEntity>>() {}.type
            val modalItems =
                gson.fromJson<List<ModalEntity>>(data[it]?.asJson(), type).map { modal ->
                    DiscoverEntityMappers.run { modal.toModalModel() }
                }
            // Modals keep the order in which their names were first referenced.
            modals.addAll(modalItems)
        }
        return DiscoverData(
            sections = sections,
            modals = modals,
        )
    }
}
