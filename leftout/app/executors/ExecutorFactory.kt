/*
 * Wraps one of four qualified Executor instances from a container in an ExecutorDispatcher, with
 * the integer index choosing the qualifier. The companion holds one shared factory per index (0
 * blocking, 1 lite, 2 background, 3 UI). create builds a LiveDataObserver key from the qualifier
 * class and Executor::class.java, fetches the matching object, casts it and wraps it.
 */
package app.executors

import components.ComponentCreator
import components.LiveDataObserver

import container.FragmentPreviewBinding

import coroutines.ExecutorDispatcher

import qualifiers.BackgroundQualifier
import qualifiers.BlockingQualifier
import qualifiers.LiteQualifier
import qualifiers.UiQualifier

import java.util.concurrent.Executor

class ExecutorFactory(@JvmField val factory: Int) : ComponentCreator {
    // Shared instances, one per executor qualifier.
    companion object{
        @JvmField val BLOCKING_EXECUTOR_FACTORY=ExecutorFactory(0)
        @JvmField val LITE_EXECUTOR_FACTORY=ExecutorFactory(1)
        @JvmField val BACKGROUND_EXECUTOR_FACTORY=ExecutorFactory(2)
        @JvmField val UI_EXECUTOR_FACTORY=ExecutorFactory(3)
    }

    /**
     * If the lookup returns null or a non-Executor, the cast throws before any dispatcher is
     * built.
     */
    override fun create(container: FragmentPreviewBinding):Any?{
        // Any index other than 0, 1 or 2 takes the UI qualifier, so both 3 and an unexpected 7
        // yield a UI-backed dispatcher.
        when (factory){
            0->{
                val executor = container.get(LiveDataObserver(BlockingQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorDispatcher(executor)
            }
            1->{
                val executor = container.get(LiveDataObserver(LiteQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorDispatcher(executor)
            }
            2->{
                val executor = container.get(LiveDataObserver(BackgroundQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorDispatcher(executor)
            }
            else->{
                val executor = container.get(LiveDataObserver(UiQualifier::class.java, Executor::class.java)) as Executor
                return ExecutorDispatcher(executor)
            }
        }
    }
}
