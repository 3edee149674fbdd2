package sflc

import java.io.{File, Reader}

package object util {
  /** Gives x to f, then returns it. */
  def returning[T](x: T)(f: T => Unit): T = { f(x); x }
}

package util {
  object Utils {
    /** The suffix of a file name with its dot, as ".sfl"; "" when it has none. */
    def getSuffix(name: String): String = {
      val base = new File(name).getName
      if (base contains '.') base.substring(base.lastIndexOf('.')) else ""
    }

    /** The file name without its folder and suffix. */
    def getNameNoSuffix(name: String): String = new File(name).getName stripSuffix getSuffix(name)

    /** Reads all of in, and closes it. */
    def read(in: Reader): String =
      try Iterator.continually(in.read()).takeWhile(_ != -1).map(_.toChar).mkString finally in.close()
  }
}
