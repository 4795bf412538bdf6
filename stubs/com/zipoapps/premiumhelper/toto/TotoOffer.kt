// Stand-in for the premium-helper SDK's offer kinds: which paywall the offer is shown on.
package com.zipoapps.premiumhelper.toto

enum class TotoOffer { Onboarding, Relaunch }
