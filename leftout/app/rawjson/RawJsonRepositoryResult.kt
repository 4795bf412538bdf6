/*
 * Pairs card results with the card errors from one repository call; EMPTY is a shared instance
 * holding neither.
 */
package app.rawjson

data class RawJsonRepositoryResult(
    val resultData: List<CardResult>,
    val errors: List<CardException>
) {

    companion object {
        val EMPTY = RawJsonRepositoryResult(emptyList(), emptyList())
    }
}
