/*
 * Marker extension of SessionFactory that adds no methods.
 */
package prirono.xmlsession;

public interface ExtendedSessionFactory extends SessionFactory {
}
