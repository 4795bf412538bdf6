// Cut from src/main/java/app/jobs/DispatchRunnable.java (merged runnable): kinds 1-5 and 10-28 and its
// default branch, which call R8-synthetic statics of Firebase Perf, Remote Config, Retrofit, Room,
// WorkManager and AppLovin; nothing in the app posts these kinds.
// Imports they used:
import C1.WorkSpec;
import H2.ItemEvent;
import H2.EventBuilder;
import H2.EventFactory;
import H2.Metric;
import H2.ScreenEvent;
import H2.TraceEvent;
import X8.Response;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.room.QueryInterceptorDatabase;
import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.multiprocess.RemoteWorkerWrapper;
import androidx.work.multiprocess.RemoteWorkerWrapperKt;
import com.applovin.impl.a1_2;
import com.applovin.impl.d5_2;
import com.applovin.impl.g4;
import com.applovin.impl.l2_2;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.q4_2;
import com.applovin.impl.r1_2;
import com.applovin.impl.r4_2;
import com.applovin.impl.s3_2;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.perf.session.PerfSession;
import com.google.firebase.perf.session.SessionManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

            /**
             * Kind 1 passes the SessionManager from second, the context from first and the
             * PerfSession from third to a static helper of SessionManager; a field of the wrong
             * type fails with a ClassCastException before the call.
             */
            case 1: {
                SessionManager.b((SessionManager) second, (Context) first, (PerfSession) third);
                return;
            }

            // Cases 2 to 4 differ only in the single entry added to the builder before dispatch.
            case 2: {
                G2.EventDispatcher dispatcher = (G2.EventDispatcher) second;
                // Throws on a null dispatcher before any event is built.
                dispatcher.getClass();
                // The builder gets one screen event, taken from first; third is not added to it
                // but passed to dispatch as the trace event.
                EventBuilder builder = EventFactory.create();
                builder.addScreen((ScreenEvent) first);
                dispatcher.dispatch(builder, (TraceEvent) third);
                return;
            }

            case 3: {
                G2.EventDispatcher dispatcher = (G2.EventDispatcher) second;
                dispatcher.getClass();
                EventBuilder builder = EventFactory.create();
                // Same steps as kind 2, except that the entry added is a metric from first.
                builder.addMetric((Metric) first);
                dispatcher.dispatch(builder, (TraceEvent) third);
                return;
            }

            case 4: {
                G2.EventDispatcher dispatcher = (G2.EventDispatcher) second;
                dispatcher.getClass();
                EventBuilder builder = EventFactory.create();
                // Same steps as kind 2, except that the entry added is an item event from first.
                builder.addItem((ItemEvent) first);
                dispatcher.dispatch(builder, (TraceEvent) third);
                return;
            }

            /**
             * The consumer held in first receives second as a String and third as the result;
             * nothing else is read.
             */
            case 5: {
                ((BiConsumer) first).accept((String) second, (K2.Result) third);
                return;
            }


            case 10: {
                // The call is not a field of this object: kinds 10 and 11 both read it from the
                // secondary field of the shared state in second.
                X8.Call call = (X8.Call) ((SharedState) second).secondary;
                // Cancellation is checked at delivery time, so a response that arrives after
                // cancel is reported as an IOException("Canceled") failure.
                boolean canceled = call.delegate.isCanceled();
                // Exactly one callback runs per delivery. On the cancelled path the response in
                // third is never handed to first, and onResponse is skipped.
                if (canceled) {
                    ((X8.Callback) first).onFailure(call, new IOException("Canceled"));
                    return;
                }
                ((X8.Callback) first).onResponse(call, (Response) third);
                return;
            }

            /**
             * Kind 11 reports the throwable in third as a failure without looking at cancellation,
             * unlike kind 10.
             */
            case 11: {
                X8.Call call = (X8.Call) ((SharedState) second).secondary;
                ((X8.Callback) first).onFailure(call, (Throwable) third);
                return;
            }

            case 12: {
                // Cases 12 to 28 only unpack the fields and forward them to static helpers; which
                // field holds which argument differs by case.
                String sql = (String) second;
                Object[] bindArgs = (Object[]) third;
                // first holds the database, second the SQL text and third its bind arguments.
                QueryInterceptorDatabase.h((QueryInterceptorDatabase) first, sql, bindArgs);
                return;
            }

            case 13: {
                String tableName = (String) second;
                ArrayList values = (ArrayList) third;
                // Same receiver as kind 12, but second is a table name and third an ArrayList of
                // values.
                QueryInterceptorDatabase.a((QueryInterceptorDatabase) first, tableName, values);
                return;
            }

            case 14: {
                // The receiver comes from second here, not first; the spec in first and the worker
                // in third become the other two arguments.
                WorkSpec spec = (WorkSpec) first;
                WorkerWrapper worker = (WorkerWrapper) third;
                Processor.c((Processor) second, spec, worker);
                return;
            }

            case 15: {
                // The settable future in second goes first in the call, followed by the manager
                // from first and the request from third.
                WorkManagerImpl manager = (WorkManagerImpl) first;
                WorkRequest request = (WorkRequest) third;
                WorkerUpdater.b((SettableFuture) second, manager, request);
                return;
            }

            case 16: {
                // Same layout as kind 15: the future in second leads, then the worker from first
                // and the wrapper from third.
                ListenableWorker worker = (ListenableWorker) first;
                RemoteWorkerWrapper wrapper = (RemoteWorkerWrapper) third;
                RemoteWorkerWrapperKt.a((SettableFuture) second, worker, wrapper);
                return;
            }

            case 17: {
                // The instance in second is the receiver; the ad from first and the session from
                // third follow it.
                com.applovin.impl.sdk.ad.b_2 ad = (com.applovin.impl.sdk.ad.b_2) first;
                a1_2.c((a1_2) second, ad, (CustomTabsSession) third);
                return;
            }

            case 18: {
                // first holds a List here, while second and third keep the same roles as in kind
                // 17.
                List urls = (List) first;
                CustomTabsSession session = (CustomTabsSession) third;
                a1_2.a((a1_2) second, urls, session);
                return;
            }

            case 19: {
                // The receiver is in first, and the two Strings come from second and third in that
                // order.
                com.applovin.impl.adview.a_2.o((com.applovin.impl.adview.a_2) first, (String) second, (String) third);
                return;
            }

            case 20: {
                r4_2 ad = (r4_2) first;
                d5_2.e((d5_2) second, ad, (q4_2.a_2) third);
                return;
            }

            case 21: {
                // The executor sits in first but is passed second, after the receiver taken from
                // second.
                g4.a((g4) second, (Executor) first, (g4.b_2) third);
                return;
            }

            case 22: {
                // The listener from first leads, followed by the String from second and the ad
                // from third.
                l2_2.B((MaxAdReviewListener) first, (String) second, (MaxAd) third);
                return;
            }

            case 23: {
                // second is the receiver and first is passed after it, so the field order is
                // reversed against the argument order.
                MaxAdViewImpl.m((MaxAdViewImpl) second, (com.applovin.impl.mediation.ads.a_2.a_3) first, (com.applovin.impl.h_2) third);
                return;
            }

            case 24: {
                // The receiver in first is followed by the String in second and the error in
                // third.
                MaxFullscreenAdImpl.b_2.a((MaxFullscreenAdImpl.b_2) first, (String) second, (MaxError) third);
                return;
            }

            case 25: {
                // The item from first and the instance from third follow the receiver taken from
                // second.
                com.applovin.impl.b_2 item = (com.applovin.impl.b_2) first;
                g4 g4Instance = (g4) third;
                r1_2.o((r1_2) second, item, g4Instance);
                return;
            }

            case 26: {
                // Kinds 26 and 27 call different helpers of the same class; the receiver is in
                // first for 26 and in second for 27.
                s3_2.d((s3_2) first, (String) second, (Runnable) third);
                return;
            }

            case 27: {
                s3_2.g((s3_2) second, (View) first, (List) third);
                return;
            }

            case 28: {
                // The request in first is passed after the receiver from second, and the postback
                // listener from third comes last.
                com.applovin.impl.sdk.network.d request = (com.applovin.impl.sdk.network.d) first;
                com.applovin.impl.sdk.network.b_2.e((com.applovin.impl.sdk.network.b_2) second, request, (AppLovinPostbackListener) third);
                return;
            }

            // Any kind outside 0 to 28 ends up here.
            default: {
                // The bitmap from first and the image view from third are passed with the object
                // from second; a field of the wrong type fails at its cast before the call.
                ImageView imageView = (ImageView) third;
                ImageViewUtils.g((com.applovin.impl.sdk.k_2) second, (Bitmap) first, imageView);
                return;
            }
