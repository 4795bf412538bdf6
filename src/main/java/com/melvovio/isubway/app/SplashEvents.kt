package com.melvovio.isubway.app

import io.reactivex.rxjava3.subjects.PublishSubject

/** Events of the splash; revealed emits when the splash has gone. */
object SplashEvents {
    @JvmField
    val revealed: PublishSubject<Any> = PublishSubject.create()
}
