/*
 * Four clearance names as lowercase string constants.
 */
package co.beltenor.core.engine.models;

public interface Clearance {
    String UNCLASSIFIED = "unclassified";
    String CONFIDENTIAL = "confidential";
    String SECRET = "secret";
    String TOPSECRET = "topsecret";
}
