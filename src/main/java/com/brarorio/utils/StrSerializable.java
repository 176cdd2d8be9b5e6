/*
 * Contract for models that convert themselves to and from plain strings.
 */
package com.brarorio.utils;

/**
 * 字符串序列化接口，用来把java的模型类序列化为字符串，或从字符串中反序列化出来
 * 
 */
public interface StrSerializable {

    public String toStr();

    public void fromStr(final String str);
}
