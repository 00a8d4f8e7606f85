/*
 * Exposes a source's name and the CharBuffer that carries it.
 */
package prirono.io;

public interface NamedSource
{
    CharBuffer getBuffer();

    String getName();
}
