package app.push;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.arch.core.util.Function;

import com.applovin.impl.v4_2;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.yandex.mobile.ads.impl.l52;
import com.yandex.mobile.ads.impl.n00;

import java.util.List;

import D3.CallbackAdapter;
import F1.AppInstance;
import o2.InstallationsService;
import o2.TaskResultHandler;
import t2.IntentTaskFactory;

/** Shared callback whose two stored objects are interpreted by whichever interface method is invoked. */
public final class RegistrationAdapter implements TokenCallback, Function, n00.g_2.a_2, Continuation {
  public final Object argument;
  public final Object target;
  public final boolean flag;

  public RegistrationAdapter(Context context, Intent intent, boolean z) {
    argument = context;
    target = intent;
    flag = z;
  }

  @Override
  public List a(int supportLevel, l52 spec, int[] intArray) {
    return n00.h((n00) target, (n00.c) argument, flag, supportLevel, spec, intArray);
  }

  @Override
  public Object apply(Object input) {
    return com.applovin.impl.sdk.ad.b_2
        .c((com.applovin.impl.sdk.ad.b_2) target, (MotionEvent) argument, flag, (v4_2) input);
  }

  @Override
  public Object then(Task task) {
    // Below Android O the task is passed through untouched.
    if (PlatformVersion.isAtLeastO()) {
      Integer result = (Integer) task.getResult();
      // Any result other than 402 is returned as it is. Only 402 starts a new task from
      // IntentTaskFactory with the stored context, intent and flag.
      if (result.intValue() != 402) {
        return task;
      }
      return IntentTaskFactory
          .create((Context) argument, (Intent) target, flag)
          .continueWith(new androidx.arch.core.executor.a_2(2), new TaskResultHandler(3));
    }
    return task;
  }
}
