/*
 * Contract for models that convert themselves to and from JSON strings.
 */
package com.brarorio.utils;

/**
 * json序列化接口，用来把java的模型类序列化为json，或从json中反序列化出来
 * 
 */
public interface JsonSerializable {

    public String toJson();

    public void fromJson(final String json);
}
