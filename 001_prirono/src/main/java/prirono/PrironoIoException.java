/*
 * IOException subclass that adds no members and only has the default constructor.
 */
package prirono;

import java.io.IOException;

final public class PrironoIoException extends IOException {
}
