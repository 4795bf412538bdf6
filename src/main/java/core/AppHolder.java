package core;

import com.melvovio.isubway.app.AppActivityHolder;

import java.util.ArrayList;

/**
 * Holds the home screen's navigator once HomeActivity has made it. Work that needs the navigator
 * before then waits in pendingTasks; HomeActivity runs it when it sets Instance.
 */
public final class AppHolder {
    public static AppHolder Instance;
    public static final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public final AppActivityHolder navigator;

    public AppHolder(AppActivityHolder navigator) {
        this.navigator = navigator;
    }
}
