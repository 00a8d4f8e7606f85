/*
 * Declares Cursor as a Cursorable with no members of its own.
 */
package prirono.collections;

public interface Cursor extends Cursorable {

}
