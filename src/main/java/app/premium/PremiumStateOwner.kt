package app.premium

import app.events.PremiumEvent
import kotlinx.coroutines.flow.Flow

/** Holds the premium screen's state and the one-off navigation events its delegate collects. */
interface PremiumStateOwner<SS> {
    fun stateFlow(): Flow<SS>
    fun eventFlow(): Flow<PremiumEvent>
}
