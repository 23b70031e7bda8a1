/*
 * Declares no methods, so an implementation carries no behavior through this type.
 */
package com.cybezo.search.Interface;

public interface SelectedChangeListener<T> {
}
