/*
 * Interface for building a BitListInterf over a given list, with a flag marking it read-only.
 */
package com.navercorp.pinpoint.bootstrap.microservice.util;

import java.util.List;

/**
 * 创建一个BitList的工厂
 */
public interface BitListFactory {

    public <E> BitListInterf<E> newBitList(List<E> list, final boolean isReadOnly);

}
