/*
 * A List that can also add an index, intersect or merge with a BitList, and expose an unmodifiable
 * list.
 */
package com.navercorp.pinpoint.bootstrap.microservice.util;

import java.util.List;

public interface BitListInterf<E> extends List<E> {

    public void addIndex(int index);

    public BitListInterf<E> intersect(final BitList<E> a, List<E> unsafeList);

    public List<E> getUnmodifiableList();

    public BitListInterf<E> merge(final BitList<E> a, List<E> unsafeList);

}
