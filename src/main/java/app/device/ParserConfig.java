package app.device;

/** Settings handed to ResponseParser. */
public final class ParserConfig {
}
