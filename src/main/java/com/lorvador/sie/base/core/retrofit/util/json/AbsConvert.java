/*
 * Base for converters that turn a JSON string into a T; parseData is package-private, so only
 * subclasses in this package can implement it.
 */
package com.lorvador.sie.base.core.retrofit.util.json;

public abstract class AbsConvert<T>{


    abstract T parseData(String json);
}
