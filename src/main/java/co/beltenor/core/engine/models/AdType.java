/*
 * Three ad kinds; the constant names are lowercase, so name() returns lowercase text.
 */
package co.beltenor.core.engine.models;

public enum AdType {
    standard,
    premium,
    news
}
