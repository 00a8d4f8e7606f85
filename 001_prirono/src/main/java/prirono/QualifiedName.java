/*
 * An immutable dotted name built from interned string parts. Its hash is computed once, and its
 * text is joined with '.' on the first toString. New names come only from EMPTY through append,
 * which interns each part.
 */
package prirono;

import prirono.io.ByteConstants;
import prirono.io.CharsetCodec;

public final class QualifiedName {
    public static final QualifiedName EMPTY = new QualifiedName(new String[0]);
    private String cachedString = null;
    public final String[] parts;
    final int hash;

    @Override
    public String toString() {
        if (this.cachedString == null) {
            this.cachedString = join('.');
        }
        return this.cachedString;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof QualifiedName)) {
            QualifiedName o = (QualifiedName) other;
            if (o.hash == this.hash) {
                String[] op = o.parts;
                if (op.length == this.parts.length) {
                    for (int i = 0; i < op.length; i++) {
                        // Comparing by reference is correct only because append interns every
                        // part.
                        if (op[i] != this.parts[i]) {
                            return result;
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private QualifiedName(String[] parts) {
        this.parts = parts;
        this.hash = ByteConstants.hashOf(parts);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    /**
     * Copies the parts into a new array, so this name stays unchanged; a null part throws
     * NullPointerException from intern.
     */
    public QualifiedName append(String part) {
        String[] newParts = new String[this.parts.length + 1];
        System.arraycopy(this.parts, 0, newParts, 0, this.parts.length);

        newParts[this.parts.length] = part.intern();
        return new QualifiedName(newParts);
    }

    public String join(char sep) {
        return CharsetCodec.join(this.parts, sep);
    }
}
