// Cut from HomeBillingListener.onPurchasesUpdated (src/main/java/com/melvovio/isubway/app): the SKU list
// fetch at its end, through premium-helper and RxJava internals.
package com.melvovio.isubway.app

import common.CommonUtils
import handlers.ResultHandler
import observers.CallbackObserver
import observers.MainThreadObserver
import premium.ConfigKeys
import premium.SkuFetchAction
import premiumaccess.PremiumAccess
import schedulers.SchedulerProvider

        val subscriptionsList: MutableList<String> = ArrayList<String>()
        subscriptionsList.add("v2_monthly")
        SubscriptionManager.getInstance()
        val purchaseCallback = PurchaseCallback()
        val oneTimeList: MutableList<String> = ArrayList<String>()
        Logger.debug(
            "d",
            "getListOfAvailableSubscriptions subs[" + subscriptionsList.size + "] oneTimes[" + oneTimeList.size + "]"
        )
        val callbackReference = WeakReference(purchaseCallback)
        val premiumHelper = PremiumAccess.getInstance()
        val skuParam = ConfigKeys.SKU_PARAM
        premiumHelper.h()
        val skuRequest = com.bumptech.glide.d.N(SkuFetchAction(premiumHelper, skuParam, null))
        val mainScheduler = SchedulerProvider.mainThread()
        val resultHandler = ResultHandler(12, callbackReference, purchaseCallback)
        val observer = CallbackObserver(resultHandler, 1)
        // A NullPointerException is rethrown as is. Any other failure goes through throwIfFatal,
        // and if it returns, it is wrapped in a NullPointerException with the original as cause.
        try {
            skuRequest.subscribeActual(MainThreadObserver(observer, mainScheduler, 1))
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            CommonUtils.throwIfFatal(e)
            val failure = NullPointerException("subscribeActual failed")
            failure.initCause(e)
            throw failure
        }
