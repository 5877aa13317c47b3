/*
 * Comparator under its own type, so providers can take an ordering for listed entries.
 */
package com.vallenor.controllers.documents;

import java.util.Comparator;

public interface IDocsSorter<T> extends Comparator<T> {
}
