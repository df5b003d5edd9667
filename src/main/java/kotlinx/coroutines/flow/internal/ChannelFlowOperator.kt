@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.JvmField
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

/**
 * Base for operators that wrap an upstream flow. Collection skips the channel when no buffer is
 * requested and the dispatcher would not change.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int
) : ChannelFlow<T>(context, capacity) {

    /**
     * Collects the upstream into the collector in the current context. Both the fast path and the
     * channel path go through here.
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // fast path when this flowOn operator is not needed
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext + context // compute resulting context
            // If adding the operator's context leaves the context unchanged, nothing needs
            // switching, so collect directly.
            if (newContext == collectContext) // no need to change it, can collect w/o a channel
                return flowCollect(collector)
            // Do not suspend if the ultimate dispatcher is the same
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // The collector is tied to the caller's context before switching, so downstream
                // code still sees the caller's context.
                val originalContextCollector = collector.withUndispatchedContextCollector(coroutineContext)
                // invoke flowCollect(originalContextCollector) in the newContext without dispatching
                return withContextUndispatched(
                    newContext,
                    threadContextElements(newContext),
                    { flowCollect(it) },
                    originalContextCollector
                )
            }
        }
        // slow-path
        super.collect(collector)
    }

    /**
     * On the channel path, each upstream value is sent into the producer's channel.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    override fun toString(): String = "$flow -> ${super.toString()}"
}
