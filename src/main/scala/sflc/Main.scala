/*
 * Program entry object, inheriting all startup behaviour from MainClass.
 */
package sflc

object Main extends MainClass
