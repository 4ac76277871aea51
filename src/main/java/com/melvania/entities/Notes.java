/*
 * Declares an empty Notes class with no fields or methods.
 */
package com.melvania.entities;

public class Notes {

}
