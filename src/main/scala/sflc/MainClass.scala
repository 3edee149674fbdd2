/*
 * Driver that builds a Global from its settings and reporter.
 */
package sflc

class MainClass extends Driver {
  override def newCompiler(): Global = Global(settings, reporter)

  override def doCompile(compiler: Global): Unit = {
    super.doCompile(compiler)
  }
}
