/*
 * Builds the discover screen's data from one key-value map fetched from a remote URL.
 * getDiscoverDataV2 reads the "section_info" list and picks a parser by each section's type
 * identifier. Each parser deserialises the list stored under the section's id, converts the
 * entities to items and sorts them by sequence. The carousel, horizontal, vertical and
 * grouped-icon parsers also add modal names from item actions to a shared set. After every section
 * is parsed, each collected name is looked up in the same map to build the modal list, so modals
 * must be read only after all sections.
 */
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
import com.daldevio.rest.services.discover.VideoCardEntity
import com.daldevio.datasources.entity.discover.DiscoverData
import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.DiscoverSectionType
import com.daldevio.datasources.entity.discover.items.CarouselItem
import com.daldevio.datasources.entity.discover.items.GroupedIconItem
import com.daldevio.datasources.entity.discover.items.HorizontalCardItem
import com.daldevio.datasources.entity.discover.items.ModalItem
import com.daldevio.datasources.entity.discover.items.VerticalCardItem
import com.daldevio.datasources.entity.discover.items.VideoCardItem
import com.daldevio.datasources.repositories.DiscoverRepository
import unnamed.JsonApi
import unnamed.toCarouselModel
import unnamed.toGroupModel
import unnamed.toGroupedIconsModel
import unnamed.toHorizontalCardsModel
import unnamed.toModalModel
import unnamed.toVerticalCardModel
import unnamed.toVideoCardModel

class DiscoverRepositoryImpl(private val service: JsonApi) : DiscoverRepository {

    /**
     * Orders items by ascending sequence through compareValues, which places a null before any
     * value if sequence is nullable. The four comparators below apply the same rule to their item
     * types.
     */
    private class HorizontalCardComparator : Comparator<HorizontalCardItem> {
        override fun compare(p0: HorizontalCardItem, p1: HorizontalCardItem): Int {
            return compareValues(p0.sequence, p1.sequence)
        }
    }

    private class VerticalCardComparator : Comparator<VerticalCardItem> {
        override fun compare(p0: VerticalCardItem, p1: VerticalCardItem): Int {
            return compareValues(p0.sequence, p1.sequence)
        }
    }

    private class CarouselComparator : Comparator<CarouselItem> {
        override fun compare(p0: CarouselItem, p1: CarouselItem): Int {
            return compareValues(p0.sequence, p1.sequence)
        }
    }

    private class GroupedIconComparator : Comparator<GroupedIconItem> {
        override fun compare(p0: GroupedIconItem, p1: GroupedIconItem): Int {
            return compareValues(p0.sequence, p1.sequence)
        }
    }

    private class VideoCardComparator : Comparator<VideoCardItem> {
        override fun compare(p0: VideoCardItem, p1: VideoCardItem): Int {
            return compareValues(p0.sequence, p1.sequence)
        }
    }

    /**
     * Expects data to hold a card list under section.id. Adding each card's action modal name to
     * modalNames is a side effect of mapping, so it happens before sorting.
     */
    private fun parseHorizontalCardsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds HorizontalCardEntity objects rather than plain maps.
        val type = object : TypeToken<List<HorizontalCardEntity>>() {}.type
        val cards: List<HorizontalCardEntity> =
            Gson().fromJson(data[section.id]?.asJson(), type)
        val items = cards.map {
            // modalNames is a set, so a modal referenced by several cards is collected once.
            it.action?.modalName?.let(modalNames::add)
            it.toHorizontalCardsModel()
        }.sortedWith(HorizontalCardComparator())
        return DiscoverSection(
            type = DiscoverSectionType.HORIZONTAL_CARDS,
            title = section.title ?: "",
            content = items
        )
    }

    /**
     * Follows the same steps as the horizontal parser but yields a VERTICAL_CARDS section.
     */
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
            it.toVerticalCardModel()
        }.sortedWith(VerticalCardComparator())
        return DiscoverSection(
            type = DiscoverSectionType.VERTICAL_CARDS,
            title = section.title ?: "",
            content = items,
        )
    }

    /**
     * Takes no modalNames, so video cards add no names to the later modal lookup.
     */
    private fun parseVideoCardsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
    ): DiscoverSection {
        val type = object : TypeToken<List<VideoCardEntity>>() {}.type
        val cards: List<VideoCardEntity> =
            Gson().fromJson(data[section.id]?.asJson(), type)
        return DiscoverSection(
            type = DiscoverSectionType.VIDEO_HORIZONTAL_CARDS,
            title = section.title ?: "",
            content = cards.map { it.toVideoCardModel() }.sortedWith(VideoCardComparator()),
        )
    }

    /**
     * The carousel section always gets an empty title, whatever section.title holds.
     */
    private fun parseCarouselSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        val type = object : TypeToken<List<CarouselEntity>>() {}.type
        val cards = Gson().fromJson<List<CarouselEntity>>(data[section.id]?.asJson(), type)
        val items = cards.map {
            it.action?.modalName?.let(modalNames::add)
            it.toCarouselModel()
        }.sortedWith(CarouselComparator())
        return DiscoverSection(
            type = DiscoverSectionType.CAROUSEL,
            title = "",
            content = items,
        )
    }

    /**
     * Reads two lists from data: the groups under section.groupdId and the icons under section.id.
     * It then attaches each icon to its group before sorting.
     */
    private fun parseGroupedIconsSection(
        section: SectionEntity,
        data: Map<String, Any?>,
        modalNames: MutableSet<String>
    ): DiscoverSection {
        // One Gson instance serves both deserialisations here.
        val gson = Gson()
        val groupType = object : TypeToken<List<GroupEntity>>() {}.type
        val groupList: List<GroupEntity> =
            gson.fromJson(data[section.groupdId]?.asJson(), groupType)
        // Groups are converted before icons because each icon lookup below searches this converted
        // list.
        val groups = groupList.map { it.toGroupModel() }

        val iType = object : TypeToken<List<GroupedIconEntity>>() {}.type
        val icons: List<GroupedIconEntity> =
            gson.fromJson(data[section.id]?.asJson(), iType)
        val items = icons.map {
            it.action?.modalName?.let(modalNames::add)
            run {
                // first throws NoSuchElementException when no group matches. For example, an icon
                // with groupId 3 needs a group with id 3 in the group list, or the whole load
                // fails.
                it.toGroupedIconsModel(group = groups.first { i -> i.id == it.groupId })
            }
        }.sortedWith(GroupedIconComparator())
        return DiscoverSection(
            type = DiscoverSectionType.GROUPED_ICONS,
            title = section.title ?: "",
            content = items,
        )
    }

    /**
     * Fetches the whole payload once, and a null body throws a plain Exception. Section parsing
     * and modal lookup then read this same map, and modalNames is filled during the first pass and
     * drained in the second.
     */
    override suspend fun getDiscoverDataV2(): DiscoverData {
        val sections = mutableListOf<DiscoverSection>()
        val modals = mutableListOf<ModalItem>()
        val modalNames = mutableSetOf<String>()
        val data = service.fetch(FeatureFlags.Remote.discoverFeatureCdnUrl).body() ?: throw Exception()
        val gson = Gson()

        // Get Sections
        run {
            val type = object : TypeToken<List<SectionEntity>>() {}.type
            // Sections are appended in the order of section_info's entries and are not sorted
            // afterwards.
            val sectionEntities: List<SectionEntity> = gson.fromJson(data["section_info"]?.asJson(), type)
            // A type identifier that matches no enum entry, or an entry without a branch here,
            // falls to else. That section is then skipped rather than failing the load.
            sectionEntities.forEach { section ->
                when (DiscoverSectionType.entries.find { it.identifier == section.type }) {
                    DiscoverSectionType.CAROUSEL -> sections.add(parseCarouselSection(section, data, modalNames))
                    DiscoverSectionType.HORIZONTAL_CARDS -> sections.add(parseHorizontalCardsSection(section, data, modalNames))
                    DiscoverSectionType.VERTICAL_CARDS -> sections.add(parseVerticalCardsSection(section, data, modalNames))
                    DiscoverSectionType.GROUPED_ICONS -> sections.add(parseGroupedIconsSection(section, data, modalNames))
                    DiscoverSectionType.VIDEO_HORIZONTAL_CARDS -> sections.add(parseVideoCardsSection(section, data))
                    else -> {}
                }
            }
        }

        // Get Modals
        modalNames.forEach {
            // Each collected name is itself a key in data whose value is a list of modals. All of
            // them are appended, so one name can yield several ModalItems.
            val type = object : TypeToken<List<ModalEntity>>() {}.type
            val modalItems =
                gson.fromJson<List<ModalEntity>>(data[it]?.asJson(), type).map { modal ->
                    modal.toModalModel()
                }
            modals.addAll(modalItems)
        }
        // Modals come from every name in the set, so the result holds them in the set's iteration
        // order, not grouped by section.
        return DiscoverData(
            sections = sections,
            modals = modals,
        )
    }
}
