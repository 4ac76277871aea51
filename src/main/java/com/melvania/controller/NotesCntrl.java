/*
 * Declares an empty public controller class holding no fields or methods.
 */
package com.melvania.controller;

public class NotesCntrl {
}
