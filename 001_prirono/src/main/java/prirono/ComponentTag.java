/*
 * Declares a subtype of EventSource that adds no methods of its own.
 */
package prirono;

public interface ComponentTag extends EventSource
{
}
