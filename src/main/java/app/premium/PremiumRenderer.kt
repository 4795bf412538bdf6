package app.premium

/** Draws the premium screen for each state its PremiumStateOwner emits. */
interface PremiumRenderer<SS> {
    fun render(data: SS)
}
