package unnamed

object TagDispatcher {

    /**
     * Inserts one TagEntry per tag with the given id into the TagStore; an empty set inserts
     * nothing.
     */
    fun dispatchTags(dispatcher: TagStore, id: String, tags: Set<String>) {
        for (tag in tags) {
            dispatcher.insert(TagEntry(tag, id))
        }
    }

    fun dispatchTagsFor(dispatcher: TagStore, id: String, tags: Set<String>) {
        for (tag in tags) {
            dispatcher.insert(TagEntry(tag, id))
        }
    }
}
