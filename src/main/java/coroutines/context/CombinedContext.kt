/*
 * Holds a coroutine context as a left-leaning chain. Each node keeps one element plus everything
 * added before it, and the tail is a context that is not a CombinedContext. get walks from the
 * newest element toward the tail, fold visits the oldest first, and minusKey rebuilds only the
 * nodes above the removed key.
 */
package coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A fold of a [CoroutineContext] by associative operation.
 */
internal class CombinedContext(
    private val element: Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        // A loop is used instead of recursion, so lookup in a long chain uses constant stack.
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) { cur = next } else { return next[key] }
        }
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // When this node holds the key, left is returned as is. A node left with nothing but its
        // own element collapses to that element, and an unchanged tail keeps this same node.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    private fun size(): Int {
        var cur = this
        // The count starts at 2 for this node's element plus the non-combined tail.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains(element: Element): Boolean = get(element.key) == element

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality ignores order: every element must be found under its key in the other chain,
        // after a size check rules out chains of different length.
        if (other !is CombinedContext || other.size() != size()) return false
        var cur = this
        do {
            if (!other.contains(cur.element)) return false
            cur = cur.left as? CombinedContext ?: return other.contains(cur.left as Element)
        } while (true)
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
