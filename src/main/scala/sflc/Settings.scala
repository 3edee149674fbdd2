/*
 * Compiler settings that print errors to the console unless given a callback; withErrorFun copies
 * the current settings into a new instance that uses another callback.
 */
package sflc
import settings.MutableSettings

class Settings(errorFun: String => Unit) extends MutableSettings(errorFun) {

  def this() = this(Console.println)

  override def withErrorFun(errorFun: String => Unit): Settings = {
    val s = new Settings(errorFun)
    copyInfo(s)
    s
  }
}
