/*
 * Exception type whose message is the string it carries, also kept as its msg field.
 */
package sflc

case class FatalError(msg: String) extends Exception(msg)
