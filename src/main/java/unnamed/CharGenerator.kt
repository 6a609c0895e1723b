package unnamed

object CharGenerator: CharArrayPool() {

    // Returns the array to the pool.
    fun fillRandom(array: CharArray) {
        release(array)
    }

    /**
     * Arrays taken here go back to the pool through fillRandom.
     */
    fun generateChars() = acquire(128)

}
