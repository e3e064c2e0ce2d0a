/*
 * Empty class with no fields or methods, so an instance holds no data beyond its type.
 */
package hk.fendetia.entity;

public class ShowAAEvent {
}
