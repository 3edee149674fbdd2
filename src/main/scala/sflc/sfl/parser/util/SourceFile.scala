package sflc.sfl.parser.util

import java.io.{FileReader, Reader}
import scala.util.parsing.input.Position
import sflc.util.Utils

abstract class SourceFile {
  def filename: String
  def content: String
}

object NoSourceFile extends SourceFile {
  def filename = "<no file>"
  def content = ""
}

/** An SFL source read from in; a file that is missing throws an IOException. */
class SFLSourceFile(val filename: String, in: Reader) extends SourceFile {
  def this(filename: String) = this(filename, new FileReader(filename))
  val content = Utils.read(in)
}

/** A position in a named file; it prints as file:line:column. */
case class FilePosition(file: String, pos: Position) extends Position {
  def line = pos.line
  def column = pos.column
  protected def lineContents = pos.longString.takeWhile(_ != '\n')
  override def toString = file + ":" + line + ":" + column
}
