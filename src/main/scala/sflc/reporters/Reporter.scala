package sflc.reporters

import scala.util.parsing.input.{Position, NoPosition}

/** Counts the errors and prints the messages, each after its position where it has one. */
class Reporter {
  var cancelled = false
  var errorCount = 0

  def hasErrors = errorCount > 0

  def reset(): Unit = { errorCount = 0; cancelled = false }

  def error(pos: Position, msg: String): Unit = { errorCount += 1; print(pos, "error: " + msg) }

  def warning(pos: Position, msg: String): Unit = print(pos, "warning: " + msg)

  def echo(msg: String): Unit = Console.out.println(msg)

  private def print(pos: Position, msg: String) =
    Console.err.println((if (pos == null || pos == NoPosition) "sflc: " else pos + ": ") + msg)
}
