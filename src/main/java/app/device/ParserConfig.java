/*
 * Settings handed to ResponseParser.
 */
package app.device;

public final class ParserConfig {
}
