/*
 * A request class with no fields or methods, so it carries no data of its own.
 */
package com.brarorio.brarorio.login;

public class ApplyReq {
}
