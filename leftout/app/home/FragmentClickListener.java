package app.home;

import settings.AppSettings;
import tracking.ClickTracker;

// Cut from src/main/java/app/home/FragmentClickListener.java (default branch): a read of a click-tracking
// setting whose value nothing uses; neither class is in the tree.
final class FragmentClickListener {
	void onClick() {
				ClickTracker clickTracker = AppSettings.clickTracker;
	}
}
