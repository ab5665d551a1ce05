package co.beltenor.core.engine.models;

/**
 * The element of GET accounts. No field of it is read.
 */
public class Wallet {
}
