/*
 * An empty class with no fields or methods.
 */
package com.pelribex.server.mobilephone.addorder.model;

public class EmptyModel {
}
