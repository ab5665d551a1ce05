package co.beltenor.core.engine.models;

/**
 * The answer of POST cloudinary-key-v2, kept by BeltenorApiManager. No field of it is read.
 */
public class CloudinaryAuth {
}
