/*
 * Holds one process-wide pool of two threads; further tasks wait in its queue until a thread frees
 * up.
 */
package com.obvizo.v2.core.common.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The shared background executor. */
object GBThreadPoolExecutor {

    private val executor: Executor = Executors.newFixedThreadPool(2)

    @JvmStatic
    fun instance(): Executor = executor
}
