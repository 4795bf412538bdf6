package app.task;

import C1.s_2;

import perfdata.Metric;
import perfdata.MetricBuilder;
import perfdata.TraceEvent;
// [lines 8-12 stand in src/main/java/app/task/ActionRunnable.java]
import components.LazyList;
import components.ProvideOnce;

import concurrent.ResultFuture;
import concurrent.ThreadConfig;

import provider.Completer;
import provider.Result;
// [lines 21-46 stand in src/main/java/app/task/ActionRunnable.java]
import app.support.ObjectWrapper;

import app.jobs.CallbackAdapter;
import app.jobs.DispatchRunnable;

import expression.TaskDispatcher;

import events.EventDispatcher;
import events.EventPayload;
// [lines 56-72 stand in src/main/java/app/task/ActionRunnable.java]
import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.DispatchQueue;
import androidx.lifecycle.MutableLiveData;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.viewpager2.widget.ViewPager2;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.util.Timer;
// [lines 106-109 stand in src/main/java/app/task/ActionRunnable.java]
import java.util.ArrayList;
import java.util.concurrent.Callable;
// [lines 112-135 stand in src/main/java/app/task/ActionRunnable.java]
        // Any kind outside 0 to 28, negative values included, falls through to the TimeLimiter
        // branch.
        switch (this.kind) {
            case 0:
                Timer classLoadTime = AppStartTrace.x;
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                // The metric is built on the thread that runs this and is passed on with the
                // FOREGROUND_BACKGROUND event.
                Metric metric = (Metric) ((MetricBuilder) this.argument).build();
                TraceEvent traceEvent = TraceEvent.FOREGROUND_BACKGROUND;
                appStartTrace.c.c(metric, traceEvent);
                return;
            case 1:
                JobInfoSchedulerService service = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                int ignored = JobInfoSchedulerService.b;
                // Passing false tells the job scheduler not to reschedule this job.
                service.jobFinished(jobParameters, false);
                return;
            // [lines 155-170 stand in src/main/java/app/task/ActionRunnable.java]
                return;
            case 3:
                EventDispatcher eventDispatcher = (EventDispatcher) this.target;
                // The null check on the dispatcher runs before the payload is read.
                eventDispatcher.getClass();
                EventPayload eventPayload = (EventPayload) this.argument;
                eventDispatcher.dispatch(eventPayload.key, eventPayload.value);
                // [lines 178-223 stand in src/main/java/app/task/ActionRunnable.java]
            case 6:
                ProvideOnce provideOnce = (ProvideOnce) this.target;
                Result result = (Result) this.argument;
                // A second call throws. This check reads value outside the lock.
                if (provideOnce.value != ProvideOnce.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Completer completer;
                // The completer is taken and cleared under the lock, so only this call gets it. It
                // is then completed outside the lock, so its callbacks never run while the monitor
                // is held.
                synchronized (provideOnce) {
                    completer = provideOnce.completer;
                    provideOnce.completer = null;
                    provideOnce.value = result;
                }
                completer.complete(result);
                return;
            case 7:
                LazyList lazyList = (LazyList) this.target;
                Result pendingResult = (Result) this.argument;
                // The lock ties the null check to the add. Until items exists, results wait
                // unresolved in pending; after that, each one is resolved with get() and appended
                // while the lock is held.
                synchronized (lazyList) {
                    if (lazyList.items == null) {
                        lazyList.pending.add(pendingResult);
                    } else {
                        lazyList.items.add(pendingResult.get());
                    }
                }
                return;
            case 8:
                ThreadConfig threadConfig = (ThreadConfig) this.target;
                // Priority and policy apply to the thread running this, before the wrapped
                // runnable starts. Neither is restored afterwards.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                // A null policy keeps whatever policy the thread already has.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.argument).run();
                return;
            case 9:
                Callable callable = (Callable) this.target;
                ObjectWrapper objectWrapper = (ObjectWrapper) this.argument;
                ResultFuture resultFuture = (ResultFuture) objectWrapper.value;
                // Any Exception from call() is stored in the future. Errors and other
                // non-Exception throwables propagate out of run().
                try {
                    resultFuture.set(callable.call());
                    return;
                } catch (Exception e) {
                    resultFuture.setException(e);
                    return;
                }
            // [lines 281-346 stand in src/main/java/app/task/ActionRunnable.java]
                        IconSet iconSet = (IconSet) ((CallbackAdapter) this.argument).target;
                        // [lines 348-382 stand in src/main/java/app/task/ActionRunnable.java]
                        MapConfigHolder.configJson = MapBundleHelper.readMapConfig(mapContext);
                        // [lines 384-469 stand in src/main/java/app/task/ActionRunnable.java]
                        ((TranslationManager) ((CallbackAdapter) this.argument).target).loadTranslations(translationsJson);
                        // [lines 471-485 stand in src/main/java/app/task/ActionRunnable.java]
            case 19:
                // Kinds 19 to 28 and default pass straight through to helpers. Each cast follows
                // that helper's parameter order.
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) this.target, (Uri) this.argument);
                return;
            case 20:
                ViewTransition.a((ViewTransition) this.target, (View[]) this.argument);
                return;
            case 21:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.target, (Typeface) this.argument);
                return;
            case 22:
                DispatchQueue.a((DispatchQueue) this.target, (Runnable) this.argument);
                return;
            case 23:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) this.target, (Context) this.argument);
                return;
            case 24:
                String[] tables = (String[]) this.argument;
                MultiInstanceInvalidationClient$callback$1.e((MultiInstanceInvalidationClient) this.target, tables);
                return;
            case 25:
                // Unlike the other branches, this one takes the Runnable as target and the
                // executor as argument.
                TransactionExecutor.a((Runnable) this.target, (TransactionExecutor) this.argument);
                return;
            case 26:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.target, (ArrayList) this.argument);
                return;
            case 27:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.target, (WindowLayoutInfo) this.argument);
                return;
            case 28:
                WorkerWrapper.a((WorkerWrapper) this.target, (s_2) this.argument);
                return;
            default:
                TimeLimiter.a((TimeLimiter) this.target, (StartStopToken) this.argument);
                return;
        }
    }
}
