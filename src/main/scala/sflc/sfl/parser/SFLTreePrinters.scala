/*
 * Lets a Global print a tree as SFLASTPrinter's indented dump.
 */
package sflc.sfl.parser

import sflc.Global
import sflc.sfl.parser1.SFLASTs.{Tree, SFLASTPrinter}

object SFLTreePrinters {
  class SFLTreePrinter(global: Global) {
    def print(tree: Tree): String = SFLASTPrinter.print(tree)
  }
}
