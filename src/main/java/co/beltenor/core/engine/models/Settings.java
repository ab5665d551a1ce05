package co.beltenor.core.engine.models;

/**
 * The answer of GET apps/{appName}. No field of it is read.
 */
public class Settings {
}
