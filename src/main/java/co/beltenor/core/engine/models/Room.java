package co.beltenor.core.engine.models;

/**
 * The element of GET rooms. No field of it is read.
 */
public class Room {
}
