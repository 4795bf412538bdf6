/*
 * Abstract Firebase messaging service base that only declares a zero-valued constant.
 */
package app.push;

import com.google.firebase.messaging.FirebaseMessagingService;

public abstract class BaseMessagingService extends FirebaseMessagingService {
    public static final int defaultValue = 0;
}
