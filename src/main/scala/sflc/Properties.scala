/** Various user-facing strings. */
package sflc

object Properties {
  /** The version number. */
  val versionString = Version.versionString

  val copyrightString = "Copyright (c) 2013-2015, Example Author, Example Institute."
}
